/*
 * Holds one priced item read back from the Paysbuy price lookup; Jackson fills the private fields
 * from the annotated JSON keys, and callers read them through the getters.
 */
package melnevex.libv3.servicev4.price.paysbuy.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO for Paysbuy price fetching.
 */
public class PaysbuyPriceFetchResponseInfo {

    @JsonProperty("currencyCode")
    private String currencyCode;
    /**
     * Kept as an int, so a response without a price key leaves it at 0.
     */
    @JsonProperty("price")
    private int price;
    @JsonProperty("priceText")
    private String priceText;
    @JsonProperty("productCode")
    private String productCode;
    @JsonProperty("purchaseCode")
    private String purchaseCode;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }
}
