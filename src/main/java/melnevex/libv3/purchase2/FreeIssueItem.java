/*
 * Presents a free issue described by an ObMeFreeInfo as a PriceItem tagged with type 2. Display
 * fields come from the info object (magazine name, cover URL, code, title) or from constructor
 * arguments (content type, disney flag). Every price and payment getter returns null, 0 or false.
 * Each getter is overridden, so the null delegate passed to the parent is never read.
 */
package melnevex.libv3.purchase2;

import java.util.List;

import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.ObMeFreeInfo;

public class FreeIssueItem extends DelegatingPurchaseItem {
	private ObMeFreeInfo info;
	private ContentType contentType;
	private boolean disney;
	
	public FreeIssueItem(ObMeFreeInfo info, ContentType contentType, boolean disney) {
		// Passes type 2 and no delegate, and getType is overridden to return the same 2, so the
		// two agree.
		super(2, null);
		this.info = info;
		this.contentType = contentType;
		this.disney = disney;
	}

	public ObMeFreeInfo getInfo() {
		return info;
	}

	@Override
	public String getAuthor() {
		// The author slot carries the magazine name. Every info-backed getter needs info to be
		// non-null or it throws NullPointerException.
		return info.getMagazineName();
	}

	@Override
	public ContentType getContentType() {
		return contentType;
	}

	@Override
	public String getImageUrl() {
		return info.getCoverImageUrl();
	}

	@Override
	public String getIssueCode() {
		return info.getCode();
	}

	@Override
	public String getTitle() {
		return info.getTitle();
	}

	@Override
	public boolean isDisney() {
		return disney;
	}

	@Override
	public int getType() {
		return 2;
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
	public taxIncludeInfo gettaxIncludeInfo() {
		return null;
	}

	@Override
	public boolean isSubscriptionIssues() {
		return false;
	}
}
