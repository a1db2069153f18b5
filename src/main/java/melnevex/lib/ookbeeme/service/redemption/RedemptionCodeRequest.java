/*
 * Submits a redemption code for the current app and a given machine id through an authorized POST,
 * expecting a SuccessResponse. Each call builds the body from AppConfig's app code plus the two
 * constructor values, then installs a zero-retry policy before posting.
 */
package melnevex.lib.ookbeeme.service.redemption;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class RedemptionCodeRequest extends AuthorizedRequest<SuccessResponse>{
    private String machineId;
    private String redemptionCode;

    public RedemptionCodeRequest(String url, AuthorizeInfo authorizeInfo, String machineId, String redemptionCode) {
        super(SuccessResponse.class, url, authorizeInfo);
        this.machineId = machineId;
        this.redemptionCode = redemptionCode;
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        Map<String, String> bodyMap = new HashMap<>();
        // Read from the AppConfig singleton at send time, so the app code current then is sent,
        // not the one in effect when the request was built.
        bodyMap.put("appCode", AppConfig.getInstance().getAppCode());
        bodyMap.put("redemptionCode", redemptionCode);
        bodyMap.put("machineId", machineId);
        // the redemption request is never retried
        setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(SpiceException spiceException) {

            }

            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }
        });
        return getAuthorRest().postForObject(getUrl(), bodyMap, SuccessResponse.class);
    }
}
