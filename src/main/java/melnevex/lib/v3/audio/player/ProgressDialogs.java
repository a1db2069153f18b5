package melnevex.lib.v3.audio.player;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Small progress dialogs shown while the player waits on a background job.
 */
public final class ProgressDialogs {

    private ProgressDialogs() {
    }

    /**
     * An indeterminate, non-cancelable spinner without text.
     */
    public static class SimpleDialog {
        private final ProgressDialog dialog;

        public SimpleDialog(Context context) {
            dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
