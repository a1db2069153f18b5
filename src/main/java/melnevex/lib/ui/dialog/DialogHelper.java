/*
 * Builds and shows custom-styled dialogs over an Activity: two-button message dialogs, text-input
 * dialogs, list dialogs that hand their ListView back to the caller, a checkbox dialog, and
 * platform AlertDialogs with Wi-Fi and generic buttons. Most custom builders follow one sequence:
 * inflate a layout from AppResources, load the bold and regular typefaces from assets, fill the
 * texts, wire click listeners that forward to caller interfaces, strip the window title and
 * background, then show only if the Activity is not finishing. The static cancelable flag is state
 * shared across calls to showTwoButtonDialog. requestConfirmation ties the checkbox dialog to
 * stored preferences, a parental-control flag and an analytics event before reporting a boolean
 * through a callback.
 */
package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import common.concurrent.task.BackgroundTask;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;

/**
 * Holds static builders plus two instance methods reached through getInstance. No builder keeps a
 * reference to the dialogs it creates, so closing them is left to click handlers, back presses or
 * callers holding a returned dialog.
 */
public class DialogHelper {

    /**
     * Asset-relative paths passed to Typeface.createFromAsset; each custom-layout builder reloads
     * both typefaces on every call, and nothing here caches them.
     */
    public static final String BOLD_FONT_PATH = "fonts/Roboto-Bold.ttf";
    public static final String REGULAR_FONT_PATH = "fonts/Roboto-Regular.ttf";
    /**
     * The single shared object, created on first use by getInstance; only showCheckboxDialog and
     * requestConfirmation need it, since every other method is static.
     */
    private static DialogHelper instance;
    // Applied once by showTwoButtonDialog, then reset to true
    public static boolean cancelable = true;

    /**
     * Lazily creates the instance on the first call and returns that same object afterwards;
     * DialogHelper has no instance fields, so the object only serves as a receiver for the two
     * instance methods.
     */
    public static DialogHelper getInstance() {
        if (null == instance)
            instance = new DialogHelper();
        return instance;

    }

    /**
     * No-argument callback; used for the first button of the two-button dialogs and for the
     * AlertDialog positive slot in the Wi-Fi and alert builders.
     */
    public interface OnConfirmListener {
        void onConfirmClick();
    }

