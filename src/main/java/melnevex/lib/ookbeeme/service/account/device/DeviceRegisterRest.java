/*
 * Registers a push token for this device with an authorized POST and maps the reply to
 * SuccessResponse. The body carries the token and app code given to the constructor plus fixed
 * values for sandbox, push method, version and time zone.
 */
package melnevex.lib.ookbeeme.service.account.device;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class DeviceRegisterRest extends AuthorizedRequest<SuccessResponse> {
    private String appCode;
    private String deviceToken;

    public DeviceRegisterRest(String url, AuthorizeInfo authorizeInfo, String deviceToken, String appCode) {
        super(SuccessResponse.class, url, authorizeInfo);
        this.deviceToken = deviceToken;
        this.appCode = appCode;
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // The client from getAuthorRest serializes this map as the request body, so each key here
        // becomes a field name on the wire.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceToken", this.deviceToken);
        params.put("appCode", this.appCode);
        // Only the token and app code vary between calls; the other four entries are constants, so
        // changing sandbox, push method, version or time zone means editing these lines.
        params.put("isSandbox", Boolean.valueOf(false));
        params.put("pushMethod", "gcm");
        params.put("version", "1.0");
        params.put("timeZone", "Asia/Bangkok");
        return getAuthorRest().postForObject(getUrl(), params, SuccessResponse.class);
    }
}
