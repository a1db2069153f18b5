/*
 * One priced item as sent by the server. Jackson fills it, and it implements Serializable so it
 * can travel through Java serialization. The numeric price and the display texts arrive
 * separately: nothing here formats price into priceText, discountPriceText or fullPriceText, so
 * each text is used exactly as received.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PurchasableItem implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -8536408572588435756L;

	@JsonProperty("currencyCode")
	private String currencyCode;

	@JsonProperty("description")
	private String description;

	@JsonProperty("discountPriceText")
	private String discountPriceText;

	@JsonProperty("fullPriceText")
	private String fullPriceText;

	@JsonProperty("paymentUrl")
	private String paymentUrl;

	/**
	 * The price arrives as a double, independent of the text fields. The currency comes separately
	 * in currencyCode.
	 */
	@JsonProperty("price")
	private double price;

	@JsonProperty("productCode")
	private String productCode;

	@JsonProperty("priceText")
	private String priceText;

	@JsonProperty("purchaseCode")
	private String purchaseCode;

	/**
	 * promotionText and promotionTextStrike are plain strings; nothing here links them to
	 * isPromotionPrice, so the flag and the texts can disagree if the server sends them that way.
	 */
	@JsonProperty("promotionText")
	private String promotionText;

	@JsonProperty("subscriptionLength")
	private int subscriptionLength;

	@JsonProperty("promotionTextStrike")
	private String promotionTextStrike;

	@JsonProperty("isPromotionPrice")
	private boolean isPromotionPrice;

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getDescription() {
		return description;
	}

	public String getDiscountPriceText() {
		return discountPriceText;
	}

	public String getFullPriceText() {
		return fullPriceText;
	}

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public double getPrice() {
		return price;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getPriceText() {
		return priceText;
	}

	public String getPurchaseCode() {
		return purchaseCode;
	}

	public String getPromotionText() {
		return promotionText;
	}

	public int getSubscriptionLength() {
		return subscriptionLength;
	}

	public String getPromotionTextStrike() {
		return promotionTextStrike;
	}

	public boolean isPromotionPrice() {
		return isPromotionPrice;
	}
}
