/*
 * Loads the user's membership info and stores it as the session info on the current account. Call
 * create, configure, optionally setListener, then load; load throws IllegalArgumentException if
 * configure was given a null token or spice manager. On failure it shows the error in a toast and
 * forwards it to the listener; on success it stores the data first and then notifies the listener.
 */
package melnevex.libv3.service.account;

import android.content.Context;
import android.widget.Toast;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.membership.MembershipInfoResponse;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;

public class ConfigLoader {

    /**
     * load checks this for null, but the request itself uses the session's current token.
     */
    private AuthorizeInfo authorizeData;
    private JsonErrorSpiceRequest spiceManager;
    private ResultCallback<MembershipInfoResponse> listener;

    /**
     * Private, so instances come only from create.
     */
    private ConfigLoader() {
    }

    public static ConfigLoader create() {
        return new ConfigLoader();
    }

    public ConfigLoader setListener(ResultCallback<MembershipInfoResponse> listener) {
        this.listener = listener;
        return this;
    }

    public ConfigLoader configure(AuthorizeInfo authorizeData, JsonErrorSpiceRequest spiceManager) {
        this.authorizeData = authorizeData;
        this.spiceManager = spiceManager;
        return this;
    }

    public ConfigLoader load(final Context context) {
        if (authorizeData == null || spiceManager == null) {
            throw new IllegalArgumentException("AuthorizeData and SpiceManager must be set");
        }

        // The API is reached by casting the session state to ApiServices rather than through
        // getUserClient, so a state of any other type throws ClassCastException.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequests = ((ApiServices) UserSessionManager.getInstance().getUserSession().getState()).getAuthApi2().getMembershipInfo(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), AppConfig.getInstance().getDeviceId());
        spiceManager.loadWithoutCache(spiceRequests, new ResultCallback<MembershipInfoResponse>() {
            public void onRequestFailure(ErrorData errorData) {
                // Uses the message when there is one and otherwise the error's toString.
                if(errorData.getMessage() != null) Toast.makeText(context, errorData.getMessage(), Toast.LENGTH_LONG).show();
                else if(errorData.toString() != null) Toast.makeText(context, errorData.toString(), Toast.LENGTH_LONG).show();

                if (listener != null) {
                    listener.onRequestFailure(errorData);
                }
            }

            public void onRequestSuccess(MembershipInfoResponse rest) {
                // The data is stored without a null check, and the listener only sees the response
                // after the session has been updated.
                UserSessionManager.getInstance().getUserSession().getAccount().setSessionInfo(rest.getData());
                if (listener != null) {
                    listener.onRequestSuccess(rest);
                }
            }
        });
        return this;
    }
}
