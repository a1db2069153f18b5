/*
 * Wraps a ProductType source as a PriceItem tagged with type 0, for callers that need the source
 * rather than product details. Its overridden getters return null, 0 or false, and the source is
 * read through getSource.
 */
package melnevex.libv3.purchase2;

import java.util.List;

import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.widget.PurchaseListAdapter.ProductType;

public class SourcedPurchaseItem extends DelegatingPurchaseItem {

	private ProductType source;

	public SourcedPurchaseItem(ProductType source) {
		// Passes type 0 and no delegate, and getType repeats the 0, so the stored tag and the
		// override agree.
		super(0, null);
		this.source = source;
	}

	/**
	 * This is the only getter that carries data. The constructor stores the source unchanged,
	 * including null.
	 */
	public ProductType getSource() {
		return source;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getAuthor() {
		return null;
	}

	@Override
	public ContentType getContentType() {
		return null;
	}

	@Override
	public String getCurrencyString() {
		return null;
	}

	@Override
	public List<Integer> getImageResources() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public String getIssueCode() {
		return null;
	}

	@Override
	public int getIssueCount() {
		return 0;
	}

	@Override
	public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
		return null;
	}

	@Override
	public float getPrice() {
		return 0;
	}

	@Override
	public PriceItemType getPriceItemType() {
		return null;
	}

	@Override
	public String getPriceText() {
		return null;
	}

	@Override
	public String getPurchaseCode() {
		return null;
	}

	@Override
	public String getPurchaseMethod() {
		return null;
	}

	@Override
	public String getTextPromotion() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public taxIncludeInfo gettaxIncludeInfo() {
		return null;
	}

	@Override
	public boolean isSubscriptionIssues() {
		return false;
	}
}
