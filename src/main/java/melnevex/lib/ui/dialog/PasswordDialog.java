/*
 * Shows a numeric password prompt in one of four modes taken from its arguments: set, change,
 * disable or verify. The OK button checks the entered text for the current mode, comparing it with
 * the number stored by AppPreferences where needed, and reports success to a
 * PasswordDialogListener. A failure shakes the OK button and shows a toast. The dialog cannot be
 * cancelled and never dismisses itself on success, so the listener decides when it closes. The
 * soft keyboard is forced open after the activity is created and hidden again in dismiss.
 */
package melnevex.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.storage.AppPreferences;

@SuppressWarnings("deprecation")
public class PasswordDialog extends DialogFragment {

    /**
     * onConfirm fires only in set and change modes, with the new password as an int.
     * onDisablePassword fires in disable and verify modes once the entered password matches.
     * onCancel fires from the Cancel button in any mode.
     */
    public interface PasswordDialogListener {

        void onConfirm(DialogFragment dialog, int password, int mode);

        void onCancel(DialogFragment dialog, int mode);

        void onDisablePassword(DialogFragment dialog, int mode);
    }

    public static final String TAG = "PARENTAL_CONTROL_PASSWORD_DIALOG_FRAGMENT_TAG";

    /**
     * Modes are only compared for equality. Any value other than set or change takes the final
     * else branch on OK, as disable and verify do.
     */
    public static final int MODE_SET_PASSWORD = 8;
    public static final int MODE_CHANGE_PASSWORD = 88;
    public static final int MODE_DISABLE_PASSWORD = 888;
    public static final int MODE_VERIFY_PASSWORD = 8888;

    private View rootView;
    private int mode;
    private boolean isTablet;
    private Context context;
    private TextView titleText;
    private TextView cancelButton;
    private TextView okButton;
    private EditText passwordEditText;
    private EditText confirmEditText;
    private TextView confirmLabel;
    private PasswordDialogListener listener;
    private PasswordDialog parentDialog;
    private Typeface typeface;

    /**
     * Plays the Tada animation on OK for 500 ms and shows a short toast; the dialog stays open.
     */
    private void showErrorMessage(final String message) {
        YoYo.with(Techniques.Tada).duration(500L).playOn(okButton);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The comparison is numeric, so "0042" and "42" both match a stored 42. Text that is not a
     * valid int, including numbers beyond int range, never matches.
     */
    private boolean matchesStoredPassword(final String password) {
        try {
            return Integer.parseInt(password) == AppPreferences.getParentalPassword(context);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void initUi() {
        bindViews();
        configureButtons();
    }

    private void configureButtons() {
        // Only set and change modes use the second field. In change mode the first field holds the
        // old password and the second the new one.
        if (mode == MODE_DISABLE_PASSWORD || mode == MODE_VERIFY_PASSWORD) {
            hideConfirmFields();
        }
        if (mode == MODE_CHANGE_PASSWORD) {
            titleText.setText(getString(AppResources.StringIds.titleChangePassword));
            confirmLabel.setText(getString(AppResources.StringIds.labelNewPassword));
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onCancel(PasswordDialog.this, mode);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mode == MODE_SET_PASSWORD) {
                    final String password = passwordEditText.getText().toString();
                    final String confirmPassword = confirmEditText.getText().toString();
                    // Four digits is the minimum here, while change mode requires exactly four.
                    if (password.length() < 4) {
                        showErrorMessage(getString(AppResources.StringIds.errorPasswordLength));
                    } else if (password.isEmpty() || !password.equals(confirmPassword)) {
                        showErrorMessage(getString(AppResources.StringIds.errorPasswordInvalid));
                    } else if (listener != null) {
                        // The two fields are equal here. Non-numeric text such as "12ab", or a
                        // number too large for an int, fails to parse and shows the length
                        // message.
                        final int value;
                        try {
                            value = Integer.parseInt(confirmPassword);
                        } catch (NumberFormatException e) {
                            showErrorMessage(getString(AppResources.StringIds.errorPasswordLength));
                            return;
                        }
                        listener.onConfirm(PasswordDialog.this, value, mode);
                    }
                } else if (mode == MODE_CHANGE_PASSWORD) {
                    final String password = passwordEditText.getText().toString();
                    final String confirmPassword = confirmEditText.getText().toString();

                    // The old password must match the stored one, and the new one must be exactly
                    // four characters; "0042" is accepted and passed on as 42.
                    if (password.isEmpty() || !matchesStoredPassword(password)) {
                        showErrorMessage(getString(AppResources.StringIds.errorOldPasswordIncorrect));
                    } else if (confirmPassword.isEmpty() || confirmPassword.length() != 4) {
                        showErrorMessage(getString(AppResources.StringIds.errorPasswordLength));
                    } else {
                        if (listener != null) {
                            listener.onConfirm(PasswordDialog.this, Integer.parseInt(confirmPassword), mode);
                        }
                    }
                } else {
                    // Disable and verify modes share this branch and differ only in the mode
                    // handed to onDisablePassword.
                    final String password = passwordEditText.getText().toString();
                    if (password.isEmpty() || !matchesStoredPassword(password)) {
                        showErrorMessage(getString(AppResources.StringIds.errorPasswordInvalid));
                    } else {
                        if (listener != null) {
                            listener.onDisablePassword(PasswordDialog.this, mode);
                        }
                    }
                }
            }
        });
    }

    private void bindViews() {
        titleText = (TextView) rootView.findViewById(AppResources.ViewIds.textPasswordTitle);
        passwordEditText = (EditText) rootView.findViewById(AppResources.ViewIds.editPassword);
        confirmLabel = (TextView) rootView.findViewById(AppResources.ViewIds.textConfirmPassword);
        confirmEditText = (EditText) rootView.findViewById(AppResources.ViewIds.editConfirmPassword);
        cancelButton = (TextView) rootView.findViewById(AppResources.ViewIds.buttonCancel);
        okButton = (TextView) rootView.findViewById(AppResources.ViewIds.buttonOk);
        okButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
    }

    private void hideConfirmFields() {
        confirmLabel.setVisibility(View.GONE);
        confirmEditText.setVisibility(View.GONE);
    }

    /**
     * onCreate reads both values back from these arguments, so instances are expected to come from
     * here.
     */
    public static PasswordDialog newInstance(final boolean isTablet, final int mode) {
        Bundle args = new Bundle();
        PasswordDialog fragment = new PasswordDialog();
        args.putBoolean("IS_TABLET", isTablet);
        args.putInt("MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(final PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        super.dismiss();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting defers the focus request and the forced keyboard to a later message on this
        // thread's looper, after the current lifecycle work has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                rootView.requestFocus();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        isTablet = getArguments().getBoolean("IS_TABLET");
        mode = getArguments().getInt("MODE");
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        // Back presses and outside touches cannot close the dialog, so Cancel and the listener are
        // the only ways out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The title feature must be requested before DialogFragment sets this view as the dialog's
        // content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (!isTablet) {
            getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // A transparent window background lets the inflated layout provide the visible shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(AppResources.LayoutIds.dialogParentalPassword, null);
        initUi();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Final size: on tablets the width is 500 passed through DisplayUtils.toPixels, on
            // phones it is full width, and the height always wraps the content.
            final int width = isTablet ? DisplayUtils.toPixels(500, context) : LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        }
    }
}
