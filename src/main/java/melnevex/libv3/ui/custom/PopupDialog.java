/*
 * Wraps a non-cancelable Dialog that shows a fixed informational message. The close button and the
 * layout's root both cancel it, and cancel and dismiss act only while it is showing.
 */
package melnevex.libv3.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnevex.libv3.R;

public class PopupDialog {
    private Dialog dialog;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancel();
        }
    };

    public PopupDialog(Activity activity) {
        setupDialog(activity);
    }

    private void setupDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.AnimatedDialog4Way);
        // Back presses do not close it, so the close listener and the public methods are the ways
        // to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.notice_screen_popup);

        TextView messageTv = (TextView) dialog.findViewById(R.id.noticeScreenMessage);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.xCloseBtn);
        messageTv.setText(activity.getString(R.string.test_mode_information_message));

        // The close button and the root layout share one listener, so a tap on either cancels the
        // dialog.
        closeBtn.setOnClickListener(closeListener);
        ((RelativeLayout) dialog.findViewById(R.id.noticeLoginScreen)).setOnClickListener(closeListener);
    }

    /**
     * Guarded, so calling it on a hidden dialog does nothing.
     */
    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        dialog.show();
    }
}
