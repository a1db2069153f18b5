/*
 * Sends the account authorization call through a caller-supplied spice manager and routes its
 * outcome. Failures are shown as a long toast before reaching the listener, and successes update
 * the session before reaching it. Callers get an instance from create(), chain
 * setAuthorizeAndSpiceManager (required) and setListener (optional), then call authorize(context).
 * The setters only store references, so their order does not matter as long as both required
 * values are set before authorize runs.
 */
package melnevex.libv3.service.account;

import android.content.Context;
import android.widget.Toast;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.SettingsRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

/**
 * Builds and sends one account authorization request, keeps the profile it returns on the session
 * account, then reports the result to an optional listener.
 */
public class AccountAuthorizer {
    private JsonErrorSpiceRequest spiceManager;
    private ResultCallback<SettingsRequest> listener;
    private AuthorizeInfo authorizeData;

    private AccountAuthorizer() {
    }

    public static AccountAuthorizer create() {
        return new AccountAuthorizer();
    }

    public AccountAuthorizer setListener(ResultCallback<SettingsRequest> listener) {
        this.listener = listener;
        return this;
    }


    public AccountAuthorizer setAuthorizeAndSpiceManager(AuthorizeInfo authorizeData, JsonErrorSpiceRequest spiceManager) {
        this.authorizeData = authorizeData;
        this.spiceManager = spiceManager;
        return this;
    }

    /**
     * Throws IllegalArgumentException before any network work if either required value is missing.
     * Otherwise it builds the request from the stored AuthorizeInfo plus the device id and
     * environment label from AppConfig, and loads it without cache so a fresh reply is fetched.
     * Returns at once; results arrive later through the anonymous callback.
     */
    public AccountAuthorizer authorize(Context context) {
        if (authorizeData == null || spiceManager == null)
            throw new IllegalArgumentException("AuthorizeData and SpiceManager must be set");

        SpringAndroidSpiceRequest req = UserSessionManager.getInstance().getUserClient().getAuthApi2().authorizeAccount(authorizeData, AppConfig.getInstance().getDeviceId(), AppConfig.getInstance().getEnvironmentLabel());
        spiceManager.loadWithoutCache(req, new ResultCallback<SettingsRequest>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                // Prefers the error's message and falls back to errorData.toString() when the
                // message is null. The toast uses the context passed to authorize.
                if (errorData.getMessage() != null)
                    Toast.makeText(context, errorData.getMessage(), Toast.LENGTH_LONG).show();
                else if (errorData.toString() != null)
                    Toast.makeText(context, errorData.toString(), Toast.LENGTH_LONG).show();

                if (listener != null) {
                    listener.onRequestFailure(errorData);
                }
            }

            @Override
            public void onRequestSuccess(SettingsRequest accountResponse) {
                // The reply is the account's profile; like the other account loaders, it is kept
                // on the session before the optional listener is told.
                UserSessionManager.getInstance().getUserSession().getAccount().setProfile(accountResponse.getData());
                if (listener != null)
                    listener.onRequestSuccess(accountResponse);
            }
        });

        return this;
    }
}
