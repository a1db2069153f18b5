/*
 * Panel listener for a purchase flow: showing the panel ends the flow. Hiding it shows progress
 * and refreshes the library, continuing in CancelDialogResultCallback.
 */
package melnevex.libv3.purchase.flow;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.libv3.R;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.test.LibrarySync;

class CancelDialogListener implements PanelListener {
	final PurchaseFlow purchaseFlow;
	/**
	 * Kept only so the result callback can show this item's confirmation after the refresh.
	 */
	final PriceItem item;

	CancelDialogListener(PurchaseFlow flow, PriceItem item) {
		this.purchaseFlow = flow;
		this.item = item;
	}

	@Override
	public void onShow() {
		purchaseFlow.onPurchaseFinished();
	}

	@Override
	public void onHide() {
		purchaseFlow.showProgress(AppConfig.getInstance().getContext().getString(R.string.progress_message));
		LibrarySync.refreshLibrary(purchaseFlow.activity, new CancelDialogResultCallback(this));
	}
}
