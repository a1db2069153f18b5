/*
 * Creates logging requests against the log API base URL from ServiceUrls. createLogRequest builds
 * a UsageEventLogLoader for this app's event log. createAdsTransactionRequest builds an AdsRequest
 * for a given app code and REST API key.
 */
package melnevex.lib.ookbeeme.service.usereventlog;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.download.ServiceUrls;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.ads.AdsParams;
import melnevex.lib.data.ads.AdsRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

public class UsageEventLogService {

    private final String appPrefix;
    private final String endpoint;

    public UsageEventLogService() {
        // appPrefix is fixed at construction from AppConfig. A data file name "foo" makes log URLs
        // end in "app/foo/usereventlog", appended to the base URL without a separator.
        appPrefix = "app/" + AppConfig.getInstance().getDataFileName();
        endpoint = "/usereventlog";
    }

    public static String getBaseUrl() {
        return ServiceUrls.getLogApiUrl();
    }

    public SpringAndroidSpiceRequest<SuccessResponse> createLogRequest(String data, AuthorizeInfo authorizeInfo) {
        return new UsageEventLogLoader(getBaseUrl() + appPrefix + "/usereventlog", authorizeInfo, data);
    }

    public AdsRequest createAdsTransactionRequest(String appCode, String restApiKey, AdsParams params) {
        // Uses the appCode argument rather than appPrefix, so the ads path follows the caller's
        // app code and not AppConfig.
        return new AdsRequest(getBaseUrl() + "app/" + appCode + "/adstransaction", restApiKey, params);
    }
}
