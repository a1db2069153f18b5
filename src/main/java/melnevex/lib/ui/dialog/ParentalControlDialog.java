/*
 * Shows a parental control screen where the user picks an age group and sets, changes or removes a
 * numeric password, all stored through AppPreferences. A stored password of 0 means that no
 * password exists. When the view is built, the checkboxes take the stored on/off flag and the
 * buttons take whether a password exists. Each password action opens a PasswordDialog, and its
 * callbacks write the preferences and refresh the buttons. Whenever a password is stored, onResume
 * asks for it and passes the result to the subclass through onPasswordChecked. onDismiss publishes
 * an analytics event if the on/off state changed since onCreate.
 */
package melnevex.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;

/**
 * Subclasses supply onPasswordChecked, which receives the result of the verification that onResume
 * starts.
 */
@SuppressWarnings("deprecation")
public abstract class ParentalControlDialog extends BaseAnalyticsFragment {

    /**
     * Receives true once the entered password matched the stored one, and false when a password
     * dialog was cancelled while this listener was registered.
     */
    public interface PasswordResultListener {
        void onPasswordResult(boolean result);
    }

    public static final String TAG = "PARENTAL_CONTROL_DIALOG_FRAGMENT_TAG";
    private final int initialCode = 0;
    private View rootView;
    private Context context;
    private boolean isTablet;
    /**
     * -1 marks that no header colour was chosen, so the layout's own background is kept.
     */
    private int headerColor = -1;
    private Button setPasswordButton;
    private Button changePasswordButton;
    private Button disablePasswordButton;
    private CheckBox under17Box;
    private CheckBox age17PlusBox;
    private final boolean showHeader;
    /**
     * Holds whether parental control was on at onCreate, not whether a password exists; onDismiss
     * compares the current state with it.
     */
    private boolean initialPasswordSet = false;
    /**
     * Set by verifyPassword and never cleared, so it stays registered for every later password
     * dialog this fragment opens.
     */
    private PasswordResultListener resultListener;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Any view other than the three password buttons falls back to verify mode; dialogs
            // opened here are always inline, with verify set to false.
            int mode = PasswordDialog.MODE_VERIFY_PASSWORD;
            if (view.getId() == setPasswordButton.getId()) {
                mode = PasswordDialog.MODE_SET_PASSWORD;
            } else if (view.getId() == changePasswordButton.getId()) {
                mode = PasswordDialog.MODE_CHANGE_PASSWORD;
            } else if (view.getId() == disablePasswordButton.getId()) {
                mode = PasswordDialog.MODE_DISABLE_PASSWORD;
            }
            showPasswordDialog(mode, false);
        }
    };

    public ParentalControlDialog(Context context, boolean isTablet, boolean showHeader) {
        this.context = context;
        this.isTablet = isTablet;
        this.showHeader = showHeader;
    }

    private void initViews() {
        bindViews();
        setupListeners();
        if (AppPreferences.getParentalPassword(context) == 0) { // Do not have parental control password yet
            showNoPasswordState();
        } else {
            showPasswordSetState();
        }
    }

    private void bindViews() {
        under17Box = (CheckBox) rootView.findViewById(AppResources.ViewIds.checkboxUnder17);
        age17PlusBox = (CheckBox) rootView.findViewById(AppResources.ViewIds.checkboxAge17Plus);
        setPasswordButton = (Button) rootView.findViewById(AppResources.ViewIds.buttonSetPassword);
        changePasswordButton = (Button) rootView.findViewById(AppResources.ViewIds.buttonChangePassword);
        disablePasswordButton = (Button) rootView.findViewById(AppResources.ViewIds.buttonDisablePassword);
        TextView headerTextView = (TextView) rootView.findViewById(AppResources.ViewIds.textHeader);
        if (showHeader) {
            if (headerColor != -1) {
                headerTextView.setBackgroundColor(headerColor);
            }
            headerTextView.setVisibility(View.VISIBLE);
        } else {
            headerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The two checkboxes behave as one exclusive choice through selectUnder17 and selectAge17Plus,
     * and the starting tick mirrors the stored on/off flag.
     */
    private void setupListeners() {
        if (AppPreferences.isParentalControlOn(context)) {
            selectUnder17();
        } else {
            selectAge17Plus();
        }
        under17Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Turning control on needs no password, so the flag is saved straight away.
                selectUnder17();
                AppPreferences.setParentalControl(context, true);

                ((AnalyticsApplication) AppConfig.getInstance().getContext())
                        .trackEventNoValue("parental-control", "set-parental", "Under 17", getActivity());
            }
        });

        age17PlusBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The box is ticked before any check. If a password is stored and control is on,
                // clearing the flag waits for a correct password in onDisablePassword; otherwise
                // the flag is cleared at once.
                selectAge17Plus();
                if (AppPreferences.getParentalPassword(context) != 0 && AppPreferences.isParentalControlOn(context)) {
                    showPasswordDialog(PasswordDialog.MODE_VERIFY_PASSWORD, false);
                } else {
                    AppPreferences.setParentalControl(context, false);
                }

                ((AnalyticsApplication) AppConfig.getInstance().getContext())
                        .trackEventNoValue("parental-control", "set-parental", "Age 17+", getActivity());
            }
        });

        setPasswordButton.setOnClickListener(buttonClickListener);
        changePasswordButton.setOnClickListener(buttonClickListener);
        disablePasswordButton.setOnClickListener(buttonClickListener);
    }

    private void showPasswordSetState() {
        setPasswordButton.setVisibility(View.GONE);
        changePasswordButton.setVisibility(View.VISIBLE);
        disablePasswordButton.setVisibility(View.VISIBLE);
    }

    private void showNoPasswordState() {
        setPasswordButton.setVisibility(View.VISIBLE);
        changePasswordButton.setVisibility(View.GONE);
        disablePasswordButton.setVisibility(View.GONE);
    }

    private void selectAge17Plus() {
        under17Box.setChecked(false);
        age17PlusBox.setChecked(true);
    }

    private void selectUnder17() {
        under17Box.setChecked(true);
        age17PlusBox.setChecked(false);
    }

    /**
     * Only tablets are resized, and only once a dialog exists. Width is 98% and height 90% of the
     * DisplayUtils screen size, each passed through DisplayUtils.toPixels; a width of 1000 gives
     * 980 before conversion. The lifecycle callbacks below call this again so the size is
     * reapplied after rotation.
     */
    private void resizeDialog() {
        if (isTablet && getDialog() != null) {
            int width = DisplayUtils.toPixels((int) (DisplayUtils.getScreenWidth(getActivity()) * 0.98f), getActivity());
            int height = DisplayUtils.toPixels((int) (DisplayUtils.getScreenHeight(getActivity()) * 0.9f), getActivity());
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * verify is true only when called from verifyPassword. It decides whether results go to
     * resultListener or act directly on the preferences and checkboxes. PasswordDialog never
     * closes itself, so the callbacks below dismiss it.
     */
    private void showPasswordDialog(final int mode, final boolean verify) {
        final PasswordDialog passwordDialog = PasswordDialog.newInstance(isTablet, mode);
        passwordDialog.setListener(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onConfirm(final DialogFragment dialog, final int password, final int mode) {
                // PasswordDialog calls onConfirm only in set and change modes, passing the new
                // password already parsed to an int.
                switch (mode) {
                    case PasswordDialog.MODE_SET_PASSWORD:
                        ((AnalyticsApplication) AppConfig.getInstance().getContext())
                                .trackEventNoValue("parental-control", "set-password", "true", getActivity());

                        dialog.dismiss();
                        // Saving a password leaves the on/off flag as the checkboxes set it.
                        AppPreferences.setParentalPassword(context, password);
                        showPasswordSetState();
                        break;
                    case PasswordDialog.MODE_CHANGE_PASSWORD:
                        ((AnalyticsApplication) AppConfig.getInstance().getContext())
                                .trackEventNoValue("parental-control", "change-password", "", getActivity());

                        dialog.dismiss();
                        AppPreferences.setParentalPassword(context, password);
                        showPasswordSetState();
                        break;
                }
            }

            @Override
            public void onCancel(final DialogFragment dialog, final int mode) {
                dialog.dismiss();
                // Cancelling an inline verification, which comes from the Age 17+ box, ticks Under
                // 17 again, and control stays on. Every other cancel reports false to a registered
                // resultListener.
                if (mode == PasswordDialog.MODE_VERIFY_PASSWORD && !verify) {
                    selectUnder17();
                } else if (resultListener != null) {
                    resultListener.onPasswordResult(false);
                }
            }

            @Override
            public void onDisablePassword(final DialogFragment dialog, final int mode) {
                // In every mode except disable, this callback means the password was correct. A
                // requested verification reports true to the listener, and control is switched off
                // only for inline verification.
                if (mode != PasswordDialog.MODE_DISABLE_PASSWORD) {
                    if (!verify) {
                        AppPreferences.setParentalControl(context, false);
                    } else if (resultListener != null) {
                        resultListener.onPasswordResult(true);
                    }
                    dialog.dismiss();
                    return;
                }
                ((AnalyticsApplication) AppConfig.getInstance().getContext())
                        .trackEventNoValue("parental-control", "set-password", "false", getActivity());

                // Disable mode stores 0, the no-password value, and leaves the on/off flag
                // unchanged.
                AppPreferences.setParentalPassword(context, 0);
                showNoPasswordState();
                dialog.dismiss();
            }
        });
        // The activity's fragment manager is used, so getActivity() must be non-null whenever a
        // button is pressed or a verification starts.
        passwordDialog.show(getActivity().getSupportFragmentManager(), PasswordDialog.TAG);
    }

    /**
     * Read only when the views are bound, so the colour takes effect only if this is called before
     * onCreateView.
     */
    public void setHeaderColor(final int headerColor) {
        this.headerColor = headerColor;
    }

    /**
     * With no stored password this does nothing and never calls the listener. Otherwise the
     * listener replaces any earlier one.
     */
    public void verifyPassword(final PasswordResultListener listener) {
        if (AppPreferences.getParentalPassword(context) != 0) {
            resultListener = listener;
            showPasswordDialog(PasswordDialog.MODE_VERIFY_PASSWORD, true);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resizeDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        resizeDialog();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initialPasswordSet = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before the dialog's content view is set, which
        // happens after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        resizeDialog();
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutIds.dialogParentalControl, null);
        initViews();

        return rootView;
    }

    /**
     * Called from onResume's verification with true for a correct password and false for a cancel.
     */
    public abstract void onPasswordChecked(boolean result);

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        boolean parentalControlOn = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        // Toggling control off and back on before dismissal publishes nothing, because only the
        // start and end states are compared.
        if (initialPasswordSet != parentalControlOn) {
            AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.PARENTAL_CONTROL_CHANGED, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume with a stored password opens a verification dialog, including a return from
        // the background.
        if (AppPreferences.getParentalPassword(context) != 0) {
            verifyPassword(new PasswordResultListener() {
                @Override
                public void onPasswordResult(final boolean result) {
                    onPasswordChecked(result);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        sendScreenToTracker();
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // setStyle must run before the dialog is created, so it is applied ahead of super.show.
        // Before Honeycomb the frameless Theme_Dialog is used. Later versions use frameless Holo
        // Light, except on a tablet with a header, which keeps the default style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            if (!this.showHeader || !this.isTablet) {
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
        super.show(manager, tag);
    }

    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        // Makes the same style choice as show(FragmentManager, String), for callers that supply
        // their own transaction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            if (!this.showHeader || !this.isTablet) {
                setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
        return super.show(transaction, tag);
    }

    @Override
    protected String getScreenName() {
        return "parental-control";
    }
}
