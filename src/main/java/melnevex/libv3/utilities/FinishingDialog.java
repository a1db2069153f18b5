/*
 * An AlertDialog whose dismissal also finishes a host activity, so closing the dialog closes the
 * screen. setActivity must be called before dismiss, or there is no activity to finish.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StyleRes;

public class FinishingDialog extends AlertDialog {

    private Activity activity;

    protected FinishingDialog(Context context) {
        super(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs only after the dialog itself has been dismissed.
        activity.finish();
    }

    protected FinishingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected FinishingDialog(Context context, @StyleRes int theme) {
        super(context, theme);
    }
}