    // แบบ 2 ตัวเลือก
    public static void showTwoButtonDialog(Context context, boolean showPositive, String title,
            String message, String negativeText, String positiveText, boolean isCanceledOnTouchOutside,
                                           boolean isCancelable, final OnConfirmListener negativeListener, final OnPositiveListener positiveListener) {
        // context must be an Activity: the cast on the next line throws ClassCastException for any
        // other Context. Nothing is built when context is null or the Activity is finishing, and
        // nothing is returned, so the caller gets no handle on the dialog and relies on the
        // buttons or back press to close it.
        if (context != null) {
            if (!((Activity) context).isFinishing()) {
                // Created before the views so the anonymous click listeners below can capture it
                // as a final local and dismiss it.
                final Dialog dialog = new Dialog(context);
                final LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent; the dialog window becomes its parent later through
                // setContentView.
                final View view = inflater.inflate(AppResources.LayoutIds.dialog_two_button, null);

                // dialog_two_button must hold all four ids; a missing one would come back null and
                // throw on the setTypeface calls below.
                TextView mTextTitle = view.findViewById(AppResources.ViewIds.dialog_title);
                TextView mTextMessage = view.findViewById(AppResources.ViewIds.dialog_message);
                TextView mTextNegative = view.findViewById(AppResources.ViewIds.dialog_first_button);
                TextView mTextPositive = view.findViewById(AppResources.ViewIds.dialog_second_button);

                // set font
                Typeface tfBold = Typeface.createFromAsset(context.getAssets(), BOLD_FONT_PATH);
                // The title gets the bold face and every other text the regular one.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), REGULAR_FONT_PATH);
                mTextTitle.setTypeface(tfBold);
                mTextMessage.setTypeface(tf);
                mTextNegative.setTypeface(tf);
                mTextPositive.setTypeface(tf);
                // set text
                if (title == null || title.isEmpty()) {
                    // A null or empty title removes the view from layout (GONE, not INVISIBLE), so
                    // the message moves up instead of leaving a blank band.
                    mTextTitle.setVisibility(View.GONE);
                } else {
                    mTextTitle.setText(title);
                }
                mTextMessage.setText(message);
                mTextNegative.setText(negativeText);
                mTextPositive.setText(positiveText);

                // init view
                mTextNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is optional; dismiss runs after it returns whether or not
                        // one was given, so the listener still sees the dialog open.
                        if (negativeListener != null) {
                            negativeListener.onConfirmClick();
                        }
                        dialog.dismiss();
                    }
                });
                // With showPositive false the second button is hidden and gets no click listener,
                // leaving a one-button dialog in which positiveListener is never called.
                if (showPositive) {
                    mTextPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (positiveListener != null) {
                                positiveListener.onConfirm();
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    mTextPositive.setVisibility(View.GONE);
                }

                // Cancelability comes from the static cancelable field, which is set back to true
                // at once: with cancelable = false before two calls, the first dialog ignores back
                // presses and the second does not.
                dialog.setCancelable(cancelable);
                cancelable = true;
                // Order matters: Dialog.setCanceledOnTouchOutside(true) also makes the dialog
                // cancelable, so a true isCanceledOnTouchOutside turns back-press cancelling on
                // again even when cancelable was false.
                dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                // requestFeature must run before setContentView; once content is set the window
                // rejects feature requests with an AndroidRuntimeException.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                // A transparent window background lets the inflated layout's own background define
                // the visible area instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));

                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    // -- Input Dialog --
    public static void showInputDialogWithSubtitle(Context context, String title,
            String subTitle, String textSubmit, String textCancel, String textSkip, final OnInputListener listener,
            final OnInputNegativeListener negativeListener,
            final OnInputSubtitleListener subtitleListener, boolean isSmall, String typing) {
        // Only null is rejected up front; the finishing check comes just before show, so on a
        // finishing Activity the whole dialog is built and then dropped. The Activity cast there
        // still requires context to be an Activity.
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shares dialog_input with the other two input builders; this variant additionally fills
        // the subtitle view.
        final View view = inflater.inflate(AppResources.LayoutIds.dialog_input, null);

        TextView mTextTitle = view.findViewById(AppResources.ViewIds.dialog_title);
        TextView mTextSubmit = view.findViewById(AppResources.ViewIds.dialog_first_button);
        TextView mTextCancel = view.findViewById(AppResources.ViewIds.dialog_second_button);
        TextView mTextSkip = view.findViewById(AppResources.ViewIds.dialog_extra_button);
        EditText mTextInput = view.findViewById(AppResources.ViewIds.dialog_edit_text);

        // set font
        Typeface tfBold = Typeface.createFromAsset(context.getAssets(), BOLD_FONT_PATH);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), REGULAR_FONT_PATH);

        mTextTitle.setTypeface(tfBold);
        mTextSubmit.setTypeface(tf);
        mTextCancel.setTypeface(tf);
        mTextInput.setTypeface(tf);
        // set text
        mTextTitle.setText(title);
        // Only a non-empty textSkip makes the extra button visible and sets its label; for null or
        // empty its visibility stays as inflated.
        if (textSkip != null && !textSkip.isEmpty()) {
            mTextSkip.setVisibility(View.VISIBLE);
            mTextSkip.setText(textSkip);
        }
        mTextSubmit.setText(textSubmit);
        mTextCancel.setText(textCancel);
        // The subtitle view is looked up only when there is a subtitle; TextUtils.isEmpty treats
        // null and empty alike, so either leaves the view as inflated.
        if (!TextUtils.isEmpty(subTitle)) {
            TextView mTextSubtitle = view.findViewById(AppResources.ViewIds.dialog_subtitle);
            mTextSubtitle.setTypeface(tf);
            mTextSubtitle.setText(subTitle);
            mTextSubtitle.setVisibility(View.VISIBLE);
        }

