/*
 * Finishes the refresh started when the cancel panel hides. It notifies the flow, shows the item's
 * confirmation if the flow's flag is set, and then dismisses the progress started before the
 * refresh.
 */
package melnevex.libv3.purchase.flow;

import common.concurrent.task.BackgroundTask;

class CancelDialogResultCallback implements BackgroundTask.ResultCallback<Boolean> {
	final CancelDialogListener cancelDialogListener;

	CancelDialogResultCallback(CancelDialogListener listener) {
		cancelDialogListener = listener;
	}

	@Override
	public void onResult(Boolean result) {
		cancelDialogListener.purchaseFlow.onAlreadyPurchased();
		if (cancelDialogListener.purchaseFlow.showConfirmation) {
			cancelDialogListener.purchaseFlow.showPurchaseConfirmation(cancelDialogListener.item);
		}
		cancelDialogListener.purchaseFlow.dismissProgress();
	}
}
