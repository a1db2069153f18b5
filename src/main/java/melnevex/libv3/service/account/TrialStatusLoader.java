/*
 * Loads the subscription plans for a token and stores them as the account's purchases. Call
 * create, configure with a token and spice manager, optionally setListener, then load; load throws
 * IllegalArgumentException if either is null. Failures show a toast and then reach the listener;
 * success stores the plans before notifying the listener.
 */
package melnevex.libv3.service.account;

import android.content.Context;
import android.widget.Toast;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlans;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlansResponse;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.servicemanager.AppPreferences;

public class TrialStatusLoader {

    /**
     * Token sent with the plans request.
     */
    private AuthorizeInfo authorizeData;
    private JsonErrorSpiceRequest spiceManager;
    private ResultCallback<SubscriptionPlansResponse> listener;

    /**
     * Private, so instances come only from create.
     */
    private TrialStatusLoader() {
    }

    public static TrialStatusLoader create() {
        return new TrialStatusLoader();
    }

    public TrialStatusLoader setListener(ResultCallback<SubscriptionPlansResponse> listener) {
        this.listener = listener;
        return this;
    }

    public TrialStatusLoader configure(AuthorizeInfo authorizeData, JsonErrorSpiceRequest spiceManager) {
        this.authorizeData = authorizeData;
        this.spiceManager = spiceManager;
        return this;
    }

    public TrialStatusLoader load(final Context context) {
        if (authorizeData == null || spiceManager == null) {
            throw new IllegalArgumentException("AuthorizeData and SpiceManager must be set");
        }

        // Sends the configured token rather than re-reading the session, together with the
        // environment label and the device id.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequests = UserSessionManager.getInstance().getUserClient().getAuthApi2().getSubscriptionPlans(this.authorizeData, AppConfig.getInstance().getEnvironmentLabel(), AppConfig.getInstance().getDeviceId());
        spiceManager.loadWithoutCache(spiceRequests, new ResultCallback<SubscriptionPlansResponse>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                // Uses the message when there is one and otherwise the error's toString.
                if(errorData.getMessage() != null) Toast.makeText(context, errorData.getMessage(), Toast.LENGTH_LONG).show();
                else if(errorData.toString() != null) Toast.makeText(context, errorData.toString(), Toast.LENGTH_LONG).show();

                if (listener != null) {
                    listener.onRequestFailure(errorData);
                }
            }

            @Override
            public void onRequestSuccess(SubscriptionPlansResponse rest) {
                // The data is cast to SubscriptionPlans without a null check, and its plans
                // replace the account's purchases.
                UserSessionManager.getInstance().getUserSession().getAccount().setPurchases(((SubscriptionPlans) rest.getData()).getPlans());

                AppPreferences.getAccountPrefs(context).getBoolean("key_hide_menu_trial", true);

                if (listener != null) {
                    listener.onRequestSuccess(rest);
                }
            }
        });
        return this;
    }
}
