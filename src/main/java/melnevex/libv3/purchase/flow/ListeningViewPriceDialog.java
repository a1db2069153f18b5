/*
 * Concrete price dialog that forwards purchase and buffet requests to a listener set after
 * construction. While no listener is set, both requests are silently dropped, so set it before
 * showing the dialog. The nested interface lists the two callbacks a host must provide.
 */
package melnevex.libv3.purchase.flow;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.service.shop.ObMeFreeInfo;

public class ListeningViewPriceDialog extends ViewPriceDialog {
	private ViewPriceDialogListener listener;

	@Override
	public void onPurchaseRequested() {
		if (listener != null) {
			listener.onPurchaseRequested();
		}
	}

	@Override
	public void onBuffetRequested(ObMeFreeInfo freeInfo) {
		if (listener != null) {
			listener.onBuffetRequested(freeInfo);
		}
	}

	public void setListener(ViewPriceDialogListener listener) {
		this.listener = listener;
	}

	public ListeningViewPriceDialog(FragmentActivity activity, int contentType,
			List<PriceItem> priceItemList) {
		super(activity, contentType, priceItemList);
	}

	public interface ViewPriceDialogListener {
		void onPurchaseRequested();

		void onBuffetRequested(ObMeFreeInfo freeInfo);
	}
}
