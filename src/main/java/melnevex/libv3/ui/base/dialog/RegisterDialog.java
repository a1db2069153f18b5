/*
 * Full-screen sign-up dialog that validates the entered email, password and first name, registers
 * the account, then logs the new user in and reports the result to a LoginListener. A register tap
 * runs submitRegistration, which copies the form into instance fields; sendRegistration then sends
 * a sign-up request and, on success, an identity registration whose user id starts
 * requestAuthToken. From there RegisterResponseListener, UserInfoListener and LoginResultListener
 * chain the profile and user-info requests through the shared spiceManager, dismiss the shared
 * progressDialog on failure, and end in registerListener and linkAccount. The spiceManager is
 * started in onStart and told to stop in onStop.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.device.AppVendor;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ApiStatusResponse;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.RegisterRequest;
import melnevex.lib.ookbeeme.service.account.UserIdentityResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.LoginListener;
import melnevex.libv3.service.account.LicenseLoader;
import melnevex.libv3.ui.base.FragmentTabs;

public class RegisterDialog extends Dialog {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText confirmPasswordField;
    private EditText passwordField;
    private EditText emailField;
    private RadioGroup genderGroup;
    private TextView termsLinkView;
    private TextView privacyLinkView;
    private TextView birthDateButton;
    private TextView birthDateText;
    /**
     * Set only by the date picker, in yyyy-MM-dd form; it stays null if no date is picked and is
     * passed unchanged to the sign-up request.
     */
    private String birthDate;
    /**
     * Together with email, firstName and lastName, this holds the value copied by
     * submitRegistration; sendRegistration and requestAuthToken read these fields.
     */
    private String password;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Set to "male" or "female" from the checked radio button; if neither is checked it keeps its
     * previous value, which starts as null.
     */
    private String gender;
    private EditText phoneField;
    private EditText postalCodeField;
    private TaskRequest<AuthenUserInfo> loginCall;
    /**
     * Package-visible so the chain listeners can dismiss it; requestAuthToken assigns it before
     * starting the authorize request, so it is set whenever those listeners run.
     */
    Dialog progressDialog;
    private TextView errorLabel;
    private TextView headerLabel;
    private CheckBox termsCheckBox;
    private Dialog termsDialog;
    /**
     * Reused for every date pick; only year, month and day are overwritten, and only those parts
     * are formatted.
     */
    final Calendar calendar;
    private androidx.fragment.app.FragmentManager fragmentManager;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Request runner shared by this dialog and the chain listeners, which reach it through this
     * package-visible field.
     */
    JsonErrorSpiceRequest spiceManager;
    /**
     * Receives the end of the sign-up chain from LoginResultListener. Codes 401 and 403 get fixed
     * messages; any other failure shows the server's message.
     */
    ResultCallback<AuthorInfoResultWrapper> registerListener = new ResultCallback<AuthorInfoResultWrapper>() {
        @Override
        public void onRequestFailure(ErrorData errorData) {
            progressDialog.dismiss();
            if (errorData.getCode() == 401) {
                Toast.makeText(getContext(), "UnAuthorize", Toast.LENGTH_LONG).show();
            } else if (errorData.getCode() == 403) {
                Toast.makeText(getContext(), "Invalid User", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), errorData.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onRequestSuccess(AuthorInfoResultWrapper wrapper) {
            progressDialog.dismiss();
            dismiss();
            // Reports a successful login to the caller after both this dialog and the progress
            // dialog are dismissed.
            loginCallback.onLoginResult(AppVendor.Melnevex, true);
        }
    };
    private LoginListener loginCallback;
    private Activity activity;

    /**
     * Stores the activity, fragment manager and listener, picks a layout by platform level and
     * binds the views; the spiceManager is created here but only started in onStart.
     */
    public RegisterDialog(Activity context, LoginListener _listener, androidx.fragment.app.FragmentManager _fragmentManager) {
        super(context, ResourceIds.StyleIds.register_dialog_theme);

        calendar = Calendar.getInstance();
        spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        activity = context;
        fragmentManager = _fragmentManager;
        getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        loginCallback = _listener;

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Makes the window resize when the soft keyboard opens; any exception from this call is
        // swallowed.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception ignored) {

        }
        // Releases above ICE_CREAM_SANDWICH (API 14) get the regular layout; older ones get the
        // legacy layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setContentView(ResourceIds.LayoutIds.dialog_register);
        } else {
            setContentView(ResourceIds.LayoutIds.dialog_register_legacy);
        }

        // Applied after setContentView so the dialog fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bindViews();
    }

    /**
     * Requests the user info for the access token held in the wrapper and delivers it to
     * resultListener; UserInfoListener calls this once the profile is loaded.
     */
    final void executeRequest(
            final AuthorInfoResultWrapper wrapper,
            final ResourceRequest data,
            final ResultCallback<UserInfoRequest> resultListener) {
        SpringAndroidSpiceRequest request = UserSessionManager
                .getInstance()
                .getUserClient()
                .getAuthApi2()
                .getUserInfo(wrapper.getData().getAccessToken());
        spiceManager.loadWithoutCache(request, resultListener);
    }

    /**
     * Logs in with a username and password through AppContext's login task. On success it switches
     * StorageHelper to offline mode, builds the API request for the user and reports success to
     * the login callback. Otherwise it shows the server message, with the exact text "Invalid
     * Username or Password" swapped for the localized string.
     */
    private void login(String username, String pass) {
        loginCall = AppContext.getInstance().createLoginTask(username, pass);
        final String finalUsername = username;
        loginCall.setListener(new RequestCallback<AuthenUserInfo>() {
            @Override
            public void onResult(LoadResult<AuthenUserInfo> result) {
                if (result.isSuccess()) {
                    if (result.getData().IsSuccess()) {
                        // success
                        StorageHelper.setOfflineMode(true);
                        result.getData().isUserTest();
                        String username = finalUsername;
                        AppContext.getInstance().createApiRequest(username, result.getData().isUserTest());
                        loginCallback.onLoginResult(AppVendor.Melnevex, true);

                    } else {

                        if (result.getData().getMessage().equals("Invalid Username or Password")) {
                            String error = getContext().getString(ResourceIds.StringIds.invalid_username_or_password);
                            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    // A failed load may still carry a response body; without one, the load
                    // result's own message is shown.
                    if (result.getData() != null) {
                        if (result.getData().getMessage().equals("Invalid Username or Password")) {
                            String error = getContext().getString(ResourceIds.StringIds.invalid_username_or_password);
                            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            // Cancellation produces no toast and no callback.
            @Override
            public void onCancelled() {

            }
        });
        loginCall.start(getContext());
    }


    /**
     * Looks up every input by id, routes the two buttons, the birth-date button and both legal
     * links to clickListener, and masks both password fields. The constructor calls it after
     * setContentView so the views exist.
     */
    private void bindViews() {
        firstNameField = (EditText) findViewById(ResourceIds.ViewIds.first_name_field);
        lastNameField = (EditText) findViewById(ResourceIds.ViewIds.last_name_field);
        phoneField = (EditText) findViewById(ResourceIds.ViewIds.phone_field);
        postalCodeField = (EditText) findViewById(ResourceIds.ViewIds.postal_code_field);
        emailField = (EditText) findViewById(ResourceIds.ViewIds.email_field);
        passwordField = (EditText) findViewById(ResourceIds.ViewIds.password_field);
        confirmPasswordField = (EditText) findViewById(ResourceIds.ViewIds.confirm_password_field);
        genderGroup = (RadioGroup) findViewById(ResourceIds.ViewIds.gender_group);
        birthDateButton = (TextView) findViewById(ResourceIds.ViewIds.birth_date_button);
        birthDateText = (TextView) findViewById(ResourceIds.ViewIds.birth_date_text);

        termsCheckBox = (CheckBox) findViewById(ResourceIds.ViewIds.terms_checkbox);
        termsLinkView = (TextView) findViewById(ResourceIds.ViewIds.terms_link);
        privacyLinkView = (TextView) findViewById(ResourceIds.ViewIds.privacy_link);

        Button cancelButton = (Button) findViewById(ResourceIds.ViewIds.cancel_button);
        Button okButton = (Button) findViewById(ResourceIds.ViewIds.register_button);

        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        birthDateButton.setOnClickListener(clickListener);
        termsLinkView.setOnClickListener(clickListener);
        privacyLinkView.setOnClickListener(clickListener);

        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

    }

    /**
     * Accepts 1 to 20 characters; callers trim first, so "  " fails and " Ann " counts as 3.
     */
    public static boolean isValidName(String name) {
        //you can add more rules here
        return !TextUtils.isEmpty(name) && name.length() >= 1 && name.length() <= 20;
    }

    /**
     * Accepts 4 to 20 characters with no space: "abc" fails, "abcd" passes and "ab cd" fails.
     */
    public static boolean isValidPassword(String password) {
        //you can add more rules here
        return !TextUtils.isEmpty(password) && password.length() >= 4 && password.length() <= 20 &&
                !(password.contains(" "));
    }

    /**
     * True for any non-null, non-empty string; validateEmail uses it as its final check.
     */
    public static boolean isNotEmpty(String email) {
        //you can add more rules here
        return !TextUtils.isEmpty(email);
    }


    /**
     * Screen name sent with the analytics screen view.
     */
    private String screenName() {
        return "register";
    }

    /**
     * sendRegistration reads the instance fields set here rather than the views, so this copy must
     * come first.
     */
    private void submitRegistration() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();

        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither
        // branch.
        int selectedId = genderGroup.getCheckedRadioButtonId();
        if (selectedId == ResourceIds.ViewIds.male_radio) {
            // male
            gender = "male";
        } else if (selectedId == ResourceIds.ViewIds.female_radio) {
            // female
            gender = "female";
        }


        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;


        sendRegistration();
    }


    /**
     * Returns after a toast when there is no network. Otherwise it sends the sign-up request with
     * the captured values; on success it registers the identity using the session's current token,
     * then starts requestAuthToken with the returned user id and the captured password.
     */
    private void sendRegistration() {

        if (!AppUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "No network connection please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        // This local progress dialog is separate from the progressDialog field that the login
        // chain uses later; every outcome of both requests below dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(getContext(), "Register.", "Loading please wait...");


        UserSession melnevexUserSession = UserSessionManager.getInstance().getUserSession();
        ApiServices melnevexState = (ApiServices) melnevexUserSession.getState();

        SpringAndroidSpiceRequest request = melnevexState.getAuthApi()
                .signUp(email,
                        password,
                        firstName,
                        lastName,
                        StorageHelper.folderName,
                        StorageHelper.fallbackPath,
                        gender,
                        birthDate);

        spiceManager.loadWithoutCache(request, new ResultCallback<ApiStatusResponse>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                dialog.dismiss();
                // Codes 400 and 409 get specific messages about the email address; other codes
                // show a generic error.
                if (errorData.getCode() == 400) {
                    Toast.makeText(getContext(), "The email address is not valid syntax. Please try again", Toast.LENGTH_SHORT).show();
                } else if (errorData.getCode() == 409) {
                    Toast.makeText(getContext(), "The email address that you have entered is already registered. Please use another email address", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onRequestSuccess(ApiStatusResponse response) {
                // Token of the session's current account, used to authorize the identity
                // registration.
                AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();


                RegisterRequest registerRequest = new RegisterRequest();
                registerRequest.setCountryCode("MY");
                registerRequest.setAppCode(AppConfig.getInstance()
                        .getDataFileName());
                registerRequest.setPassword(passwordField.getText().toString());
                registerRequest.setEmail(email);
                // Joins the captured names with one space, so "Ann" and "Lee" give "Ann Lee".
                registerRequest.setFullName(firstName + " " + lastName);
                registerRequest.setContactNo(postalCodeField.getText().toString());
                registerRequest.setIdentityCardNo(phoneField.getText().toString());

                SpringAndroidSpiceRequest identityRequest = UserSessionManager
                        .getInstance()
                        .getUserClient()
                        .getNotificationApi().registerRequest(registerRequest, authorizeInfo);

                spiceManager.loadWithoutCache(identityRequest, new ResultCallback<UserIdentityResponse>() {
                    @Override
                    public void onRequestFailure(ErrorData errorData) {
                        Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void onRequestSuccess(UserIdentityResponse result) {
                        dialog.dismiss();
                        // The caller gets the new user id as a string before the login chain
                        // starts with that same id.
                        RegisterDialog.this.loginCallback.onCredentialsSubmit(String.valueOf(result.getData().getUserId()), "Melnevex");
                        requestAuthToken(String.valueOf(result.getData().getUserId()), RegisterDialog.this.password);
                    }
                });


            }
        });

    }

    /**
     * A register tap needs the terms box checked; otherwise only the notice is shown. With the box
     * checked, the four checks use short-circuit &&, so only the first failing field gets its
     * error and focus, and validateAll then repeats the checks in the same order.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.ViewIds.register_button) {
                if (termsCheckBox.isChecked()) {
                    if ((validateEmail() && validatePassword() &&
                            validatePasswordMatch() &&
                            validateFirstName())
                            ) {
                        submitRegistration();
                    } else {
                        validateAll();
                    }
                } else {
                    showNotice();
                }
            } else if (v.getId() == ResourceIds.ViewIds.cancel_button) {
                dismiss();
            } else if (v.getId() == ResourceIds.ViewIds.terms_and_conditions_button) {
                showTermsAndConditions();
                dismiss();
            } else if (v.getId() == ResourceIds.ViewIds.birth_date_button) {
                showDatePicker();
            } else if (v.getId() == ResourceIds.ViewIds.terms_link || v.getId() == ResourceIds.ViewIds.privacy_link) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri
                        .parse("http://www.publisher.example/en/legal_notices.html"));
                getContext().startActivity(i);
            }


        }
    };

    /**
     * Forces the keyboard visible only when the view actually took focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Sends the screen view, starts the request runner and turns off the app's login prompt;
     * onStop reverses the last two.
     */
    @Override
    protected void onStart() {
        super.onStart();
        trackScreen();
        spiceManager.start(getContext());
        AppContext.getInstance().setLoginPromptEnabled(false);
    }

    @Override
    protected void onStop() {
        // Turns the login prompt back on before stopping requests, then lets Dialog finish
        // stopping.
        AppContext.getInstance().setLoginPromptEnabled(true);
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Loads licenses for the new account with this dialog's request runner; LoginResultListener
     * calls it after success is reported.
     */
    final void linkAccount(AuthorizeInfo account) {
        LicenseLoader loader = LicenseLoader.create().configure(account, spiceManager);
        loader.load(getContext());
    }

    /**
     * Stores the whole current account as JSON in shared preferences, not just an id;
     * LoginResultListener calls it after the token and profile are set, so the saved JSON includes
     * them.
     */
    final void saveUserId() {

        String token = UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
        SharedPreferenceUtils.saveObToken(AppConfig.getInstance().getContext(), token);
    }

    /**
     * Sends one analytics screen view named "register" each time the dialog starts; the app
     * context must be an AnalyticsApplication, or the cast throws ClassCastException.
     */
    private void trackScreen() {
        // Get tracker.
        Tracker tracker = ((AnalyticsApplication) AppConfig.getInstance()
                .getContext()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        // Set screen name.
        tracker.setScreenName(screenName());

        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Small notice asking the user to accept the terms; the custom animation is skipped on tablets
     * and the window wraps its content.
     */
    private void showNotice() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!FragmentTabs.isTablet(getContext())) {
            dialog.getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.notice_dialog_animation;
        }

        dialog.setContentView(ResourceIds.LayoutIds.dialog_accept_terms_notice);

        // Copies the current attributes so that only width and height change when they are set
        // back below.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        Button okButton = (Button) dialog.findViewById(ResourceIds.ViewIds.notice_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.getWindow().setAttributes(wmlp);

        dialog.show();
    }

    /**
     * Opens the date picker; the chosen date goes into the shared calendar and is shown and stored
     * as yyyy-MM-dd.
     */
    private void showDatePicker() {

        Calendar today = Calendar.getInstance();

        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH);
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        DatePickerFragmentDialog picker = DatePickerFragmentDialog
                .newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerFragmentDialog dialog, int year, int monthOfYear,
                                  int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        // monthOfYear is zero-based like Calendar.MONTH, so year 1990, month 0 and
                        // day 5 format as "1990-01-05".
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String myFormat = "yyyy-MM-dd";
                        // Locale.US keeps the digits ASCII whatever the device locale is.
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                        birthDateText.setText(sdf.format(calendar.getTime()));
                        birthDate = birthDateText.getText().toString();

                    }
                });
        picker.show(fragmentManager, "");
    }


    /**
     * Shows the shared progressDialog and sends the authorize request with the new user id and
     * password; RegisterResponseListener handles the reply. A touch outside closes the progress
     * dialog but leaves the request running.
     */
    private void requestAuthToken(final String userId, String password) {
        progressDialog = ProgressDialog.show(getContext(), "Loading", "Please Wait");
        progressDialog.setCanceledOnTouchOutside(true);

        UserSession melnevexUserSession = UserSessionManager.getInstance().getUserSession();
        ApiServices melnevexState = (ApiServices) melnevexUserSession.getState();


        SpringAndroidSpiceRequest request = melnevexState
                .getAuthApi()
                .authorize(userId, password, StorageHelper.fallbackPath, AppUtils.getDeviceName(), AppConfig.getInstance()
                        .getDataFileName());

        spiceManager.loadWithoutCache(request, new RegisterResponseListener(this, melnevexUserSession, userId));
    }


    private boolean validateEmail() {

        String email = emailField.getText().toString();
        boolean valid = false;
        for (int index = 0; index < email.length(); index++) {
            String character = "" + email.charAt(index);
            if (!email.contains("@")) {

                emailField.setError(getContext().getResources().getString(ResourceIds.StringIds.error_email));
                focusView(emailField);
                return false;
            } else if (character.equals("-") || character.equals("_") || Character
                    .isLetterOrDigit(email.charAt(index)) || character.equals("@") ||
                    character.equals(".")) {
                emailField.setError(null);
                valid = true;
                try {
                    if (Character.isLetterOrDigit(email.charAt(0)) == false ||
                            Character.isLetterOrDigit(email.charAt(email.indexOf("@") - 1)) == false ||
                            Character.isLetterOrDigit(email.charAt(email.indexOf(".") + 1)) == false ||
                            Character.isLetterOrDigit(email.charAt(email.indexOf(".") - 1)) == false ||
                            email.contains(" ") || Character.isLetterOrDigit(email.charAt(email.length() - 1)) == false) {
                        emailField.setError(getContext().getResources().getString(ResourceIds.StringIds.error_email));
                        focusView(emailField);
                        return false;

                    }
                } catch (Exception e) {
                    emailField.setError(getContext().getResources().getString(ResourceIds.StringIds.error_email));
                    focusView(emailField);
                    return false;
                }
            } else {
                emailField.setError(getContext().getResources().getString(ResourceIds.StringIds.error_email));
                focusView(emailField);
                return false;
            }
        }

        // An empty string skips the loop with valid still false; this check gives it the error
        // message as well.
        if (!isNotEmpty(email)) {
            emailField.setError(getContext().getResources().getString(ResourceIds.StringIds.error_email));
            focusView(emailField);
            return false;
        }

        return valid;
    }


    /**
     * Trims before checking, so a name of only spaces is rejected; a valid name clears any earlier
     * error.
     */
    private boolean validateFirstName() {
        if (!isValidName(firstNameField.getText().toString().trim())) {
            firstNameField.setError((getContext().getResources().getString(ResourceIds.StringIds.error_first_name)));
            focusView(firstNameField);
            return false;
        } else {
            firstNameField.setError(null);
            return true;
        }
    }


    private boolean validateLastName() {
        if (!isValidName(lastNameField.getText().toString().trim())) {
            lastNameField.setError((getContext().getResources().getString(ResourceIds.StringIds.error_last_name)));
            focusView(lastNameField);
            return false;
        } else {
            lastNameField.setError(null);
            return true;
        }
    }

    /**
     * Compares the raw texts exactly, without trimming; two empty fields count as a match, and
     * validatePassword rejects that case separately.
     */
    private boolean validatePasswordMatch() {
        String typedPassword = confirmPasswordField.getText().toString();
        if (!passwordField.getText().toString().equals(typedPassword)) {
            confirmPasswordField.setError((getContext().getResources().getString(ResourceIds.StringIds.error_password_mismatch)));
            focusView(confirmPasswordField);
            return false;
        } else {
            confirmPasswordField.setError(null);
            return true;
        }
    }

    /**
     * Checks the raw, untrimmed text, so a leading or trailing space fails the no-space rule.
     */
    private boolean validatePassword() {
        if (!isValidPassword(passwordField.getText().toString())) {
            passwordField.setError((getContext().getResources().getString(ResourceIds.StringIds.error_password)));
            focusView(passwordField);
            return false;
        }
        return true;
    }


    /**
     * Repeats the register-click checks in the same order and stops at the first failure.
     */
    private void validateAll() {

        if (!validateEmail()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }

        if (!validatePasswordMatch()) {
            return;
        }

        if (!validateFirstName()) {
            return;
        }

    }

    /**
     * Shows the terms text from a raw resource, decoded with the platform default charset; if
     * reading throws, the stack trace is printed and an empty text is shown.
     */
    void showTermsAndConditions() {
        termsDialog = new Dialog(getContext());
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        termsDialog.setContentView(ResourceIds.LayoutIds.dialog_terms);


        InputStream inputStream = getContext().getResources().openRawResource(ResourceIds.RawIds.terms_and_conditions);
        byte[] b = null;
        try {
            b = ShareAndFileUtils.readAllBytes(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = "";
        if (b != null) {
            result = new String(b);
        }

        TextView terms = (TextView) termsDialog.findViewById(ResourceIds.ViewIds.terms_text);

        terms.setText(result);

        Button okButton = (Button) termsDialog.findViewById(ResourceIds.ViewIds.terms_close_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialog.dismiss();
            }
        });


        termsDialog.show();
    }


}
