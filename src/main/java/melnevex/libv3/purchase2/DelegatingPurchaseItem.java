/*
 * Wraps another PriceItem and adds an integer type tag. getType returns the tag given to the
 * constructor, and every other getter forwards straight to the wrapped delegate. Subclasses in
 * this package pass a null delegate and override getters to supply their own values. Any getter a
 * subclass leaves unoverridden still reaches the delegate.
 */
package melnevex.libv3.purchase2;

import java.util.List;

import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.purchase.item.PriceItem;

public class DelegatingPurchaseItem implements PriceItem {

	/**
	 * Only getType reads this tag, and both subclasses here override getType to return a fixed 2
	 * or 0 instead of reading it.
	 */
	private int type;
	/**
	 * The forwarding getters dereference this field directly with no null check, so they need a
	 * non-null delegate unless a subclass overrides them.
	 */
	private PriceItem delegate;

	/**
	 * Stores both arguments as given, with no copying or validation, and does not check type
	 * against any set of known values.
	 */
	public DelegatingPurchaseItem(int type, PriceItem delegate) {
		this.type = type;
		this.delegate = delegate;
	}

	public int getType() {
		return type;
	}

	@Override
	public String getAuthor() {
		return delegate.getAuthor();
	}

	@Override
	public ContentType getContentType() {
		return delegate.getContentType();
	}

	@Override
	public String getCurrencyString() {
		return delegate.getCurrencyString();
	}

	@Override
	public List<Integer> getImageResources() {
		return delegate.getImageResources();
	}

	@Override
	public String getImageUrl() {
		return delegate.getImageUrl();
	}

	@Override
	public String getIssueCode() {
		return delegate.getIssueCode();
	}

	@Override
	public int getIssueCount() {
		return delegate.getIssueCount();
	}

	@Override
	public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
		return delegate.getLocalPaymentInfos();
	}

	@Override
	public float getPrice() {
		return delegate.getPrice();
	}

	@Override
	public PriceItemType getPriceItemType() {
		return delegate.getPriceItemType();
	}

	@Override
	public String getPriceText() {
		return delegate.getPriceText();
	}

	@Override
	public String getPurchaseCode() {
		return delegate.getPurchaseCode();
	}

	@Override
	public String getPurchaseMethod() {
		return delegate.getPurchaseMethod();
	}

	@Override
	public String getTextPromotion() {
		return delegate.getTextPromotion();
	}

	@Override
	public String getTitle() {
		return delegate.getTitle();
	}

	@Override
	public taxIncludeInfo gettaxIncludeInfo() {
		return delegate.gettaxIncludeInfo();
	}

	@Override
	public boolean isDisney() {
		return delegate.isDisney();
	}

	@Override
	public boolean isSubscriptionIssues() {
		return delegate.isSubscriptionIssues();
	}

}
