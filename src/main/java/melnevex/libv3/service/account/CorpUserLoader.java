/*
 * Requests the corporate-user record for a token and passes the result to an optional listener
 * without storing anything itself. Call create, configure, optionally setListener, then load,
 * which throws if the token or spice manager is null. Failures show a long toast and then reach
 * the listener; AccountSync.requestUser uses the success result to store the corporate info.
 */
package melnevex.libv3.service.account;

import android.content.Context;
import android.widget.Toast;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import app.support.TaggedLog;

public class CorpUserLoader {

    /**
     * Token sent with the request.
     */
    private AuthorizeInfo authorizeData;
    private JsonErrorSpiceRequest spiceManager;
    private ResultCallback<AuthorInfoResponse> listener;

    /**
     * Private, so instances come only from create.
     */
    private CorpUserLoader() {
    }

    public static CorpUserLoader create() {
        return new CorpUserLoader();
    }

    public CorpUserLoader setListener(ResultCallback<AuthorInfoResponse> listener) {
        this.listener = listener;
        return this;
    }

    public CorpUserLoader configure(AuthorizeInfo authorizeData, JsonErrorSpiceRequest spiceManager) {
        this.authorizeData = authorizeData;
        this.spiceManager = spiceManager;
        return this;
    }

    public CorpUserLoader load(final Context context) {
        if (authorizeData == null || spiceManager == null) {
            throw new IllegalArgumentException("AuthorizeData and SpiceManager must be set");
        }

        TaggedLog.info("pzd40", "req user corp instance");

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequests = UserSessionManager.getInstance().getUserClient().getAuthApi2().getCorpUser(authorizeData);
        // Success is forwarded as received, even when its data is null; what gets stored is up to
        // the listener.
        spiceManager.loadWithoutCache(spiceRequests, new ResultCallback<AuthorInfoResponse>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                // Uses the message when present and otherwise the error's toString, before the
                // listener is told.
                if (errorData.getMessage() != null)
                    Toast.makeText(context, errorData.getMessage(), Toast.LENGTH_LONG).show();
                else if (errorData.toString() != null)
                    Toast.makeText(context, errorData.toString(), Toast.LENGTH_LONG).show();

                if (listener != null) {
                    listener.onRequestFailure(errorData);
                }
            }

            @Override
            public void onRequestSuccess(AuthorInfoResponse rest) {
                if (listener != null) {
                    listener.onRequestSuccess(rest);
                }
            }
        });
        return this;
    }
}
