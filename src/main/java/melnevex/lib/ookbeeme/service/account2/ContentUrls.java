package melnevex.lib.ookbeeme.service.account2;

import android.text.TextUtils;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.status.legacy.CheckStatusRequestLegacy;
import melnevex.lib.ookbeeme.service.status.legacy.CheckStatusResultLegacy;
import melnevex.lib.ookbeeme.service.status.tokened.CheckStatusRequest;
import melnevex.lib.ookbeeme.service.status.tokened.CheckStatusResult;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfigRequestV2;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfigResult;

/**
 * Requests of the content service: an issue's download data, pages and file info, and the
 * freemium config and status. Content calls carry the app code and its REST API key; the user's
 * access token is sent as authorization.
 */
public class ContentUrls {

    private static String baseUrl() {
        return ServiceUrls.getContentUrl();
    }

    private static String appUrl(String appCode) {
        return baseUrl() + "app/" + appCode + "/";
    }

    private static String accessToken() {
        return UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
    }

    private static <T> BaseRestRequest<T> get(final Class<T> type, String url, String appCode, String restApiKey, String accessToken) {
        BaseRestRequest<T> request = new BaseRestRequest<T>(url, type, appCode) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().getForObject(getUrl(), type);
            }
        };
        request.setRestAPIKey(restApiKey);
        request.setTokenVersion(BaseRestRequest.TOKEN_VERSION_2);
        request.setAuthorzieToken(accessToken);
        return request;
    }

    public SpringAndroidSpiceRequest<IssueDownloadResult> createIssueDownloadRequest(String appCode, String restApiKey, int userId, String issueCode, int issueType) {
        return get(IssueDownloadResult.class, appUrl(appCode) + "user/" + userId + "/issue/" + issueCode + "/download?type=" + issueType,
                appCode, restApiKey, accessToken());
    }

    public SpringAndroidSpiceRequest<ProfileResultWrapper> createFileInfoRequest(String appCode, String restApiKey, int userId, String issueCode, ContentType contentType) {
        return get(ProfileResultWrapper.class, appUrl(appCode) + "user/" + userId + "/issue/" + issueCode + "/file?type=" + contentType.getIntValue(),
                appCode, restApiKey, accessToken());
    }

    /**
     * Pages base to base + num - 1 of the issue.
     */
    public SpringAndroidSpiceRequest<AuthorResultWrapper> getIssuePages(String appCode, String restApiKey, AuthorizeInfo authorizeInfo, String issueCode, int base, int num, int issueType) {
        return get(AuthorResultWrapper.class, appUrl(appCode) + "user/" + authorizeInfo.getUserId() + "/issue/" + issueCode + "/pages?start=" + base + "&count=" + num + "&type=" + issueType,
                appCode, restApiKey, authorizeInfo.getAccessToken());
    }

    /**
     * The named widget files of the issue.
     */
    public BaseRestRequest<AuthorResultWrapper> requestFiles(String appCode, String restApiKey, String issueCode, List<String> fileNames, AuthorizeInfo authorizeInfo) {
        return get(AuthorResultWrapper.class, appUrl(appCode) + "user/" + authorizeInfo.getUserId() + "/issue/" + issueCode + "/files?names=" + TextUtils.join(",", fileNames),
                appCode, restApiKey, authorizeInfo.getAccessToken());
    }

    /**
     * The sample page list of the issue, with the URL of its plist metadata.
     */
    public SpringAndroidSpiceRequest<BookRest> createPageListRequest(String issueCode, String appCode) {
        return get(BookRest.class, appUrl(appCode) + "issue/" + issueCode + "/sample/pages", appCode, null, accessToken());
    }

    /**
     * The data file list of the issue sample.
     */
    public SpringAndroidSpiceRequest<AuthorResultWrapper> createRequest(String issueCode, String appCode) {
        return get(AuthorResultWrapper.class, appUrl(appCode) + "issue/" + issueCode + "/sample/files", appCode, null, accessToken());
    }

    public SpringAndroidSpiceRequest<FreemiumConfigResult> createConfigRequest(String appCode, String restApiKey, AuthorizeInfo authorizeInfo) {
        return new FreemiumConfigRequestV2(appUrl(appCode) + "user/" + authorizeInfo.getUserId() + "/freemium/config", authorizeInfo.getAccessToken(), appCode, restApiKey, BaseRestRequest.TOKEN_VERSION_2);
    }

    public SpringAndroidSpiceRequest<CheckStatusResult> createStatusRequest(String appCode, String restApiKey, AuthorizeInfo authorizeInfo) {
        return new CheckStatusRequest(appUrl(appCode) + "user/" + authorizeInfo.getUserId() + "/freemium/status", appCode, restApiKey, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<CheckStatusResultLegacy> createLegacyStatusRequest(String appCode, String restApiKey, AuthorizeInfo authorizeInfo) {
        return new CheckStatusRequestLegacy(appUrl(appCode) + "user/" + authorizeInfo.getUserId() + "/freemium/purchase", appCode, restApiKey, authorizeInfo);
    }
}
