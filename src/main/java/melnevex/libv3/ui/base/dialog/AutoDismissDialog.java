/*
 * Shows a message in a reusable Dialog that closes itself ten seconds after each show call, or
 * sooner when the close button or its container is tapped. The constructor falls back to the app's
 * current activity when the given one is null or finishing. The Dialog is built on the first show
 * and reused after that, and any earlier showing is dismissed before the Dialog is reconfigured.
 * Taps go through cancelDialog, so a registered OnCancelListener runs; the timer goes through
 * dismissDialog instead.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;

public class AutoDismissDialog {
  private Dialog dialog;
  private Activity     activity;

  public AutoDismissDialog(Activity activity) {
    if (activity == null || activity.isFinishing()) {
      this.activity = AppConfig.getInstance().getCurrentActivity();
    } else {
      this.activity = activity;
    }
  }

  public void cancelDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.cancel();
    }
  }

  public void dismissDialog() {
    DialogUtils.dismissDialog(activity, dialog);
  }

  public boolean isDialogShowing() {
    if (dialog != null) {
      return dialog.isShowing();
    } else {
      return false;
    }
  }

  /**
   * Shared by the close button and the container, so a tap on either cancels the dialog rather
   * than dismissing it.
   */
  private View.OnClickListener closeListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      cancelDialog();
    }
  };

  public void show(boolean canCelOnClickOutside, String message) {
    showWithCancelListener(canCelOnClickOutside, message, null);
  }

  public void showWithCancelListener(boolean canCelOnClickOutside, String message,
      DialogInterface.OnCancelListener listener) {
    if (dialog == null) {
      // Created only on the first show; later calls reuse this instance with its theme.
      dialog = new Dialog(activity, ResourceIds.StyleIds.autoDismissDialogTheme);
    } else {
      dismissDialog();
    }
    // One flag controls both back-key cancelling and outside-touch cancelling.
    dialog.setCancelable(canCelOnClickOutside);
    dialog.setCanceledOnTouchOutside(canCelOnClickOutside);
    dialog.setContentView(ResourceIds.LayoutIds.autoDismissDialog);
    TextView txtMessage = (TextView) dialog.findViewById(ResourceIds.ViewIds.messageText);
    ImageButton btnClose = (ImageButton) dialog.findViewById(ResourceIds.ViewIds.closeButton);
    btnClose.setOnClickListener(closeListener);
    RelativeLayout container = (RelativeLayout) dialog.findViewById(ResourceIds.ViewIds.dialogContainer);
    container.setOnClickListener(closeListener);
    txtMessage.setText(message);
    DialogUtils.showDialog(activity, dialog);
    // Each show starts its own Timer. The task cancels that timer after its single run, so the
    // timer thread ends.
    final Timer t = new Timer();
    t.schedule(new TimerTask() {
      public void run() {
        if (dialog.isShowing()) {
          dismissDialog();
        }
        t.cancel();
      }
    }, 10000); // Will dismiss after 10s
    // A null listener leaves in place any listener set by an earlier call.
    if(listener != null) {
      dialog.setOnCancelListener(listener);
    }
  }
}
