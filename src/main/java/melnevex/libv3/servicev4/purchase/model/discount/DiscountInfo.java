/*
 * Maps a discount calculation response to a Java object: overall prices, currency, a success flag,
 * a message, and per-item and exception lists. Jackson binds each field by its @JsonProperty key,
 * and the class offers only getters.
 */
package melnevex.libv3.servicev4.purchase.model.discount;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DiscountInfo {

    @JsonProperty("currencyCode")
    private String currencyCode;

    /**
     * Null when the JSON has no exceptionItems key, since the field has no initializer; callers
     * iterating it must check for null.
     */
    @JsonProperty("exceptionItems")
    private List<DiscountExceptionItemInfo> discountExceptionItemInfoList;

    @JsonProperty("discountPrice")
    private double discountPrice;

    /**
     * The annotation binds the JSON key isSuccess to this field; missing in the JSON, it stays
     * false.
     */
    @JsonProperty("isSuccess")
    private boolean isSuccess;

    @JsonProperty("message")
    private String message;

    @JsonProperty("originalPrice")
    private double originalPrice;

    @JsonProperty("price")
    private double price;

    /**
     * Null when purchaseItems is absent from the JSON, for the same reason as the exception list.
     */
    @JsonProperty("purchaseItems")
    private List<DiscountPurchaseItemInfo> purchaseItemsInfoList;


    public String getCurrencyCode() {
        return currencyCode;
    }

    public List<DiscountExceptionItemInfo> getDiscountExceptionItemInfoList() {
        return discountExceptionItemInfoList;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public String getMessage() {
        return message;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getPrice() {
        return price;
    }

    public List<DiscountPurchaseItemInfo> getPurchaseItemsInfoList() {
        return purchaseItemsInfoList;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