        // Prefills the field and puts the cursor after the last character: typing "abc" gives
        // setSelection(3). An empty string prefills nothing and places the cursor at 0; null skips
        // both steps.
        if (typing != null) {
            mTextInput.setText(typing);
            mTextInput.setSelection(mTextInput.getText().length());
        }
        // init view
        mTextSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // None of the three input buttons dismisses the dialog; each listener gets the
                // EditText and the Dialog and must call dismiss itself, which lets a submit
                // handler keep the dialog open after rejecting the input.
                if (listener != null) {
                    listener.onInput(mTextInput, dialog);
                }
            }
        });

        mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onInputNegative(mTextInput, dialog);
                }
            }
        });

        mTextSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtitleListener != null) {
                    subtitleListener.onInputSubtitle(mTextInput, dialog);
                }
            }
        });

        // Touching outside never closes the input dialogs, but back still cancels; no cancel
        // listener is set, so cancelling notifies none of the three listeners.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // Starts from a copy of the window's current attributes so that only width and height are
        // overridden; a fresh LayoutParams on its own would replace every other window setting
        // with defaults.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // isSmall picks a fixed width from DisplayUtils.dpToPx(500, context) instead of stretching
        // to the parent width; height always wraps the content.
        if(!isSmall) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.width = DisplayUtils.dpToPx(500, context);
        }

        // The null test repeats the early return above; when the Activity is finishing the dialog
        // is neither shown nor kept anywhere. The width and height are applied to the window after
        // show().
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Input callbacks receive the live EditText, to read its text, and the Dialog, to dismiss it
     * when they choose.
     */
    public interface OnInputListener {
        void onInput(EditText editText, Dialog dialog);
    }

    public interface OnInputNegativeListener {
        void onInputNegative(EditText editText, Dialog dialog);
    }

    /**
     * Fired by the extra button in the two input builders that wire one; the EditText is passed so
     * its content is available there too.
     */
    public interface OnInputSubtitleListener {
        void onInputSubtitle(EditText editText, Dialog dialog);
    }

    public static void showInputDialogWithHint(Context context, String title,
                                               String textSubmit, String textCancel, String textSkip, final OnInputListener listener,
                                               final OnInputNegativeListener negativeListener, final OnInputSubtitleListener subtitleListener, boolean isSmall, String typing) {
        // Same flow as showInputDialogWithSubtitle without the subtitle step; the skip test uses
        // TextUtils.isEmpty, which treats null and empty alike, matching the null-and-isEmpty test
        // there.
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(AppResources.LayoutIds.dialog_input, null);

        TextView mTextTitle = view.findViewById(AppResources.ViewIds.dialog_title);
        TextView mTextSubmit = view.findViewById(AppResources.ViewIds.dialog_first_button);
        TextView mTextCancel = view.findViewById(AppResources.ViewIds.dialog_second_button);
        TextView mTextSkip = view.findViewById(AppResources.ViewIds.dialog_extra_button);
        EditText mTextInput = view.findViewById(AppResources.ViewIds.dialog_edit_text);

        // set font
        Typeface tfBold = Typeface.createFromAsset(context.getAssets(), BOLD_FONT_PATH);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), REGULAR_FONT_PATH);

        mTextTitle.setTypeface(tfBold);
        mTextSubmit.setTypeface(tf);
        mTextCancel.setTypeface(tf);
        mTextInput.setTypeface(tf);

        // set text
        mTextTitle.setText(title);
        if (!TextUtils.isEmpty(textSkip)) {
            mTextSkip.setVisibility(View.VISIBLE);
            mTextSkip.setText(textSkip);
        }
        mTextSubmit.setText(textSubmit);
        mTextCancel.setText(textCancel);

        if (typing != null) {
            mTextInput.setText(typing);
            mTextInput.setSelection(mTextInput.getText().length());
        }
        // init view
        mTextSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInput(mTextInput, dialog);
                }
            }
        });

        mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onInputNegative(mTextInput, dialog);
                }
            }
        });

        mTextSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtitleListener != null) {
                    subtitleListener.onInputSubtitle(mTextInput, dialog);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(!isSmall) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.width = DisplayUtils.dpToPx(500, context);
        }

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(params);
        }
    }


    public static void showInputDialog(Context context, String title,
            String textSubmit, String textCancel, final OnInputListener listener,
            final OnInputNegativeListener negativeListener, boolean isSmall, String typing) {
        // Smallest input variant with title, submit and cancel only; the extra button in
        // dialog_input is never looked up, so it keeps its inflated state and has no click
        // listener.
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(AppResources.LayoutIds.dialog_input, null);

        TextView mTextTitle = view.findViewById(AppResources.ViewIds.dialog_title);
        TextView mTextSubmit = view.findViewById(AppResources.ViewIds.dialog_first_button);
        TextView mTextCancel = view.findViewById(AppResources.ViewIds.dialog_second_button);
        EditText mTextInput = view.findViewById(AppResources.ViewIds.dialog_edit_text);

        // set font
        Typeface tfBold = Typeface.createFromAsset(context.getAssets(), BOLD_FONT_PATH);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), REGULAR_FONT_PATH);

        mTextTitle.setTypeface(tfBold);
        mTextSubmit.setTypeface(tf);
        mTextCancel.setTypeface(tf);
        mTextInput.setTypeface(tf);

        // set text
        mTextTitle.setText(title);
        mTextSubmit.setText(textSubmit);
        mTextCancel.setText(textCancel);

        if (typing != null) {
            mTextInput.setText(typing);
            mTextInput.setSelection(mTextInput.getText().length());
        }
        // init view
        mTextSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInput(mTextInput, dialog);
                }
            }
        });

        mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onInputNegative(mTextInput, dialog);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(!isSmall) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.width = DisplayUtils.dpToPx(500, context);
        }

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(params);
        }
    }


    //-- List Dialog --
    public static ListView showListDialog(Context context, String title,
            String firstBtnText, String secondBtnText, String extraBtn, final OnListItemListener listItemListener,
            final OnListConfirmListener listConfirmListener, final OnListActionListener listActionListener, boolean isSmall) {
        // Returns the dialog's ListView so the caller can attach an adapter and item clicks once
        // it is shown. null means nothing was shown, either because context is null or the
        // Activity is finishing, and callers must check for it. The Dialog itself is not returned,
        // so the caller reaches it only through the button callbacks.
        if (context == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(AppResources.LayoutIds.dialog_list, null);

        TextView mTextTitle = view.findViewById(AppResources.ViewIds.dialog_title);
        TextView mTextFirstBtn = view.findViewById(AppResources.ViewIds.dialog_first_button);
        TextView mTextSecondBtn = view.findViewById(AppResources.ViewIds.dialog_second_button);
        TextView mTextExtraBtn = view.findViewById(AppResources.ViewIds.dialog_extra_button);
        ListView mListView = view.findViewById(AppResources.ViewIds.dialog_list_view);

        // set font
        Typeface tfBold = Typeface.createFromAsset(context.getAssets(), BOLD_FONT_PATH);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), REGULAR_FONT_PATH);

        mTextTitle.setTypeface(tfBold);
        mTextFirstBtn.setTypeface(tf);
        mTextSecondBtn.setTypeface(tf);
        mTextExtraBtn.setTypeface(tf);

        // set text
        mTextTitle.setText(title);
        mTextFirstBtn.setText(firstBtnText);
        mTextSecondBtn.setText(secondBtnText);
        if (extraBtn != null && !extraBtn.isEmpty()) {
            mTextExtraBtn.setVisibility(View.VISIBLE);
            mTextExtraBtn.setText(extraBtn);
        }

        // init view
        mTextFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first and extra buttons leave the dialog open and pass it to their listener;
                // only the second button dismisses, after its listener runs.
                if (listItemListener != null) {
                    listItemListener.onListItem(dialog);
                }
            }
        });

        mTextSecondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listConfirmListener != null) {
                    listConfirmListener.onListConfirm(dialog);
                }
                dialog.dismiss();
            }
        });

        mTextExtraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listActionListener != null) {
                    listActionListener.onListAction(dialog);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(!isSmall) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            // In small mode the list height is fixed at dpToPx(250) so a long list scrolls inside
            // the dialog rather than growing it; this edits the ListView's existing layout params
            // in place before the dialog is shown.
            mListView.getLayoutParams().height = DisplayUtils.dpToPx(250, context);
            params.width = DisplayUtils.dpToPx(500, context);
        }

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(params);
            return mListView;
        }
        return null;
    }
    /**
     * Called with the still-open dialog by the first list button; despite its name it is a button
     * callback, not a per-row click.
     */
    public interface OnListItemListener {
        void onListItem(Dialog dialog);
    }

    public interface OnListConfirmListener {
        void onListConfirm(Dialog dialog);
    }

    public interface OnListActionListener {
        void onListAction(Dialog dialog);
    }

    //-- List Dialog --
    public static ListView showListDialogCompact(Context context, String title,
                                        String firstBtnText, String secondBtnText, final OnListItemListener listItemListener, final OnListConfirmListener listConfirmListener, boolean isSmall) {
        // Two-button version of showListDialog on the same dialog_list layout; the extra button is
        // not looked up, so it keeps its inflated state with no listener, and the return value
        // follows the same null rules.
        if (context == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(AppResources.LayoutIds.dialog_list, null);

        TextView mTextTitle = view.findViewById(AppResources.ViewIds.dialog_title);
        TextView mTextFirstBtn = view.findViewById(AppResources.ViewIds.dialog_first_button);
        TextView mTextSecondBtn = view.findViewById(AppResources.ViewIds.dialog_second_button);
        ListView mListView = view.findViewById(AppResources.ViewIds.dialog_list_view);

        // set font
        Typeface tfBold = Typeface.createFromAsset(context.getAssets(), BOLD_FONT_PATH);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), REGULAR_FONT_PATH);

        mTextTitle.setTypeface(tfBold);
        mTextFirstBtn.setTypeface(tf);
        mTextSecondBtn.setTypeface(tf);

        // set text
        mTextTitle.setText(title);
        mTextFirstBtn.setText(firstBtnText);
        mTextSecondBtn.setText(secondBtnText);

        // init view
        mTextFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItemListener != null) {
                    listItemListener.onListItem(dialog);
                }
            }
        });

        mTextSecondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listConfirmListener != null) {
                    listConfirmListener.onListConfirm(dialog);
                }
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(!isSmall) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            mListView.getLayoutParams().height = DisplayUtils.dpToPx(250, context);
            params.width = DisplayUtils.dpToPx(500, context);
        }

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(params);
            return mListView;
        }
        return null;
    }



    // -- Wifi Dialog --
    public static Dialog showWifiSettingsDialog(final Activity activity, final OnConfirmListener confirmListener, final OnPositiveListener positiveListener, final OnWifiSettingsListener wifiListener) {
        // Returns a created but unshown AlertDialog, so the caller must call show(); null comes
        // back for a null or finishing Activity.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
// set title dialog
        alertDialogBuilder.setTitle(activity.getResources().getString(AppResources.StringIds.wifi_dialog_title));
        alertDialogBuilder.setMessage(activity.getResources().getString(AppResources.StringIds.wifi_dialog_message));
        // Builder slots and listener names do not line up: the positive slot calls confirmListener
        // and the negative slot calls positiveListener. Each of the three buttons dismisses after
        // its action.
        alertDialogBuilder
                .setPositiveButton(activity.getResources().getString(AppResources.StringIds.wifi_dialog_first_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(confirmListener != null) {
                            confirmListener.onConfirmClick();
                        }
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Set up Wi-Fi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Launches the system Wi-Fi settings screen before notifying wifiListener;
                        // the neutral label is the fixed English text above rather than a string
                        // resource.
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        if(wifiListener != null) {
                            wifiListener.onWifiSettings();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getResources().getString(AppResources.StringIds.wifi_dialog_last_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(positiveListener != null) {
                            positiveListener.onConfirm();
                        }
                        dialog.dismiss();
                    }
                });
        return alertDialogBuilder
                .create();
    }

    public interface OnWifiSettingsListener {
        void onWifiSettings();
    }




    public interface OnPositiveListener {
        void onConfirm();
    }

    public static Dialog createTwoButtonDialog(final Activity activity, boolean showPositive, String title,
                                               String message, String negativeText, String positiveText, boolean isCanceledOnTouchOutside, boolean isCancelable, final OnConfirmListener negativeListener, final OnPositiveListener positiveListener, DialogInterface.OnCancelListener cancelListener) {

        // On API 17 and up isDestroyed is the test; older versions only have isFinishing. The two
        // differ: on API 17+ a finishing but not yet destroyed Activity passes and still gets a
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity == null || activity.isDestroyed()) {
                return null;
            }
        } else {
            if (activity == null || activity.isFinishing()) {
                return null;
            }
        }
        // Same construction as showTwoButtonDialog, but taking an Activity (no cast), explicit
        // cancel flags and an optional cancel listener, and returning the dialog unshown for the
        // caller to show.
        final Dialog dialog = new Dialog(activity);
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(AppResources.LayoutIds.dialog_two_button, null);

        TextView mTextTitle = view.findViewById(AppResources.ViewIds.dialog_title);
        TextView mTextMessage = view.findViewById(AppResources.ViewIds.dialog_message);
        TextView mTextNegative = view.findViewById(AppResources.ViewIds.dialog_first_button);
        TextView mTextPositive = view.findViewById(AppResources.ViewIds.dialog_second_button);

        // set font
        Typeface tfBold = Typeface.createFromAsset(activity.getAssets(), BOLD_FONT_PATH);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), REGULAR_FONT_PATH);
        mTextTitle.setTypeface(tfBold);
        mTextMessage.setTypeface(tf);
        mTextNegative.setTypeface(tf);
        mTextPositive.setTypeface(tf);
        // set text
        if (title == null || title.isEmpty()) {
            mTextTitle.setVisibility(View.GONE);
        } else {
            mTextTitle.setText(title);
        }
        mTextMessage.setText(message);
        mTextNegative.setText(negativeText);
        mTextPositive.setText(positiveText);

        // init view
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onConfirmClick();
                }
                dialog.dismiss();
            }
        });
        if (showPositive) {
            mTextPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onConfirm();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            mTextPositive.setVisibility(View.GONE);
        }

        // isCancelable is applied directly here; setCanceledOnTouchOutside(true) on the next line
        // still switches cancelling back on, as in showTwoButtonDialog.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The cancel listener fires on back press or outside touch; the button handlers call
        // dismiss, which does not trigger it.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Each of the three buttons is added only when its has flag is true, so a call with all three
     * false yields a dialog with no buttons that closes only by cancelling. Returned unshown; null
     * for a null or finishing Activity.
     */
    public static AlertDialog showAlertDialog(
            Activity activity, boolean hasConfirm, boolean hasPositive, boolean hasWifiSettin, String contentAlert, String titleAlert, final String messageConfirm, final String messagePositive, final String messageTitle,
            boolean isCanceledOnTouchOutside, boolean isCancelable, final OnConfirmListener confirmListener, final OnPositiveListener positiveListener, final OnWifiSettingsListener wifiListener, DialogInterface.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // contentAlert becomes the title, wrapped in a black font tag and parsed by Html.fromHtml,
        // so markup inside it is rendered; titleAlert fills the message body.
        alertDialogBuilder.setTitle(Html.fromHtml("<font color='#000000'>" + contentAlert + "</font>"));
        alertDialogBuilder.setMessage(titleAlert);
        if(hasConfirm) {
            alertDialogBuilder.setPositiveButton(messageConfirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(confirmListener != null) {
                        confirmListener.onConfirmClick();
                    }
                    dialog.dismiss();
                }
            });
        }
        // The neutral button only notifies wifiListener; unlike showWifiSettingsDialog it opens no
        // settings screen itself.
        if(hasWifiSettin) {
            alertDialogBuilder.setNeutralButton(messageTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(wifiListener != null) {
                        wifiListener.onWifiSettings();
                    }
                    dialog.dismiss();
                }
            });
        }
        if(hasPositive) {
            alertDialogBuilder.setNegativeButton(messagePositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(positiveListener != null) {
                        positiveListener.onConfirm();
                    }
                    dialog.dismiss();
                }
            });
        }
        // Passed through even when null, which leaves the dialog without a cancel listener.
        alertDialogBuilder.setOnCancelListener(cancelListener);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        // Set after setCanceledOnTouchOutside, so isCancelable = false holds even when
        // isCanceledOnTouchOutside is true; the two custom two-button builders use the opposite
        // order, where the outside-touch flag wins.
        alertDialog.setCancelable(isCancelable);
        return alertDialog;
    }

    //-- List Dialog --
    public static ListView showListDialogWithImages(Context context, String title,
                                                    String firstBtnText, String secondBtnText, String extraBtn, final OnListItemListener listItemListener,
                                                    final OnListConfirmListener listConfirmListener, final OnListActionListener listActionListener, boolean isSmall) {
        // Variant of showListDialog on dialog_list_images in which the first and extra controls
        // are ImageViews: firstBtnText is never displayed and extraBtn only decides whether the
        // extra image is made visible. Return rules match showListDialog.
        if (context == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(AppResources.LayoutIds.dialog_list_images, null);

        TextView mTextTitle = view.findViewById(AppResources.ViewIds.dialog_title);
        ImageView mTextFirstBtn = view.findViewById(AppResources.ViewIds.dialog_first_image);
        TextView mTextSecondBtn = view.findViewById(AppResources.ViewIds.dialog_second_button);
        ImageView mTextExtraBtn = view.findViewById(AppResources.ViewIds.dialog_extra_image);
        ListView mListView = view.findViewById(AppResources.ViewIds.dialog_list_view);

        // set font
        Typeface tfBold = Typeface.createFromAsset(context.getAssets(), BOLD_FONT_PATH);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), REGULAR_FONT_PATH);

        // Only the second button gets a typeface here; the title keeps the font from the layout.
        mTextSecondBtn.setTypeface(tf);

        // set text
        mTextTitle.setText(title);
        mTextSecondBtn.setText(secondBtnText);
        if (extraBtn != null && !extraBtn.isEmpty()) {
            mTextExtraBtn.setVisibility(View.VISIBLE);
        }

        // init view
        mTextFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItemListener != null) {
                    listItemListener.onListItem(dialog);
                }
            }
        });

        mTextSecondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listConfirmListener != null) {
                    listConfirmListener.onListConfirm(dialog);
                }
                dialog.dismiss();
            }
        });

        mTextExtraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listActionListener != null) {
                    listActionListener.onListAction(dialog);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(!isSmall) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            mListView.getLayoutParams().height = DisplayUtils.dpToPx(250, context);
            params.width = DisplayUtils.dpToPx(500, context);
        }

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(params);
            return mListView;
        }
        return null;
    }


    // Checked Dialog
    public interface OnCheckedListener {
        void onChecked(boolean isChecked);
    }

    public interface OnCheckedConfirmListener {
        void onCheckedConfirm(boolean isChecked);
    }

    /**
     * Instance method, reached through getInstance or requestConfirmation. isTwoBtn chooses
     * between two layouts, and both must contain every id looked up below since the views are used
     * without null checks. The dialog is returned even when the Activity is finishing and nothing
     * was shown.
     */
    public Dialog showCheckboxDialog(final Activity activity, boolean isTwoBtn, String title,
            String message, String firstBtnText, String secondBtnText, final OnCheckedListener checkedListener,
            final OnCheckedConfirmListener confirmListener) {
        if (activity == null) {
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(isTwoBtn ? AppResources.LayoutIds.dialog_checkbox_two_button :
                AppResources.LayoutIds.dialog_checkbox, null);

        TextView mTextTitle = view.findViewById(AppResources.ViewIds.dialog_title);
        TextView mTextMessage = view.findViewById(AppResources.ViewIds.dialog_message);
        TextView mTextFirstBtn = view.findViewById(AppResources.ViewIds.dialog_first_button);
        TextView mTextSecondBtn = view.findViewById(AppResources.ViewIds.dialog_second_button);
        CheckBox mCheckBox = view.findViewById(AppResources.ViewIds.dialog_check_box);

        // set font
        Typeface tfBold = Typeface.createFromAsset(activity.getAssets(), BOLD_FONT_PATH);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), REGULAR_FONT_PATH);
        mTextTitle.setTypeface(tfBold);
        mTextMessage.setTypeface(tf);
        mTextFirstBtn.setTypeface(tf);
        mTextSecondBtn.setTypeface(tf);
        mCheckBox.setTypeface(tf);
        // set text
        mTextTitle.setText(title);
        mTextMessage.setText(message);
        // A null or empty label hides that button, so passing a single text gives a one-button
        // dialog.
        if(TextUtils.isEmpty(firstBtnText)) {
            mTextFirstBtn.setVisibility(View.GONE);
        } else {
            mTextFirstBtn.setText(firstBtnText);
        }
        if(TextUtils.isEmpty(secondBtnText)) {
            mTextSecondBtn.setVisibility(View.GONE);
        } else {
            mTextSecondBtn.setText(secondBtnText);
        }


        // init view
        mTextFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons report the checkbox state at the moment of the click and then
                // dismiss; a back press cancels without calling either listener.
                if (checkedListener != null) {
                    checkedListener.onChecked(mCheckBox.isChecked());
                }
                dialog.dismiss();
            }
        });
        mTextSecondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onCheckedConfirm(mCheckBox.isChecked());

                }
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Uses the given Activity unless it is null or finishing, in which case AppConfig's current
     * activity is used instead; that fallback is passed on to AppPreferences and
     * showCheckboxDialog as is.
     */
    public void requestConfirmation(Activity weakCurrentActivity, final BackgroundTask.ResultCallback<Boolean> callback) {
        final Activity resCurrentActivity = weakCurrentActivity == null || weakCurrentActivity.isFinishing() ?
                AppConfig.getInstance().getCurrentActivity() : weakCurrentActivity;
        // When no warning is needed the callback runs synchronously inside this call with true;
        // otherwise it runs later from a button click, and not at all if the dialog is cancelled
        // with back.
        if(!AppPreferences.shouldShowContentWarning(resCurrentActivity)) {
            callback.onResult(true);
        } else {
            // The texts come from AppConfig's context resources rather than from the resolved
            // Activity.
            Resources res = AppConfig.getInstance().getContext().getResources();
            String label = res.getString(AppResources.StringIds.content_warning_title);
            String messageConfirm = res.getString(AppResources.StringIds.content_warning_message);
            String messagePositive = res.getString(AppResources.StringIds.content_warning_accept);
            String messageLabel = res.getString(AppResources.StringIds.content_warning_decline);

            // The accept text fills the first button and the decline text the second, so
            // OnCheckedListener handles accept and OnCheckedConfirmListener handles decline.
            showCheckboxDialog(resCurrentActivity, true, label, messageConfirm, messagePositive, messageLabel, new DialogHelper.OnCheckedListener() {
                @Override
                public void onChecked(boolean isChecked) {
                    // A ticked box on accept turns the warning off, so later calls report true
                    // without a dialog; an unticked box keeps asking each time.
                    if(isChecked) {
                        AppPreferences.setContentWarning(resCurrentActivity, false);
                    }
                    callback.onResult(true);
                }
            }, new DialogHelper.OnCheckedConfirmListener() {
                @Override
                public void onCheckedConfirm(boolean isChecked) {
                    if(isChecked) {
                        AppPreferences.setContentWarning(resCurrentActivity, false);
                    }
                    // Declining turns parental control on whatever the checkbox state, then
                    // reports false; the analytics event is published only after the callback
                    // returns.
                    AppPreferences.setParentalControl(resCurrentActivity, true);
                    callback.onResult(false);
                    AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.EVENT_PARENTAL_CONTROL, null));
                }
            });
        }
    }
}
