/*
 * Handles the outcome of a buy request inside a purchase flow. On success it shows a progress
 * message and refreshes the user's library, passing itself to BuyResultCallback so the flow and
 * item stay reachable after the refresh. On failure it only ends the flow, with no progress or
 * refresh.
 */
package melnevex.libv3.purchase.flow;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.libv3.R;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.test.LibrarySync;

class BuyRequestListener implements RequestListener<SuccessResponse> {
	final PurchaseFlow purchaseFlow;
	final PriceItem item;

	BuyRequestListener(PurchaseFlow flow, PriceItem item) {
		this.purchaseFlow = flow;
		this.item = item;
	}

	@Override
	public void onRequestSuccess(SuccessResponse result) {
		purchaseFlow.showProgress(AppConfig.getInstance().getContext().getString(R.string.progress_message));
		LibrarySync.refreshLibrary(purchaseFlow.activity, new BuyResultCallback(this));
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		purchaseFlow.onPurchaseFinished();
	}
}
