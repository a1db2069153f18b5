/*
 * Result callback for the non-corporate open path in BuyClickListener that only closes that path's
 * progress dialog.
 */
package melnevex.libv3.ui.skilllane.detail;

import android.app.ProgressDialog;

import common.concurrent.task.BackgroundTask;

class UnlockDismissCallback implements BackgroundTask.ResultCallback<Boolean> {
    final BuyClickListener buyClickListener;
    final ProgressDialog dialog;

    UnlockDismissCallback(BuyClickListener buyClickListener, ProgressDialog dialog) {
        this.buyClickListener = buyClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onResult(Boolean result) {
        // Runs for either result value, so the dialog never stays after the open finishes.
        dialog.dismiss();
    }
}
