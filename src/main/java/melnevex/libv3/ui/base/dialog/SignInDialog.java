/*
 * Runs a full-screen sign-in dialog that signs the user in with an email and password or with a
 * Facebook access token, sending every request through spiceService, which is started in onStart
 * and stopped in onStop. The email path runs validateAndSignIn, then signInWithEmail, then a
 * profile fetch. It also saves the typed address in a SharedPreferences set that feeds the
 * autocomplete list. The Facebook path runs onFacebookLoginResult, then a Graph request for the
 * email, then signInWithFacebookToken and a profile fetch. A device-limit 403 opens a confirm
 * dialog, and the deviceLimitReached flag decides which device-management sign-in runs and which
 * sign-in is retried afterwards.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.AppFeatureFlags;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.device.AppVendor;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.PairResultCallback;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.ProfileRequest;
import melnevex.lib.ookbeeme.service.account2.ShareInfo2;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.lib.ookbeeme.service.auth.TesterFlagsResponse;
import melnevex.lib.ookbeeme.service.membership.MembershipInfoResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.listener.BooleanListener;
import melnevex.libv3.listener.LoginListener;
import melnevex.libv3.service.account.ConfigLoader;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.ui.base.setting.RegisteredDevicesFragment;
import melnevex.libv3.utilities.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInDialog extends Dialog {

    /**
     * Both legal addresses are opened through an ACTION_VIEW intent from the click listener.
     */
    private static final String TERMS_URL = "http://www.company.example/en/legal_notices.html#term_condition";
    private static final String PRIVACY_URL = "http://www.company.example/en/legal_notices.html#privacy";
    /**
     * The %s placeholder takes a Graph user id to build the address of a large profile picture.
     */
    public static final String FACEBOOK_PICTURE_URL_FORMAT = "https://graph.facebook.com/%s/picture?type=large";
    //region Field
    FragmentActivity activity;
    private AutoCompleteTextView emailInput;
    private ViewSwitcher viewSwitcher;
    private TextView registerView, forgotPasswordView, skipView;
    private TextView privacyPolicyView, termsLinkView;
    private TextView privacyPolicyAltView, termsLinkAltView;
    private TextView resetPasswordLink, resetPasswordAltLink;
    private LinearLayout topLayout, bottomLayout;

    /**
     * Holds the last dialog built by createForgotPasswordDialog; the forgot-password branch of the
     * click listener builds its own local dialog instead.
     */
    private Dialog forgotPasswordDialog;
    /**
     * These animations are reloaded on every page switch so the ViewSwitcher slides in the
     * direction of travel.
     */
    private Animation inAnimation;
    private Animation outAnimation;
    private LinearLayout contentLayout;
    private EditText passwordInput;

    /**
     * Receives the sign-in outcomes: credentials for new Facebook users, the final login result,
     * logout on back press and the pending retry error.
     */
    LoginListener loginCallback;

    /**
     * The progress dialog of the current sign-in request. It is reassigned whenever a sign-in
     * starts and dismissed by the failure handlers and at the end of the login chain.
     */
    Dialog loadingDialog;

    /**
     * Runs every network request in this dialog; it is started in onStart and told to stop in
     * onStop, so requests are tied to the dialog's visible lifetime.
     */
    JsonErrorSpiceRequest spiceService = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    /**
     * Set by setPendingLogin. When it is true, a successful final login also reports
     * pendingPassword and pendingCallbackData through onLoginError.
     */
    boolean pendingRetry = false;
    String pendingPassword;

    ShareInfo2 pendingCallbackData;

    /**
     * Passed unchanged to onLoginResult once sign-in completes.
     */
    private boolean rememberMe;
    private LoginResult facebookLoginResult;
    /**
     * Cleared when Facebook login starts; setAutoLogin can set it from outside.
     */
    private boolean autoLogin = true;

    /**
     * The preference file and keys for remembered addresses; KEY_USERNAME stores a string set
     * rather than a single name.
     */
    final String PREFS_NAME = "SamplePreferences";
    final String KEY_USERNAME = "UserName";
    final String KEY_REMEMBER_USERNAME = "RememberUsername";

    public SharedPreferences preferences;

    private TextView switchToSignUpView;

    /**
     * The email text captured when sign-in is attempted; saveUsername adds it to the stored set.
     */
    private String lastUsername = "";
    private String facebookEmail;

    /**
     * Credentials from the last validated email attempt, kept so the device-limit flow can retry
     * with them and refill the fields.
     */
    private String emailAddress;
    private String passwordText;

    /**
     * Chooses the retry route after a 403: false means the email route and true means the Facebook
     * token route.
     */
    private boolean deviceLimitReached;

    /**
     * The Facebook token from the last token sign-in, reused for the device-management request and
     * for the retry.
     */
    private String pendingAccessToken;
    private ServiceObserveManager serviceManager = new ServiceObserveManager();

    //endregion

    public SignInDialog(FragmentActivity activity, LoginListener loginCallback, boolean rememberMe) {

        // The style sets the dialog's look before initialize builds the views.
        super(activity, ResourceIds.StyleIds.sign_in_dialog);

        initialize(activity, loginCallback, rememberMe);

    }

    private void initialize(FragmentActivity activity, LoginListener loginCallback, boolean rememberMe) {

        this.rememberMe = rememberMe;
        this.activity = activity;
        this.loginCallback = loginCallback;
        // The window animation and title removal have to come before setContentView in setupViews,
        // because requestWindowFeature throws once content has been set.
        getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.sign_in_dialog_animation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupViews();

        // The first screen is logged under the shorter screen name.
        trackScreen(getSignInScreenNameAlt());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the request service when the dialog starts lets the requests below run.
        spiceService.start(getContext());
    }

    @Override
    protected void onStop() {
        // Stops the request service before the base class finishes stopping.
        spiceService.shouldStop();
        super.onStop();
    }

    //region UI Bind
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Sign-in validates the fields first. Capturing lastUsername after that call still
            // works, because the request is asynchronous and saveUsername reads the field later in
            // the success callback.
            if (view.getId() == ResourceIds.ViewIds.sign_in_button) {

                validateAndSignIn();

                lastUsername = emailInput.getText().toString();

                populateEmailSuggestions(emailInput);

            } else if (view.getId() == ResourceIds.ViewIds.sign_up_button) {

                // The sign-up button only closes this dialog.
                dismissDialog(SignInDialog.this);

            } else if (view.getId() == forgotPasswordView.getId()) {

                // Closes this dialog before opening the forgot-password dialog, which a touch
                // outside it cannot dismiss.
                dismissDialog(SignInDialog.this);

                Dialog forgotPasswordDialog = new ForgotPasswordDialog(activity);
                forgotPasswordDialog.setCanceledOnTouchOutside(false);
                forgotPasswordDialog.show();

            } else if (view.getId() == switchToSignUpView.getId()) {

                // Moving to the second page logs the longer screen name and then slides the
                // switcher forward.
                trackScreen(getSignInScreenName());

                inAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.AnimationIds.next_in);
                outAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.AnimationIds.next_out);

                viewSwitcher.setInAnimation(inAnimation);
                viewSwitcher.setOutAnimation(outAnimation);
                viewSwitcher.showNext();

            } else if (view.getId() == resetPasswordAltLink.getId()) {

                // The alternate reset link closes this dialog and shows the dialog built by
                // createForgotPasswordDialog.
                dismissDialog(SignInDialog.this);

                Dialog forgotPasswordDialog = createForgotPasswordDialog();
                forgotPasswordDialog.show();

            } else if (view.getId() == resetPasswordLink.getId()) {

                // Behaves the same as the alternate reset link above.
                dismissDialog(SignInDialog.this);

                Dialog forgotPasswordDialog = createForgotPasswordDialog();
                forgotPasswordDialog.show();

            } else if (view.getId() == skipView.getId()) {

                dismissDialog(SignInDialog.this);

            } else if (view.getId() == privacyPolicyView.getId() || view.getId() == privacyPolicyAltView.getId()) {

                // Opens the privacy address in whichever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL));
                getContext().startActivity(intent);

            } else if (view.getId() == termsLinkView.getId() || view.getId() == termsLinkAltView.getId()) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_URL));
                getContext().startActivity(intent);

            }


        }
    };
    //endregion

    private Dialog createForgotPasswordDialog() {
        // Builds a RegisterDialog with the same login listener and the activity's fragment
        // manager, stores it in the field and returns it without showing it.
        forgotPasswordDialog = new RegisterDialog(activity, loginCallback, activity.getSupportFragmentManager());
        forgotPasswordDialog.setCanceledOnTouchOutside(false);
        return forgotPasswordDialog;
    }

    private void loginWithFacebook() {
        // Without a network connection only a toast appears, and autoLogin is left unchanged.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        autoLogin = false;
        // Requests the public profile, friends and email permissions; requestFacebookProfile later
        // needs the email field from the profile.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList(new String[]{"public_profile", "user_friends", "email"}));
    }

    private void signInWithEmail(final String email, final String password, final Dialog loginDialog) {

        // Shows the progress dialog and stores it in loadingDialog so the failure callback can
        // dismiss it.
        showDialogSafely(loadingDialog = createProgressDialog("Loading", "Please Wait"));

        final UserSession<ApiServices> userSession = UserSessionManager.getInstance().getUserSession();
        // The device list has a single entry, the id of this device.
        List<String> displays = new ArrayList<>();
        displays.add(AppConfig.getInstance().getDeviceId());
        // Besides the credentials, the request carries the fallback storage path, the device name
        // and the data file name.
        SpringAndroidSpiceRequest request = userSession.getState().getAuthApi().signIn(email, password, StorageHelper.fallbackPath, AppUtils.getDeviceName(), AppConfig.getInstance().getDataFileName(), displays);

        ResultCallback<AuthorInfoResultWrapper> result = new ResultCallback<AuthorInfoResultWrapper>() {
            @Override
            public void onRequestFailure(ErrorData error) {
                dismissDialog(loadingDialog);
                // A 503 is silent. A 403 whose reason is MaximumDeviceLimitReached clears
                // deviceLimitReached to select the email route and opens the device-limit dialog.
                // Any other code shows the server message.
                switch (error.getCode()) {
                    case 503:
                        break;
                    case 403: {
                        deviceLimitReached = false;

                        // The reason is compared without regard to case, so an all-lowercase
                        // reason also matches.
                        if (error.getReason().equalsIgnoreCase("MaximumDeviceLimitReached")) {
                            showMaxDeviceDialog(error.getMessage());
                        } else {
                            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    default:
                        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestSuccess(AuthorInfoResultWrapper authorInfoResultWrapper) {
                // Success continues with a profile fetch, remembers the address, rebuilds the
                // suggestions and clears the password field; loadingDialog is not dismissed at
                // this point.
                registerDevice(authorInfoResultWrapper, userSession, email);
                saveUsername();
                populateEmailSuggestions(emailInput);
                passwordInput.setText("");
            }
        };

        spiceService.loadWithoutCache(request, result);
    }

    private void registerDevice(AuthorInfoResultWrapper authorInfoResultWrapper, UserSession<ApiServices> userSession, String email) {
        // Fetches the profile with the sign-in data; ProfileFetchCallback receives this dialog,
        // the result and the email so it can carry the login on.
        final SpringAndroidSpiceRequest profileRequest = userSession.getState().getAuthApi().getProfile(authorInfoResultWrapper.getData());
        spiceService.loadWithoutCache(profileRequest, new ProfileFetchCallback(this, authorInfoResultWrapper, email));
    }

    /**
     * create progress dialog with custom title and message.
     */
    private ProgressDialog createProgressDialog(String title, String message) {
        // A touch outside cannot cancel it, so it stays until a callback dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    private void validateAndSignIn() {
        // Email is checked before password, so when both are empty only the email toast appears.
        // Text is not trimmed, so a single space passes the check.
        if (emailInput.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please fill out Email", Toast.LENGTH_SHORT).show();
        } else if (passwordInput.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please fill out Password", Toast.LENGTH_SHORT).show();
        } else {
            // The credentials are stored before the request so the device-limit retry and the
            // devices fragment can reuse them.
            emailAddress = emailInput.getText().toString();
            passwordText = passwordInput.getText().toString();
            signInWithEmail(emailAddress, passwordText, SignInDialog.this);
        }
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Entry point of the Facebook path: the result is kept and its access token drives a Graph
     * profile request.
     */
    public void onFacebookLoginResult(LoginResult result) {
        this.facebookLoginResult = result;
        requestFacebookProfile(result);
    }

    private void requestFacebookProfile(final LoginResult loginResult) {

        // This spinner is a local dialog, separate from loadingDialog.
        final ProgressDialog progressDialog = createProgressDialog("Loading", "Please Wait");
        showDialogSafely(progressDialog);

        // Request facebook login profile

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // The spinner closes first; when object is null nothing else happens.
                        dismissDialog(progressDialog);

                        if (object != null) {

                            String email;
                            try {
                                // A missing email makes getString throw JSONException, which shows
                                // the missing-email dialog on the current activity and ends the
                                // flow.
                                email = object.getString("email");
                            } catch (JSONException e) {

                                e.printStackTrace();

                                DialogHelper.createTwoButtonDialog(AppConfig.getInstance().getCurrentActivity(),
                                        false, AppConfig.getInstance().getCurrentActivity().getResources().getString(ResourceIds.StringIds.missing_email_title),
                                        AppConfig.getInstance().getCurrentActivity().getResources().getString(ResourceIds.StringIds.missing_email_message), AppConfig.getInstance().getCurrentActivity().getResources().getString(ResourceIds.StringIds.missing_email_button),
                                        null, false, true, null, null, null).show();

                                return;
                            }

                            facebookEmail = email;

                            // When this dialog was closed while the Graph request ran, the token
                            // sign-in is skipped, though facebookEmail is already stored.
                            if (!isShowing()) {
                                return;
                            }

                            signInWithFacebookToken(loginResult.getAccessToken().getToken());

                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Asks Graph for these fields; only email is read in the callback.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        // The request runs asynchronously, and onCompleted is called back later.
        request.executeAsync();

    }

    private void signInWithFacebookToken(String token) {

        // Kept so showMaxDeviceDialog and the devices fragment can repeat this sign-in with the
        // same token.
        this.pendingAccessToken = token;

        showDialogSafely(loadingDialog = createProgressDialog("Loading", "Signin...."));

        // Sends the token together with the app id from resources, the device name and the folder
        // name.
        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserSession().getState().getAuthApi().signInWithFacebook(
                token,
                ResourceUtils.getString(activity, ResourceIds.StringIds.facebook_app_id),
                AppUtils.getDeviceName(),
                StorageHelper.folderName, true);


        spiceService.loadWithoutCache(request, new ResultCallback<AuthorInfoResultWrapper>() {
            @Override
            public void onRequestFailure(ErrorData error) {
                dismissDialog(loadingDialog);
                // A 401 is silent. Every 403 sets deviceLimitReached and opens the device-limit
                // dialog without checking the reason. A 991 shows the Facebook failure string, and
                // other codes show a generic Error toast.
                switch (error.getCode()) {
                    case 401:
                        break;
                    case 403: {
                        deviceLimitReached = true;

                        showMaxDeviceDialog(error.getMessage());
                    }
                    break;
                    case 991:
                        DialogUtils.showToast(activity, activity.getResources().getString(ResourceIds.StringIds.facebook_sign_in_failed), Toast.LENGTH_LONG);
                        break;
                    default:
                        DialogUtils.showToast(activity, "Error", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onRequestSuccess(final AuthorInfoResultWrapper authorInfoResultWrapper) {
                // For a new user, the Facebook email is reported through onCredentialsSubmit
                // before the profile fetch.
                if (authorInfoResultWrapper.getData().isNewUser()) {
                    SignInDialog.this.loginCallback.onCredentialsSubmit(facebookEmail, "Facebook");
                }

                fetchFacebookProfile(authorInfoResultWrapper);
            }
        });
    }

    private void fetchFacebookProfile(final AuthorInfoResultWrapper authorInfoResultWrapper) {

        // This call uses execute rather than loadWithoutCache; ProfileRequestCallback receives
        // this dialog and the sign-in data.
        SpringAndroidSpiceRequest profileRequestSpiceRequest = UserSessionManager.getInstance().getUserSession().getState().getAuthApi().getProfile(authorInfoResultWrapper.getData());
        spiceService.execute(profileRequestSpiceRequest, new ProfileRequestCallback(this, authorInfoResultWrapper));
    }


    /**
     * Chains two requests: tester flags first, then the user-test check, whose outcome goes to
     * callback. When the first request fails, callback is not called.
     */
    final void fetchUserTestInfo(final AuthorInfoResultWrapper mCallbackData, final ResultCallback<ProfileRequest> callback) {

        SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance().getUserClient().getAuthApi().requestTesterFlags(mCallbackData.getData().getUserId() + "", AppConfig.getInstance().getDataFileName(), mCallbackData.getData());

        spiceService.loadWithoutCache(spiceRequest, new ResultCallback<TesterFlagsResponse>() {
            @Override
            public void onRequestFailure(ErrorData error) {

            }

            @Override
            public void onRequestSuccess(TesterFlagsResponse testerFlagsResponse) {

                // Only a positive flag is copied into the session data; false leaves the existing
                // value in place.
                if (testerFlagsResponse.getData().isTester()) {
                    mCallbackData.getData().setTester(true);
                }

                //user test request
                SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance()
                        .getUserClient().getLibraryApi().requestCheckIsUserTest(
                                mCallbackData.getData().getUserId() + "",
                                AppConfig.getInstance().getDataFileName(),
                                mCallbackData.getData().getToken());

                spiceService.loadWithoutCache(spiceRequest, callback);
            }
        });


    }

    /**
     * Loads user info with the account token and hands the response straight to callback.
     */
    final void requestUserInfo(AuthorInfoResultWrapper callbackData, ResourceRequest permissionRequest, ResultCallback<UserInfoRequest> callback) {

        SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance()
                .getUserClient()
                .getAuthApi2().getUserInfo(callbackData.getData().getToken());

        spiceService.loadWithoutCache(spiceRequest, callback);

    }

    /**
     * Does nothing for null or for a dialog that is not showing, and any exception thrown by
     * dismiss is ignored.
     */
    final void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    public void setupViews() {

        // Enter on the password field acts like the sign-in button but does not rebuild the
        // suggestion list. Only the key-down event is consumed, so key-up still reaches the view.
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    validateAndSignIn();

                    lastUsername = emailInput.getText().toString();

                    return true;
                }
                return false;
            }
        };

        // A size of -1 is MATCH_PARENT, so the window fills the screen in both directions.
        setContentView(ResourceIds.LayoutIds.dialog_sign_in);
        Window window = getWindow();
        window.setLayout(-1, -1);

        // Preferences must be loaded before populateEmailSuggestions, which reads them.
        preferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        emailInput = findViewById(ResourceIds.ViewIds.email_input);
        populateEmailSuggestions(emailInput);

        passwordInput = findViewById(ResourceIds.ViewIds.password_input);
        passwordInput.setOnKeyListener(onKeyListener);

        forgotPasswordView = findViewById(ResourceIds.ViewIds.forgot_password_view);
        topLayout =  findViewById(ResourceIds.ViewIds.top_layout);
        bottomLayout = findViewById(ResourceIds.ViewIds.bottom_layout);
        skipView = findViewById(ResourceIds.ViewIds.skip_view);
        privacyPolicyView = findViewById(ResourceIds.ViewIds.privacy_policy_view);
        termsLinkView = findViewById(ResourceIds.ViewIds.terms_link_view);
        privacyPolicyAltView = findViewById(ResourceIds.ViewIds.privacy_policy_alt_view);
        termsLinkAltView = findViewById(ResourceIds.ViewIds.terms_link_alt_view);

        // With the feature flag on, both layouts are re-centred.
        if(AppFeatureFlags.CENTERED_SIGN_IN) {
            topLayout.setGravity(Gravity.CENTER);
            bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        }

        Button signInButton =  findViewById(ResourceIds.ViewIds.sign_in_button);
        Button signUpButton =  findViewById(ResourceIds.ViewIds.sign_up_button);

        viewSwitcher =  findViewById(ResourceIds.ViewIds.view_switcher);
        switchToSignUpView = findViewById(ResourceIds.ViewIds.switch_to_sign_up_view);

        resetPasswordAltLink = findViewById(ResourceIds.ViewIds.reset_password_alt_link);
        resetPasswordLink = findViewById(ResourceIds.ViewIds.reset_password_link);

        // Every clickable view shares clickListener, which dispatches on the view id.
        resetPasswordLink.setOnClickListener(clickListener);
        switchToSignUpView.setOnClickListener(clickListener);
        resetPasswordAltLink.setOnClickListener(clickListener);

        forgotPasswordView.setOnClickListener(clickListener);
        signInButton.setOnClickListener(clickListener);
        signUpButton.setOnClickListener(clickListener);

        skipView.setOnClickListener(clickListener);
        privacyPolicyAltView.setOnClickListener(clickListener);
        termsLinkAltView.setOnClickListener(clickListener);

    }

    /**
     * Returns a copy because the set returned by getStringSet must not be modified; saveUsername
     * adds to this copy.
     */
    public Set<String> getSavedUsernames() {
        Set<String> users = preferences.getStringSet(KEY_USERNAME, new HashSet<String>());
        return new HashSet<>(users);
    }

    private void populateEmailSuggestions(AutoCompleteTextView editText) {
        // The list follows HashSet iteration order, so the suggestions are unordered.
        Set<String> savedUsers = new HashSet<>();
        savedUsers.addAll(getSavedUsernames());
        List<String> users = new ArrayList<>(savedUsers);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), ResourceIds.LayoutIds.email_suggestion_item, users);
        editText.setAdapter(arrayAdapter);
    }

    @Override
    public void onBackPressed() {

        // On the first page, back calls onLogout when the session is not registered and then
        // closes the dialog; errors from the session lookup are ignored. On the second page, back
        // slides to the previous page instead.
        if (viewSwitcher.getDisplayedChild() == 0) {
            try {
                UserSession session = UserSessionManager.getInstance().getUserSession();
                if (!session.isRegistered()) {
                    loginCallback.onLogout();
                }
            } catch (Exception e) {
            }
            super.onBackPressed();
        } else {
            inAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.AnimationIds.previous_in);

            outAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.AnimationIds.previous_out);

            viewSwitcher.setInAnimation(inAnimation);
            viewSwitcher.setOutAnimation(outAnimation);

            viewSwitcher.showPrevious();
        }
    }

    public void saveUsername() {

        // Adds lastUsername to the stored set, where a duplicate address leaves it unchanged; the
        // remember flag is set to true on every save.
        Set<String> emailSet = getSavedUsernames();
        emailSet.add(this.lastUsername);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_USERNAME, emailSet);
        editor.putBoolean(KEY_REMEMBER_USERNAME, true);
        // apply writes to disk asynchronously.
        editor.apply();
    }

    /**
     * Pager adapter that shows the three sign-in pictures, creating one full-size ImageView per
     * position and removing it when the pager asks.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        int[] imageResIds = {ResourceIds.DrawableIds.sign_in_page_1, ResourceIds.DrawableIds.sign_in_page_2, ResourceIds.DrawableIds.sign_in_page_3};

        @Override
        public int getCount() {
            return imageResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(imageResIds[position]);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup length, int position, Object object) {
            // Removes the page view from its container.
            length.removeView((View) object);
        }
    }

    /**
     * Returns at once when the session is not registered. Otherwise it loads user info with the
     * account token and moves on to the freemium refresh whether that load succeeds or fails.
     */
    public void verifyAccount(Context routingContext, final AuthorInfoResultWrapper callbackData) {

        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            return;
        }

        UserInfoLoader.create().configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceService)
                .setListener(new ResultCallback<PermissionRequest>() {
                    @Override
                    public void onRequestFailure(ErrorData error) {
                        refreshFreemiumThenLogin(callbackData);
                    }

                    @Override
                    public void onRequestSuccess(PermissionRequest permissionRequest) {
                        refreshFreemiumThenLogin(callbackData);
                    }
                }).load(routingContext);
    }

    /**
     * End of every successful chain: it closes both dialogs, reports onLoginResult and then
     * onLoginError when a pending retry was set. Its failure branch maps 401 and 403 to fixed
     * toasts and stays silent on 503.
     */
    private ResultCallback<AuthorInfoResultWrapper> loginListener = new ResultCallback<AuthorInfoResultWrapper>() {
        @Override
        public void onRequestFailure(ErrorData error) {
            dismissDialog(loadingDialog);
            if (error.getCode() == 401) {
                Toast.makeText(getContext(), "UnAuthorize", Toast.LENGTH_LONG).show();
            } else if (error.getCode() == 403) {
                Toast.makeText(getContext(), "Invalid User", Toast.LENGTH_LONG).show();
            } else if (error.getCode() != 503) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestSuccess(AuthorInfoResultWrapper authorInfoResultWrapper) {
            dismissDialog(loadingDialog);
            dismissDialog(SignInDialog.this);
            loginCallback.onLoginResult(AppVendor.Melnevex, rememberMe);
            if (pendingRetry) {
                loginCallback.onLoginError(pendingPassword, pendingCallbackData);
            }

        }
    };

    private void refreshFreemiumThenLogin(final AuthorInfoResultWrapper callbackData) {
        // The boolean is ignored, so the permission step runs whether or not the refresh
        // succeeded.
        FreemiumManager.getInstance().fetchFreemiumInfo(spiceService, new BooleanListener() {
            @Override
            public void onToggle(boolean success) {
                checkPermissionThenLogin(callbackData);
            }
        });
    }

    private void checkPermissionThenLogin(final AuthorInfoResultWrapper callbackData) {
        // Failure, single success and paired success all end the same way, so the login completes
        // even when membership loading fails.
        ConfigLoader.create().configure(callbackData.getData(), spiceService)
                .setListener(new PairResultCallback<MembershipInfoResponse>() {
                    @Override
                    public void onRequestFailure(ErrorData error) {
                        dismissDialog(loadingDialog);
                        loginListener.onRequestSuccess(callbackData);
                    }

                    @Override
                    public void onRequestSuccess(MembershipInfoResponse response) {
                        dismissDialog(loadingDialog);
                        loginListener.onRequestSuccess(callbackData);
                    }

                    @Override
                    public void onPairSuccess(MembershipInfoResponse timelineResponse, MembershipInfoResponse promotedPostResponse) {
                        dismissDialog(loadingDialog);
                        loginListener.onRequestSuccess(callbackData);
                    }
                }).load(getContext());
    }

    final void storeUserId() {
        // Saves the current account as JSON through SharedPreferenceUtils.
        String key = UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
        SharedPreferenceUtils.saveObToken(AppConfig.getInstance().getContext(), key);
    }

    private void trackScreen(String screenName) {
        // The application must be an AnalyticsApplication, otherwise this cast throws.
        com.google.android.gms.analytics.Tracker tracker = ((AnalyticsApplication) activity.getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    private String getSignInScreenName() {
        return "sign-in-company";
    }

    private String getSignInScreenNameAlt() {
        return "sign-in";
    }


    /**
     * Shows the dialog only while the hosting activity is still alive.
     */
    private void showDialogSafely(Dialog dialog) {
        // Showing is skipped when the dialog is null or already shown, or when the activity is
        // gone or finishing, since showing a dialog for a finishing activity raises a window
        // error.
        if (dialog != null && !dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    private void showMaxDeviceDialog(String errorMessage) {

        // These strings come from the app context rather than from the activity.
        Resources resources = AppConfig.getInstance().getContext().getResources();
        String yes = resources.getString(ResourceIds.StringIds.dialog_yes);
        String no = resources.getString(ResourceIds.StringIds.dialog_no);

        String title = resources.getString(ResourceIds.StringIds.device_limit_title);

        // The yes label goes on the first button, whose confirm listener runs the retry into
        // device management.
        DialogHelper.showTwoButtonDialog(activity, true, title, errorMessage, yes, no, true, false, new DialogHelper.OnConfirmListener() {
            @Override
            public void onConfirmClick() {

                // When the flag is false, the stored email credentials go to the device-management
                // sign-in. When it is true, the stored Facebook token is sent for device
                // management instead. Both routes report to passwordLoginCallback.
                if(!deviceLimitReached) {
                    loginWithPassword(emailAddress, passwordText, passwordLoginCallback);
                } else {
                    SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserSession().getState().getAuthApi().signInWithFacebookForDeviceManagement(
                            pendingAccessToken,
                            getContext().getResources().getString(ResourceIds.StringIds.facebook_app_id),
                            AppUtils.getDeviceName(),
                            StorageHelper.folderName, true);

                    spiceService.loadWithoutCache(request, passwordLoginCallback);
                }

            }
        }, null);

    }


    /**
     * Sends the device-management password sign-in and forwards both outcomes to the given
     * callback.
     */
    public void loginWithPassword(String username, String password, final ResultCallback<AuthorInfoResultWrapper> callback) {
        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserSession()
                .getState().getAuthApi().signInForDeviceManagement(
                        username,
                        password,
                        AppUtils.getDeviceName(),
                        AppConfig.getInstance().getDataFileName()
                );

        spiceService.loadWithoutCache(request, new ResultCallback<AuthorInfoResultWrapper>() {
            @Override
            public void onRequestFailure(ErrorData error) {
                callback.onRequestFailure(error);
            }

            @Override
            public void onRequestSuccess(AuthorInfoResultWrapper authorInfoResultWrapper) {
                callback.onRequestSuccess(authorInfoResultWrapper);
            }
        });
    }

    /**
     * Handles the device-management sign-in: a failure shows its message when there is one, and a
     * success opens the devices fragment.
     */
    private ResultCallback<AuthorInfoResultWrapper> passwordLoginCallback = new ResultCallback<AuthorInfoResultWrapper>() {
        @Override
        public void onRequestFailure(ErrorData error) {
            if (error != null && error.getMessage() != null) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onRequestSuccess(AuthorInfoResultWrapper authorInfoResultWrapper) {
            showDeviceManagement(authorInfoResultWrapper);
        }
    };

    private void showDeviceManagement(final AuthorInfoResultWrapper authorInfoResultWrapper) {

        // The fragment works on the user returned by the device-management sign-in rather than on
        // the session.
        RegisteredDevicesFragment registeredDevicesFragment = RegisteredDevicesFragment.newInstance(true);
        registeredDevicesFragment.setCustomUser(authorInfoResultWrapper.getData());

        registeredDevicesFragment.setDismissListener(new RegisteredDevicesFragment.DismissListener() {
            @Override
            public void onResult(boolean hint) {
                // When the fragment reports true, the original sign-in runs again, and the email
                // route refills both fields first. A false result does nothing.
                if(hint) {
                    if (!deviceLimitReached) {
                        emailInput.setText(emailAddress);
                        passwordInput.setText(passwordText);
                        signInWithEmail(emailAddress, passwordText, SignInDialog.this);
                    } else {
                        signInWithFacebookToken(pendingAccessToken);
                    }
                }
            }
        });

        registeredDevicesFragment.show(activity.getSupportFragmentManager(), "device_manage_from_signin");
    }

    /**
     * Takes effect only if it is called before loginListener's success runs.
     */
    public void setPendingLogin(boolean pendingRetry, String pendingPassword, ShareInfo2 pendingCallbackData) {

        SignInDialog.this.pendingRetry = pendingRetry;
        SignInDialog.this.pendingPassword = pendingPassword;
        SignInDialog.this.pendingCallbackData = pendingCallbackData;

    }

}
