/*
 * Requests user info for a key and passes the response to an optional listener without touching
 * the session. AccountSync supplies the access token as the key. Call create, configure,
 * optionally setListener, then load; failures show a long toast and then reach the listener.
 */
package melnevex.libv3.service.account;

import android.content.Context;
import android.widget.Toast;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;

public class KeyedLoader {

    /**
     * Passed straight to getUserInfo as the lookup key.
     */
    private String key;
    private AuthorizeInfo authorizeData;
    private JsonErrorSpiceRequest spiceManager;
    private ResultCallback<UserInfoRequest> listener;

    /**
     * Private, so instances come only from create.
     */
    private KeyedLoader() {
    }

    public static KeyedLoader create() {
        return new KeyedLoader();
    }

    public KeyedLoader setListener(ResultCallback<UserInfoRequest> listener) {
        this.listener = listener;
        return this;
    }

    public KeyedLoader configure(String key, JsonErrorSpiceRequest spiceManager) {
        this.key = key;
        this.spiceManager = spiceManager;
        return this;
    }

    /**
     * Only the spice manager is checked before the request; the key is passed on as it is.
     */
    public KeyedLoader load(final Context context) {
        if (spiceManager == null) {
            throw new IllegalArgumentException("AuthorizeData and SpiceManager must be set");
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequests = UserSessionManager.getInstance().getUserClient().getAuthApi2().getUserInfo(key);
        spiceManager.loadWithoutCache(spiceRequests, new ResultCallback<UserInfoRequest>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                // Uses the message when present and otherwise toString, then forwards the failure.
                if(errorData.getMessage() != null) Toast.makeText(context, errorData.getMessage(), Toast.LENGTH_LONG).show();
                else if(errorData.toString() != null) Toast.makeText(context, errorData.toString(), Toast.LENGTH_LONG).show();

                if (listener != null) {
                    listener.onRequestFailure(errorData);
                }
            }

            @Override
            public void onRequestSuccess(UserInfoRequest rest) {
                // Success is forwarded unchanged.
                if (listener != null) {
                    listener.onRequestSuccess(rest);
                }
            }
        });

        return this;
    }
}
