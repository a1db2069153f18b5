/*
 * Serializable price entry for one payment channel of a product, filled by Jackson from a
 * payment-channels response. Six fields carry explicit JsonProperty names that match the JSON
 * keys, and price is read as a double. Each field has a plain getter and setter with no
 * validation, so the values are exactly what Jackson or a caller stored.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PriceStoreInfo implements Serializable {
    @JsonProperty("paymentChannelProductId")
    private String paymentChannelProductId;

    @JsonProperty("paymentChannelName")
    private String paymentChannelName;

    @JsonProperty("paymentChannelCode")
    private String paymentChannelCode;

    @JsonProperty("priceCurrency")
    private String priceCurrency;

    @JsonProperty("priceDisplayText")
    private String priceDisplayText;

    /**
     * As a primitive double, price stays 0.0 when the JSON has no price value.
     */
    @JsonProperty("price")
    private double price;

    /**
     * These two fields have no JsonProperty annotation, unlike the fields above; setProductId and
     * setSkuFromGoogle let code fill them after parsing.
     */
    private String productId;
    private String skuFromGoogle;

    public String getPaymentChannelCode() {
        return paymentChannelCode;
    }

    public String getPaymentChannelName() {
        return paymentChannelName;
    }

    public String getPaymentChannelProductId() {
        return paymentChannelProductId;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public String getPriceDisplayText() {
        return priceDisplayText;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkuFromGoogle() {
        return skuFromGoogle;
    }

    public void setPaymentChannelCode(String paymentChannelCode) {
        this.paymentChannelCode = paymentChannelCode;
    }

    public void setPaymentChannelName(String paymentChannelName) {
        this.paymentChannelName = paymentChannelName;
    }

    public void setPaymentChannelProductId(String paymentChannelProductId) {
        this.paymentChannelProductId = paymentChannelProductId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public void setPriceDisplayText(String priceDisplayText) {
        this.priceDisplayText = priceDisplayText;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSkuFromGoogle(String skuFromGoogle) {
        this.skuFromGoogle = skuFromGoogle;
    }
}
