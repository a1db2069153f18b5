/*
 * Runs a Facebook login through the SDK's CallbackManager and fetches the Graph profile to capture
 * an email. It then picks one of three server paths from the current session: a sign-up chain when
 * no registered session exists, a link-then-redeem when the current account is AppVendor.Melnevex,
 * or a redeem straight away otherwise. Each path that completes ends in activateFreeTrial, whose
 * dialog confirm reports the outcome to the LoginListener. The host must forward activity results
 * to getCallbackManager(), since the SDK delivers login outcomes only through it. The sign-up
 * chain lives in separate callback classes that call back into notifyListener, getResources and
 * completeFacebookLogin.
 */
package melnevex.libv3.catalog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;

import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.CompositeAnalyticsTracker;
import melnevex.lib.analytic.CompositeAnalyticsTracker2;
import melnevex.lib.device.AppVendor;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ApiEndpoints;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.SettingsRequest;
import melnevex.lib.ookbeeme.service.redemption.RedeemResultResponse;
import melnevex.lib.ookbeeme.service.auth.AccountIdsResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.servicemanager.AppPreferences;
import melnevex.libv3.service.session.ServiceManager;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.UserProfileFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives Facebook login and then one of three paths: sign-up when no Melnevex session exists,
 * account connect for Melnevex accounts, or a direct free-trial redeem. Subclasses supply the
 * analytics objects, and the listener gets a single outcome code.
 */
public abstract class FacebookConnector {
    /**
     * Outcome codes handed to LoginListener.onFinished: RESULT_OK pairs with true only after a
     * successful redeem, and RESULT_CANCELLED pairs with false on user cancel or on a failure
     * branch that notifies.
     */
    public static final int RESULT_CANCELLED = 359;
    public static final int RESULT_OK = 701;
    /**
     * May be null; getResources then replaces it with AppConfig's current activity, so later reads
     * of the field see that replacement.
     */
    private Activity activity;
    private CallbackManager callbackManager;
    /**
     * Set by the Graph profile callback before handleLoginResult runs, and read in
     * completeFacebookLogin to set the account user name.
     */
    private String email;
    private ServiceManager serviceManager;
    private LoginListener listener;

    /**
     * Registers the login callback immediately, so the instance is ready for LoginManager logins
     * as soon as it is built; a null listener makes every outcome a no-op.
     */
    public FacebookConnector(Activity _activity, ServiceManager manager, LoginListener _listener) {
        this.activity = _activity;
        callbackManager = CallbackManager.Factory.create();
        serviceManager = manager;
        listener = _listener;
        registerLoginCallback();
    }

    /**
     * The host activity must pass its onActivityResult calls to this manager, or the callback
     * registered in registerLoginCallback is never invoked.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    Activity getActivity() {
        return activity;
    }

    ServiceManager getServiceManager() {
        return serviceManager;
    }

    public abstract CompositeAnalyticsTracker getAnalyticsTracker();

    /**
     * May return null, and each call site in this class checks for that before tracking.
     */
    public abstract CompositeAnalyticsTracker2 getMainView();

