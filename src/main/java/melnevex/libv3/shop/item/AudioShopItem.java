/*
 * Adapts an AudioBookInfo2 to the ShopItem interface as an AUDIO item. Title, description, image,
 * free flag and payment details are read from the wrapped object on each call. Parent code, price
 * and price text are held locally and set by callers. getId2 builds an app path from the storage
 * folder name and the issue code. Getters the wrapped object has no data for return fixed values
 * such as "", 0 or -1.
 */
package melnevex.libv3.shop.item;

import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import org.springframework.util.CollectionUtils;

public class AudioShopItem implements ShopItem {

	private AudioBookInfo2 audio;
	private String parentCode;
	private String priceText = "";
	// -404 marks a price that was never set
	private float price = -404;
	private String issueCode = "";
	private boolean selected = false;

	public AudioShopItem(AudioBookInfo2 audio) {
        this.audio = audio;
    }


	@Override
	public String getId2() {
		return "/app/".concat(StorageHelper.folderName)
				.concat("/audio/")
				.concat(getIssueCode());
	}

	@Override
	public boolean isFree() {
		return audio.isMatureContent();
	}

	@Override
	public String getCoverUrl() {
		return null;
	}

	@Override
	public void setParentCode(String parent) {
		this.parentCode = parent;
	}

	@Override
	public ContentType getContentType() {
		return ContentType.AUDIO;
	}

	@Override
	public Object getData() {
		return audio;
	}

	@Override
	public String getDescription() {
		return audio.getDescription();
	}

	@Override
	public String getHeadCode() {
		return "";
	}

	@Override
	public String getImageUrl() {
		return audio.getImageUrl();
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
	 * Returns "0" while price still holds the -404 marker, else the float as text, so
	 * setPrice(35f) gives "35.0".
	 */
	@Override
	public String getPrice() {
		return price ==-404 ? String.valueOf(0):String.valueOf(price);
	}

	/**
	 * A free audio book always shows "Free" whatever was set; otherwise a null or empty priceText
	 * collapses to "".
	 */
	@Override
	public String getPriceText() {
		if (audio.isFree()) {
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
		return audio.getTitle();
	}

	@Override
	public double getRate() {
		return 0;
	}

	@Override
	public String getAuthor() {
		return "";
	}

	@Override
	public void setPrice(float price){
		this.price = price;
	}

	@Override
	public boolean isPurchased() {
		return false;
	}

	@Override
	public boolean isDisney() {
		return false;
	}

	/**
	 * Takes the first payment method only; "" covers a null audio, a null list and an empty list.
	 */
	@Override
	public String getPaymentMethodCode() {
		if(audio!=null&&audio.getPaymentMethods()!=null&&
				audio.getPaymentMethods().size()!=0){
			return audio.getPaymentMethods().get(0).getMethodCode();
		}else {
			return "";
		}
	}

	/**
	 * Uses the first payment method's product id, or "" when the list is null or empty.
	 */
	@Override
	public String getPaymentProductId() {
		if(CollectionUtils.isEmpty(audio.getPaymentMethods())||(audio.getPaymentMethods()==null||
				audio.getPaymentMethods().size()==0)){
			return "";
		}else {
			return audio.getPaymentMethods().get(0).getProductId();
		}
	}

	@Override
	public void setPriceText(String priceText){
		this.priceText = priceText;
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	/**
	 * Maps the currency code to a fixed index, e.g. "USD" gives 1 and "JPY" gives -1; a null
	 * currency throws NullPointerException because a String switch dereferences its value.
	 */
	public int getCurrencyIndex(){
		switch (audio.getCurrency()){
			case "THB":
				return 0;
			case "USD":
				return 1;
			case "EUR":
				return 2;
			case "VND":
				return 3;
			case "PHP":
				return 4;
				default:
					return -1;
		}
	}
}
