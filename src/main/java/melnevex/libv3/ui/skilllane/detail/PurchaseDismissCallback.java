/*
 * Result callback for the corporate open path in BuyClickListener that closes the progress dialog
 * opened for that call.
 */
package melnevex.libv3.ui.skilllane.detail;

import android.app.ProgressDialog;

import common.concurrent.task.BackgroundTask;

class PurchaseDismissCallback implements BackgroundTask.ResultCallback<Boolean> {
    final BuyClickListener buyClickListener;
    final ProgressDialog dialog;

    PurchaseDismissCallback(BuyClickListener buyClickListener, ProgressDialog dialog) {
        this.buyClickListener = buyClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onResult(Boolean bool) {
        // Dismisses whatever the Boolean result is, so the dialog closes on both outcomes.
        dialog.dismiss();
    }
}