    /**
     * Used only by the sign-up dialog; cancelling it aborts every pending request on the spice
     * manager, not just the sign-up request.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            serviceManager.getSpiceManager().cancelAllRequests();
        }
    };

    /**
     * On login success a Graph "me" request runs, and control reaches handleLoginResult only when
     * that returns a profile containing an email.
     */
    private void registerLoginCallback() {
        LoginManager.getInstance().registerCallback(getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        final AutoDismissDialog loadingDialog = new AutoDismissDialog(activity);
                        loadingDialog.show(false, getResources().getString(StringIds.loading));

                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        loadingDialog.dismissDialog();
                                        if (object != null) {
                                            try {
                                                // getString throws JSONException when the profile
                                                // has no email field; the user then sees an error
                                                // dialog and the flow stops before any server call.
                                                email = object.getString("email");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                DialogHelper.createTwoButtonDialog(activity, false,
                                                        getResources().getString(StringIds.error_title),
                                                        getResources().getString(StringIds.email_not_found),
                                                        getResources().getString(StringIds.ok),
                                                        null, false, true, null, null, null).show();
                                                return;
                                            }

                                            // If successfully login by facebook, then register the facebook user.
                                            handleLoginResult(loginResult);
                                        }
                                    }
                                });
                        // Graph returns only the fields asked for, so email must be listed here
                        // for the lookup above to succeed.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() { // user cancel facebook login
                        notifyListener(false, RESULT_CANCELLED);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();
                    }
                }
        );
    }

    /**
     * Chooses the server path from the session state at this moment. A null token or user id ends
     * the flow here with no listener call.
     */
    private void handleLoginResult(LoginResult reault) {

        String userToken = reault.getAccessToken().getToken();
        String userId = reault.getAccessToken().getUserId();
        if (userToken != null && userId != null) {

            // user is not logged into Melnevex account.
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                signUpWithFacebook(userToken, userId);
            }
            // user is already logged in.
            else {
                // if user is the ookbeeme member then verify their account
                if (UserSessionManager.getInstance().getUserSession().getAccount().isCurrentAccount(AppVendor.Melnevex)) {
                    TaggedLog.debug("connect", "username :" + UserSessionManager.getInstance().getUserSession().getAccount().getUserName());
                    // Melnevex accounts must be linked to Facebook before redeeming; other logged-in
                    // accounts redeem right away.
                    connectAccount(userToken, userId);
                }
                // user did not log into ookbeeme account, just activate.
                else {
                    activateFreeTrial(userToken, userId);
                }
            }
        }
    }

    /**
     * Starts the chained callbacks SignUpCallback, UserCheckCallback, UserIdCallback,
     * MelnevexUserBindCallback, UserSaveCallback, FacebookLoginCallback and then
     * completeFacebookLogin, which in the end redeems the trial. loadingDialog travels down the
     * chain and each failure branch dismisses it.
     */
    private void signUpWithFacebook(final String userToken, final String userId) {

        // Unlike the other paths, this dialog carries cancelListener, so backing out of sign-up
        // cancels all pending spice requests; the same dialog object is handed to SignUpCallback.
        final AutoDismissDialog loadingDialog = new AutoDismissDialog(activity);
        loadingDialog.showWithCancelListener(true, getResources().getString(StringIds.signing_in),
                cancelListener);

        ApiServices services = UserSessionManager.getInstance().getUserSession().getState();
        SpringAndroidSpiceRequest spiceRequest = services.getAuthApi().loginWithFacebook(
                userToken,
                getResources().getString(StringIds.app_id),
                AppUtils.getDeviceName(),
                StorageHelper.folderName, true);

        serviceManager.getSpiceManager().loadWithoutCache(spiceRequest, new SignUpCallback(this, loadingDialog, userToken, userId));
    }

    /**
     * Links the Facebook token to the logged-in account, using that account's token, and moves on
     * to the redeem only when the response reports success. A response with isSuccess() false
     * closes the dialog and stops there, while a request failure shows the server's message.
     */
    private void connectAccount(final String userToken, final String userId) {
        final AutoDismissDialog loadingDialog = new AutoDismissDialog(activity);
        loadingDialog.show(true, "Connecting...");

        ApiServices services = UserSessionManager.getInstance().getUserSession().getState();
        SpringAndroidSpiceRequest spiceRequest = services.getAuthApi().connectFacebook(
                AppConfig.getInstance().getDataFileName(),
                userToken,
                getResources().getString(StringIds.app_id),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken());
        serviceManager.getSpiceManager().loadWithoutCache(spiceRequest, new ResultCallback<AccountIdsResponse>() {
            @Override
            public void onRequestFailure(ErrorData _error) {
                loadingDialog.dismissDialog();
                DialogHelper.createTwoButtonDialog(activity, false,
                        getResources().getString(StringIds.error_title),
                        _error.getMessage(),
                        getResources().getString(StringIds.ok),
                        null, false, true, null, null, null).show();
            }

            @Override
            public void onRequestSuccess(AccountIdsResponse oAuthResultData) {
                loadingDialog.dismissDialog();
                if (!oAuthResultData.isSuccess()) {
                    return;
                }
                TaggedLog.debug("connect", "connect facebook sccess");
                activateFreeTrial(userToken, userId);
            }
        });
    }

    /**
     * Reached directly, after connectAccount, or at the end of completeFacebookLogin. Both
     * outcomes close the dialog, send a yes/no analytics event (value 0 on failure, 1 on success)
     * and show a dialog whose OK button is what finally notifies the listener, so the listener
     * hears nothing until the user taps it.
     */
    private void activateFreeTrial(String userToken, final String userId) {
        final AutoDismissDialog loadingDialog = new AutoDismissDialog(activity);
        loadingDialog.show(true, getResources().getString(StringIds.activating_free_trial));
        ApiServices services = UserSessionManager.getInstance().getUserSession().getState();
        SpringAndroidSpiceRequest spiceRequest = services.getAuthApi2().redeemCodeForMe(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken(),
                getResources().getString(StringIds.app_id),
                ApiEndpoints.FacebookShareType.FacebookOfferCode, null, userToken, "trial-7d-prem.disney-fb");

        serviceManager.getSpiceManager().loadWithoutCache(spiceRequest, new ResultCallback<RedeemResultResponse>() {
            @Override
            public void onRequestFailure(ErrorData _error) {
                loadingDialog.dismissDialog();

                if (getMainView() != null) {
                    getMainView().trackFreeTrialPhoneEntered(getMainView().formatYesNo(false), userId);
                }

                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEvent("free-trial-activation", "connect-with-facebook", "free-trial-redeemed", 0L, activity);
                DialogHelper.createTwoButtonDialog(activity, false,
                        getResources().getString(StringIds.error_title),
                        _error.getMessage(),
                        getResources().getString(StringIds.ok),
                        null, false, true, new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {
                                notifyListener(false, RESULT_CANCELLED);
                            }
                        }, null, null).show();
            }

            @Override
            public void onRequestSuccess(RedeemResultResponse oAuthResultData) {
                loadingDialog.dismissDialog();
                //hide menu trial
                AppPreferences.getAccountPrefs(activity).edit().putBoolean("key_hide_menu_trial", true).apply();

                if (getMainView() != null) {
                    getMainView().trackFreeTrialPhoneEntered(getMainView().formatYesNo(true), userId);
                }

                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEvent("free-trial-activation", "connect-with-facebook", "free-trial-redeemed", 1L, activity);
                DialogHelper.createTwoButtonDialog(activity, false,
                        getResources().getString(StringIds.success_title),
                        oAuthResultData.getData().getUserMessage(),
                        getResources().getString(StringIds.ok),
                        null, false, true, new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {
                                notifyListener(true, RESULT_OK);
                            }
                        }, null, null).show();
            }
        });
    }

    /**
     * When no activity was given, falls back to AppConfig's current activity and stores it; if
     * that is also null the call below throws.
     */
    final Resources getResources() {
        if (activity == null) {
            activity = AppConfig.getInstance().getCurrentActivity();
        }
        return activity.getResources();
    }

    /**
     * Single exit for outcomes, called both from this class and from the chain callbacks.
     */
    final void notifyListener(boolean isSuccess, int code) {
        if (listener != null) {
            listener.onFinished(isSuccess, code);
        }
    }

    /**
     * Last step of the sign-up chain, called from FacebookLoginCallback after it has dismissed the
     * loading dialog. It stores the profile on the session account, writes the account to disk and
     * starts the redeem with the Facebook token and user id. If the settings response failed, only
     * a toast is shown and the chain stops.
     */
    final void completeFacebookLogin(ResourceRequest authorInfo, SettingsRequest account, String accessToken, String openId, ResourceRequest catalogItem) {
        if (!account.isSuccess()) {
            Toast.makeText(activity, account.getError().getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The %s is filled with the Facebook user id; the settings image is always overwritten,
        // but the catalog item gets this URL only when its own is null or empty.
        String imageUrl = String.format("https://graph.facebook.com/%s/picture?type=large", openId);
        account.getData().setUserImage(imageUrl);

        String profileImage = catalogItem.getData().getProfileImageUrl();
        if (profileImage == null || profileImage.isEmpty()) {
            catalogItem.getData().setProfileImageUrl(imageUrl);
        }

        UserSessionManager.getInstance().getUserSession().getAccount().setProfile(account.getData());

        // Static field, so the value is shared by every UserProfileFragment.
        UserProfileFragment.token = authorInfo.getData().getProfileImageUrl();

        // When no email was captured, the user name already on the account is kept.
        if (email != null) {
            UserSessionManager.getInstance().getUserSession().getAccount().setUserName(email);
            TaggedLog.debug("email", email);
        }

        // Marked before serializing, so the saved JSON records Facebook as the current account.
        UserSessionManager.getInstance().getUserSession().getAccount().setCurrentAccount(AppVendor.Facebook);
        UserSessionManager.getInstance().getUserSession().getAccount().setProfileDetail(catalogItem.getData());

        // Written after all the setters above, so the file holds the profile, user name and
        // current account.
        File writeFile = new File(activity.getFilesDir(), "token.ob");
        String json = UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
        TaggedLog.debug("authorize", "writing account data");
        LibraryFileUtils.writeFileAtomic(writeFile, json.getBytes());


        if (getMainView() != null) {
            getMainView().trackItemViewed(AppVendor.Facebook);
        }

        UserSessionManager.getInstance().getUserSession().getAccount().setCurrentAccount(AppVendor.Facebook);

        // Hands off to the redeem, whose confirm dialog reports the final outcome.
        activateFreeTrial(accessToken, openId);

    }

    public interface LoginListener {
        void onFinished(boolean isActivated, int resultCode);
    }
}
