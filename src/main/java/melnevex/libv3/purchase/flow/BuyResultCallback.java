/*
 * Runs after the post-buy library refresh finishes. It notifies the flow, shows the item's
 * confirmation when the flow's flag asks for it, and then dismisses the progress shown before the
 * refresh.
 */
package melnevex.libv3.purchase.flow;

import common.concurrent.task.BackgroundTask;

class BuyResultCallback implements BackgroundTask.ResultCallback<Boolean> {
	final BuyRequestListener buyRequestListener;

	BuyResultCallback(BuyRequestListener listener) {
		buyRequestListener = listener;
	}

	@Override
	public void onResult(Boolean data) {
		buyRequestListener.purchaseFlow.onAlreadyPurchased();
		if (buyRequestListener.purchaseFlow.showConfirmation) {
			buyRequestListener.purchaseFlow.showPurchaseConfirmation(buyRequestListener.item);
		}
		buyRequestListener.purchaseFlow.dismissProgress();
	}
}
