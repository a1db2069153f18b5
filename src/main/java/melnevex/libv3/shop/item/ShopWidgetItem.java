/*
 * Adapts a shop search widget to a selectable audio item. The constructor copies the product id
 * into issueCode, getId2 builds an audio path from the storage folder and that code, and the
 * content type is always AUDIO. Display text, image, free flag and payment details are read from
 * the widget on each call. Selection, parent code, price and price text are held locally and set
 * by callers.
 */
package melnevex.libv3.shop.item;

import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;
import org.springframework.util.CollectionUtils;

public class ShopWidgetItem implements SelectableShopItem {

	private final SearchShopWidgetInfo widgetInfo;
	private boolean selected = false;
	private String parentCode;
	private String priceText = "";
	// -404 marks a price that was never set
	private float price = -404;
	private String issueCode = "";

	public ShopWidgetItem(SearchShopWidgetInfo widgetInfo) {
		this.widgetInfo = widgetInfo;
		bindInfo(widgetInfo);
	}

	/**
	 * Requires a non-null product; a null one throws NullPointerException during construction.
	 */
	private void bindInfo(SearchShopWidgetInfo widgetInfo) {
		issueCode = widgetInfo.getProduct().getId();
	}

	/**
	 * With folder name F and product id "42", this yields "/app/F/audio/42".
	 */
	@Override
	public String getId2() {
		return "/app/".concat(StorageHelper.folderName)
				.concat("/audio/")
				.concat(getIssueCode());
	}

	@Override
	public boolean isFree() {
		return widgetInfo.isMatureContent();
	}

	@Override
	public String getCoverUrl() {
		return null;
	}

	/**
	 * Selection state starts false and changes only through setSelected.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setParentCode(String parent) {
		this.parentCode = parent;
	}

	@Override
	public void setSelected(boolean select) {
		this.selected = select;
	}

	@Override
	public boolean isPurchased() {
		return widgetInfo.isGetSample();
	}

	@Override
	public boolean isDisney() {
		return false;
	}

	@Override
	public ContentType getContentType() {
		return ContentType.AUDIO;
	}

	@Override
	public Object getData() {
		return widgetInfo;
	}

	@Override
	public String getDescription() {
		return widgetInfo.getDescription();
	}

	@Override
	public String getHeadCode() {
		return "";
	}

	@Override
	public String getImageUrl() {
		return widgetInfo.getImageUrl();
	}

	@Override
	public String getIssueCode() {
		return issueCode;
	}

	@Override
	public String getParentCode() {
		return parentCode;
	}

	@Override
	public int getPermission() {
		return -1;
	}

	/**
	 * Unlike the search items, an unset price (the -404 marker) reads as "0" rather than "N/A".
	 */
	@Override
	public String getPrice() {
		return price ==-404 ? String.valueOf(0):String.valueOf(price);
	}

	/**
	 * A free widget shows "Free"; otherwise a null or empty price text becomes "".
	 */
	@Override
	public String getPriceText() {
		if (widgetInfo.isFree()) {
			return "Free";
		} else {
			if (TextUtils.isEmpty(priceText)) {
				return "";
			} else
				return priceText;
		}
	}

	@Override
	public String getSlug() {
		return "";
	}

	@Override
	public String getTitle() {
		return widgetInfo.getTitle();
	}

	@Override
	public double getRate() {
		return 0;
	}

	@Override
	public String getAuthor() {
		return widgetInfo.getHighlightedText();
	}

	@Override
	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * Uses the first entry of the other payment methods only; a null or empty list gives "".
	 */
	@Override
	public String getPaymentMethodCode() {
		if(widgetInfo!=null&&widgetInfo.getOtherPaymentMethods()!=null&&
				widgetInfo.getOtherPaymentMethods().size()!=0){
			return widgetInfo.getOtherPaymentMethods().get(0).getMethodCode();
		}else {
			return "";
		}
	}

	/**
	 * Returns the product id from that same first entry, or "" when there is none.
	 */
	@Override
	public String getPaymentProductId() {
		if(CollectionUtils.isEmpty(widgetInfo.getOtherPaymentMethods())||(widgetInfo.getOtherPaymentMethods()==null||
				widgetInfo.getOtherPaymentMethods().size()==0)){
			return "";
		}else {
			return widgetInfo.getOtherPaymentMethods().get(0).getProductId();
		}
	}

	@Override
	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	@Override
	public String getSubtitle() {
		return widgetInfo.getHighlightedColor();
	}
}
