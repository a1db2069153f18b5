/*
 * Null- and state-checked wrappers for showing and dismissing dialogs and toasts. Each catches and
 * discards any Exception, so a failure leaves the screen unchanged and gives the caller no signal.
 * The Activity variants also skip the action while the activity is finishing, while the Context
 * variants check only that the context is non-null.
 */
package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class DialogUtils {

    /**
     * Acts only when the fragment is attached to an activity that is not finishing. allowStateLoss
     * chooses dismissAllowingStateLoss, usable after the host has saved its state, over dismiss.
     */
    public static void dismissSafely(DialogFragment dialog, boolean allowStateLoss) {
        try {
            if (dialog != null) {
                Activity activity = dialog.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (allowStateLoss) {
                        dialog.dismissAllowingStateLoss();
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void dismissDialog(Activity activity,
                                     Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public static void dismissDialogInContext(Context activity,
                                              Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing() && activity != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public static void showDialog(Activity activity,
                                  Dialog dialog) {
        try {
            // Skips a dialog that is already showing, so two calls show it once.
            if (dialog != null && !dialog.isShowing() && activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    public static void showDialogInContext(Context activity,
                                           Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing() && activity != null) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    public static void showToast(Activity activity,
                                 String text, int length) {
        try {
            // A null text is skipped. length goes straight to Toast.makeText, for example
            // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
            if (activity != null && !activity.isFinishing() && text != null) {
                Toast.makeText(activity, text, length).show();
            }
        } catch (Exception ignored) {
        }
    }
}
