/*
 * Panel listener for a purchase flow. Showing the panel dismisses any progress and ends the flow.
 * Hiding it shows progress and refreshes the library, with DialogResultCallback continuing once
 * the refresh completes.
 */
package melnevex.libv3.purchase.flow;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.libv3.R;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.test.LibrarySync;

class DialogActionListener implements PanelListener {
	final PurchaseFlow purchaseFlow;
	final PriceItem item;

	DialogActionListener(PurchaseFlow flow, PriceItem item) {
		this.purchaseFlow = flow;
		this.item = item;
	}

	@Override
	public void onShow() {
		// Progress is dismissed before the flow ends so no spinner outlives it.
		purchaseFlow.dismissProgress();
		purchaseFlow.onPurchaseFinished();
	}

	@Override
	public void onHide() {
		purchaseFlow.showProgress(AppConfig.getInstance().getContext().getString(R.string.progress_message));
		LibrarySync.refreshLibrary(purchaseFlow.activity, new DialogResultCallback(this));
	}
}
