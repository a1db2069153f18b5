/*
 * Loads the subscription list into the current account's entitlements and reports the outcome to
 * an optional listener. There is no configure step and no null check: setSpiceManager must run
 * before load, and the token is read from the session. setCode separately stores an upper-cased
 * app code on the account. load returns nothing, so it ends a builder chain.
 */
package melnevex.libv3.service.account;

import android.content.Context;
import android.widget.Toast;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.account2.ResultWrapper;
import melnevex.lib.ookbeeme.service.magazine.SubscriptionList;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;

public class ListLoader {

    private JsonErrorSpiceRequest spiceManager;
    private ResultCallback<ResultWrapper> listener;

    /**
     * The implicit constructor is public, so new works here as well as create.
     */
    public static ListLoader create() {
        return new ListLoader();
    }

    /**
     * Both notify helpers drop the event when no listener is set.
     */
    private void notifyFailure(ErrorData errorData) {
        if (listener != null) {
            listener.onRequestFailure(errorData);
        }
    }

    private void notifySuccess(ResultWrapper resultWrapper) {
        if (listener != null) {
            listener.onRequestSuccess(resultWrapper);
        }
    }

    /**
     * Upper-cases with the default locale before storing; a null code throws NullPointerException.
     */
    public void setCode(String code) {
        UserSessionManager.getInstance().getUserSession().getAccount().setEffectiveAppCode(code.toUpperCase());
    }

    public ListLoader setListener(ResultCallback<ResultWrapper> listener) {
        this.listener = listener;
        return this;
    }

    public ListLoader setSpiceManager(JsonErrorSpiceRequest spiceManager) {
        this.spiceManager = spiceManager;
        return this;
    }

    public void load(final Context context) {
        // spiceManager is used without a check, so calling load before setSpiceManager throws
        // NullPointerException.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequests = UserSessionManager.getInstance().getUserClient().getAuthApi2().getSubscriptionList(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), AppConfig.getInstance().getEnvironmentLabel(), AppConfig.getInstance().getDeviceId());
        spiceManager.loadWithoutCache(spiceRequests, new ResultCallback<ResultWrapper>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                // Uses the message when present and otherwise toString, then notifies the
                // listener.
                if(errorData.getMessage() != null) Toast.makeText(context, errorData.getMessage(), Toast.LENGTH_LONG).show();
                else if(errorData.toString() != null) Toast.makeText(context, errorData.toString(), Toast.LENGTH_LONG).show();

                ListLoader.this.notifyFailure(errorData);
            }

            @Override
            public void onRequestSuccess(ResultWrapper rest) {
                // The data is cast to SubscriptionList and its list is stored before
                // notifySuccess, so the listener sees the updated entitlements.
                UserSessionManager.getInstance().getUserSession().getAccount().setEntitlements(((SubscriptionList) rest.getData()).getList());
                ListLoader.this.notifySuccess(rest);
            }
        });
    }
}
