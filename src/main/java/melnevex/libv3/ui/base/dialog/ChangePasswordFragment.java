/*
 * Shows a form for changing the signed-in user's password, checks the three fields on the device
 * and then sends the change to the server. onCreateView inflates the layout, onStart looks up the
 * views and wires both buttons to one listener, and the submit button runs validateAndSubmit,
 * which calls changePassword only when every check passes. changePassword shows a loading dialog,
 * builds the request from the current session's user id and the app code, and hands it to the
 * request service given in the constructor. Its callbacks dismiss the dialog and report by toast.
 * A successful change, like the close button, pops the fragment's back stack entry and hides the
 * keyboard.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.utilities.ResourceUtils;

public class ChangePasswordFragment extends Fragment {
    private ProfileDetailInfo userService;
    /**
     * Runs the change request through loadWithoutCache; the creator supplies it through the
     * constructor.
     */
    private JsonErrorSpiceRequest passwordService;
    private View rootView;
    private ImageView closeButton;
    private TextView submitButton;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private String logTag = " UserProfileSettingPasswordFragment :";
    /**
     * A new dialog is created for each request in changePassword and dismissed in both callbacks.
     */
    private AutoDismissDialog loadingDialog;


    /**
     * Each message is passed through Html.fromHtml so the inline error set on an input shows in
     * red; the required message is shared by all three fields.
     */
    private String requiredErrorHtml = "<font color='red'>This field is required</font>";
    private String mismatchErrorHtml = "<font color='red'>New password don't match. Please try again</font>";

    /**
     * Tells the two buttons apart by comparing the clicked view's id with the ids of the bound
     * views, so bindViews must run before any click; onStart calls it before attaching this
     * listener.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private  View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == closeButton.getId()) {
                closeFragment();
            } else if (id == submitButton.getId()) {
                validateAndSubmit();
            }
        }
    };

    public ChangePasswordFragment(JsonErrorSpiceRequest passwordService) {
        this.passwordService = passwordService;
    }

    /**
     * Pops everything above the profile dialog entry along with that entry, then hides the soft
     * keyboard. Both the close button and a successful change use it.
     */
    private void closeFragment() {
        // 1 pops the tagged entry inclusively
        getFragmentManager().popBackStack("USER_PROFILE_DIALOG_FRAGMENT_TAG", 1);
        hideKeyboard();

    }

    private void changePassword(String oldPassword, String newPassword) {

        loadingDialog = new AutoDismissDialog(getActivity());
        loadingDialog.show(false, ResourceUtils.getString(getActivity(), StringIds.loadingMessage));

        // The user id comes from the token of the current session's account, so a session must
        // exist when submit is pressed. The old and new passwords are sent as typed, without
        // trimming.
        SpringAndroidSpiceRequest request = UserSessionManager.getInstance()
                .getUserClient()
                .getAuthApi()
                .changePassword(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), AppContext.getInstance().getAppCode(), oldPassword, newPassword);
        passwordService.loadWithoutCache(request, new ResultCallback<SuccessResponse>() {

            @Override
            public void onRequestFailure(ErrorData error) {
                // The dialog is dismissed first in both callbacks so it closes whatever the
                // outcome; a null error closes it without any toast.
                loadingDialog.dismissDialog();
                if (error != null) {
                    // Prefers the server's message and falls back to the error's string form when
                    // there is none.
                    if (error.getMessage() != null) {
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onRequestSuccess(SuccessResponse successResponse) {
                loadingDialog.dismissDialog();
                // The request can succeed while its data reports a failure. Only isSuccess true
                // closes the form; otherwise the form stays open with its input for another try.
                if (successResponse.getData().isSuccess()) {
                    Toast.makeText(getActivity(), "Successfully change password.", Toast.LENGTH_LONG).show();
                    closeFragment();
                } else {
                    Toast.makeText(getActivity(), "Fail to change password. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uses the window token of the fragment's view, so the view must still exist when this is
     * called.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void bindViews() {
        closeButton = (ImageView) rootView.findViewById(ViewIds.passwordCloseButton);
        submitButton = (TextView) rootView.findViewById(ViewIds.passwordSubmitButton);
        oldPasswordInput = (EditText) rootView.findViewById(ViewIds.oldPasswordInput);
        newPasswordInput = (EditText) rootView.findViewById(ViewIds.newPasswordInput);
        confirmPasswordInput = (EditText) rootView.findViewById(ViewIds.confirmPasswordInput);
        userService = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only on the first call and kept in rootView, so later calls
        // return the same view instance along with whatever was typed into it.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.changePassword, container, false);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are looked up and listeners attached on every start. This can repeat because
        // rootView is the same instance each time.
        bindViews();
        setClickListeners();
    }

    /**
     * The checks run in a fixed order: old, new and confirm are checked for empty, then new and
     * confirm must match. Each failure overwrites focusView, so focus lands on the last field that
     * failed. Example: old empty, new "a", confirm "b" puts the required error on old and the
     * mismatch error on new and confirm, and focus goes to confirm.
     */
    public void validateAndSubmit() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        boolean isCancel = false;
        View focusView = null;

        // Clears errors left from a previous attempt so only this attempt's failures show.
        oldPasswordInput.setError(null);
        newPasswordInput.setError(null);
        confirmPasswordInput.setError(null);

        if (TextUtils.isEmpty(oldPassword)) {
            oldPasswordInput.setError(Html.fromHtml(requiredErrorHtml));
            focusView = oldPasswordInput;
            isCancel = true;
        }

        if (TextUtils.isEmpty(newPassword)) {
            newPasswordInput.setError(Html.fromHtml(requiredErrorHtml));
            focusView = newPasswordInput;
            isCancel = true;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordInput.setError(Html.fromHtml(requiredErrorHtml));
            focusView = confirmPasswordInput;
            isCancel = true;
        }

        // The match check also runs when fields are empty. So new empty with confirm "x" replaces
        // the required error on new with the mismatch text.
        if (!confirmPassword.equals(newPassword)) {
            confirmPasswordInput.setError(Html.fromHtml(mismatchErrorHtml));
            newPasswordInput.setError(Html.fromHtml(mismatchErrorHtml));
            focusView = confirmPasswordInput;
            isCancel = true;
        }

        // focusView is non-null here because every branch that sets isCancel also sets it.
        if (isCancel) {
            focusView.requestFocus();
        } else {
            changePassword(oldPassword, newPassword);
        }
    }
}
