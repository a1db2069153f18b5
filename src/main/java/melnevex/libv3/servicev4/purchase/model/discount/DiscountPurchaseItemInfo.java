/*
 * Describes one purchasable item. It serves both ways: as a response entry filled by Jackson, and,
 * built from code, as an element of the purchaseItems array a discount payment request sends.
 */
package melnevex.libv3.servicev4.purchase.model.discount;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DiscountPurchaseItemInfo {

    @JsonProperty("currencyCode")
    private String currencyCode;
    @JsonProperty("discountPrice")
    private double discountPrice;
    @JsonProperty("itemMessage")
    private String itemMessage;
    @JsonProperty("originalPrice")
    private double originalPrice;
    @JsonProperty("price")
    private double price;
    @JsonProperty("productId")
    private String productId;
    @JsonProperty("purchaseCode")
    private String purchaseCode;
    @JsonProperty("type")
    private String type;
    @JsonProperty("paymentMethod")
    private String paymentMethod;

    /**
     * Sets only the code, type and payment method used when sending a request; the prices stay
     * 0.0, and the currency, message and product id stay null.
     */
    public DiscountPurchaseItemInfo(String purchaseCode, String type, String paymentMethod) {
        this.purchaseCode = purchaseCode;
        this.type = type;
        this.paymentMethod = paymentMethod;
    }

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the annotated
     * fields from JSON.
     */
    public DiscountPurchaseItemInfo() {

    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public String getItemMessage() {
        return itemMessage;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public double getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getType() {
        return type;
    }
}
