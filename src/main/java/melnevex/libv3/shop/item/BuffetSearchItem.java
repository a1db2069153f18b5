/*
 * Wraps a buffet search result for the shop list, copying its code into issueCode at construction
 * unless the item is audio. Title, cover image and permission level are read from the wrapped info
 * on each call. The permission level drives both the tier label from getAuthor and the colour name
 * from getSubtitle. The setters for price, price text and parent code ignore their arguments.
 */
package melnevex.libv3.shop.item;

import java.io.Serializable;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetItemInfo;

public class BuffetSearchItem implements ShopItem, Serializable {

	private SearchBuffetItemInfo buffetInfo;
	private String parentCode;
	private float price = -404;
	private String priceText = "";
	private String issueCode = "";
	private String headCode = "";
	private String contentKind = "book";
	private ContentType contentType;

	/**
	 * contentType must be set before bindInfo runs, since bindInfo reads it; with
	 * ContentType.AUDIO the issue code stays "".
	 */
	public BuffetSearchItem(SearchBuffetItemInfo buffetInfo, ContentType mContentType) {
		this.contentType = mContentType;
		this.buffetInfo = buffetInfo;
		bindInfo(buffetInfo);
	}

	private void bindInfo(SearchBuffetItemInfo buffetInfo) {
		if(contentType!=ContentType.AUDIO) {
			issueCode = buffetInfo.getCode();
		}
	}

	@Override
	public String getId2() {
		return null;
	}

	@Override
	public boolean isFree() {
		return buffetInfo.isMatureContent();
	}

	@Override
	public String getCoverUrl() {
		return null;
	}

	@Override
	public void setParentCode(String parent) {
	}

	@Override
	public ContentType getContentType() {
		return null;
	}

	@Override
	public Object getData() {
		return buffetInfo;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getHeadCode() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return buffetInfo.getCoverImageUrl();
	}

	@Override
	public String getIssueCode() {
		return issueCode;
	}

	@Override
	public String getParentCode() {
		return null;
	}

	@Override
	public int getPermission() {
		return buffetInfo.getPermissionLevel();
	}

	/**
	 * setPrice ignores its argument, so price keeps the -404 marker and this always returns "N/A".
	 */
	@Override
	public String getPrice() {
		return price==-404 ? "N/A":String.valueOf(price);
	}

	/**
	 * The price text slot carries the author from the buffet info.
	 */
	@Override
	public String getPriceText() {
		return buffetInfo.getAuthor();
	}

	@Override
	public String getSlug() {
		return null;
	}

	@Override
	public String getTitle() {
		return buffetInfo.getTitle();
	}

	@Override
	public double getRate() {
		return 0;
	}

	/**
	 * Levels 1, 2, 3 and 0 map to VALUE, BASIC, PREMIUM and FREE; any other level yields null.
	 */
	@Override
	public String getAuthor() {
        if(buffetInfo.getPermissionLevel()==1){
			return "VALUE";
		}else if(buffetInfo.getPermissionLevel()==2){
            return "BASIC";
        }else if(buffetInfo.getPermissionLevel()==3){
			return "PREMIUM";
		}else if(buffetInfo.getPermissionLevel()==0){
			return "FREE";
		}
		return null;
	}

	@Override
	public void setPrice(float price){}

	@Override
	public boolean isPurchased() {
		return false;
	}

	@Override
	public boolean isDisney() {
		return false;
	}

	@Override
	public String getPaymentMethodCode() {
		return null;
	}

	@Override
	public String getPaymentProductId() {
		return null;
	}

	@Override
	public void setPriceText(String priceText){}

	/**
	 * Uses the same levels as getAuthor: 1 and 0 give yellow, 2 blue, 3 red, anything else null.
	 */
	@Override
	public String getSubtitle() {
		if(buffetInfo.getPermissionLevel()==1){
			return "yellow";
		}else if(buffetInfo.getPermissionLevel()==2){
			return "blue";
		}else if(buffetInfo.getPermissionLevel()==3){
			return "red";
		}else if(buffetInfo.getPermissionLevel()==0){
			return "yellow";
		}
		return null;
	}

	/**
	 * Changing the type after construction does not recompute issueCode, which is set only in the
	 * constructor.
	 */
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;

	}
}
