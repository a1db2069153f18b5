/*
 * Completes the refresh started when the action panel hides. It notifies the flow, shows the
 * item's confirmation if the flow's flag is set, and then dismisses the progress shown for the
 * refresh.
 */
package melnevex.libv3.purchase.flow;

import common.concurrent.task.BackgroundTask;

class DialogResultCallback implements BackgroundTask.ResultCallback<Boolean> {
	final DialogActionListener dialogActionListener;

	DialogResultCallback(DialogActionListener listener) {
		dialogActionListener = listener;
	}

	@Override
	public void onResult(Boolean result) {
		dialogActionListener.purchaseFlow.onAlreadyPurchased();
		if (dialogActionListener.purchaseFlow.showConfirmation) {
			dialogActionListener.purchaseFlow.showPurchaseConfirmation(dialogActionListener.item);
		}
		dialogActionListener.purchaseFlow.dismissProgress();
	}
}
