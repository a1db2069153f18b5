/*
 * Loads the user's permission record for a token and device, applies it to app config, the token
 * and the session account, and then persists the account. Call create, configure, optionally
 * setListener, then load; load throws if the token or spice manager is null. On success the order
 * matters: test mode is first set from the stored record so it can be compared with the new one,
 * then access level, permissions, features and the full record are stored, the account JSON is
 * saved, and only then is the listener told. Failures show a toast and then reach the listener.
 */
package melnevex.libv3.service.account;

import android.content.Context;
import android.widget.Toast;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.servicemanager.ServiceObserveManager;

public class UserInfoLoader {

    private AuthorizeInfo authorizeData;
    private JsonErrorSpiceRequest spiceManager;
    private ResultCallback<PermissionRequest> listener;
    private ServiceObserveManager helper;

    /**
     * Private, so instances come only from create, and each one gets its own
     * ServiceObserveManager.
     */
    private UserInfoLoader() {
        this.helper = new ServiceObserveManager();
    }

    public static UserInfoLoader create() {
        return new UserInfoLoader();
    }

    public UserInfoLoader setListener(ResultCallback<PermissionRequest> listener) {
        this.listener = listener;
        return this;
    }

    public UserInfoLoader configure(AuthorizeInfo authorizeData, JsonErrorSpiceRequest spiceManager) {
        this.authorizeData = authorizeData;
        this.spiceManager = spiceManager;
        return this;
    }

    public UserInfoLoader load(final Context context) {
        if (authorizeData == null || spiceManager == null) {
            throw new IllegalArgumentException("AuthorizeData and SpiceManager must be set");
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequests = UserSessionManager.getInstance().getUserClient().getAuthApi2().getUserPermission(authorizeData, AppConfig.getInstance().getDeviceId());
        spiceManager.loadWithoutCache(spiceRequests, new ResultCallback<PermissionRequest>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                // Uses the message when there is one and otherwise toString, then forwards the
                // failure.
                if(errorData.getMessage() != null) Toast.makeText(context, errorData.getMessage(), Toast.LENGTH_LONG).show();
                else if(errorData.toString() != null) Toast.makeText(context, errorData.toString(), Toast.LENGTH_LONG).show();

                if (listener != null) {
                    listener.onRequestFailure(errorData);
                }
            }

            @Override
            public void onRequestSuccess(PermissionRequest result) {

                // Test mode is taken from the record stored before this response, so the check
                // below compares the old value with the new one: stored false and received true
                // publishes SWITCH_TEST_MODE. AppConfig keeps the old value at this point; the new
                // one is only picked up on a later load, after setUserPermission below has stored
                // it.
                AppConfig.getInstance().setTestMode(UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().isTestMode());
                if (AppConfig.getInstance().isTestMode() != result.getData().isTestMode()) {
                    // publish event SWITCH_TEST_MODE
                    AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.SWITCH_TEST_MODE, null));
                }

                // Writes the access level onto the configured token object; AccountSync passes the
                // session's current token here, so the session token is updated too.
                authorizeData.setAccessLevel(result.getData().getAccessLevel());

                UserSessionManager.getInstance().getUserSession().getAccount().setPermissions(result.getData().getPermissions());
                UserSessionManager.getInstance().getUserSession().getAccount().setFeatures(result.getData().getFeatures());

                UserSessionManager.getInstance().getUserSession().getAccount().setUserPermission(result.getData());

                String infoString = UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
                // Saves the account JSON using the context passed to load.
                SharedPreferenceUtils.saveObToken(context, infoString);

                if (listener != null) {
                    listener.onRequestSuccess(result);
                }
            }
        });

        return this;
    }
}
