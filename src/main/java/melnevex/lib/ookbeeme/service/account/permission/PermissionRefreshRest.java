/*
 * POSTs the wanted secondsBeforeExpired and maps the reply to PermissionRest, whose data is a
 * PermissionStatus. The constructor takes the device id from AppConfig and the access token from
 * the current user session, so a session with an account and token must exist when it is built.
 */
package melnevex.lib.ookbeeme.service.account.permission;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public class PermissionRefreshRest extends BaseRestRequest<PermissionRest> {
    private int secondsBeforeExpired;

    public PermissionRefreshRest(String url, int secondsBeforeExpired) {
        super(url, PermissionRest.class, AppConfig.getInstance().getDeviceId());
        this.secondsBeforeExpired = secondsBeforeExpired;
        // The token is read once, at construction, so a token refreshed later does not reach this
        // instance.
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public PermissionRest loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The int is autoboxed into the map and sent as the body's only field.
        params.put("secondsBeforeExpired", secondsBeforeExpired);
        return getCustomHeaderRest().postForObject(getUrl(), params, PermissionRest.class);
    }
}
