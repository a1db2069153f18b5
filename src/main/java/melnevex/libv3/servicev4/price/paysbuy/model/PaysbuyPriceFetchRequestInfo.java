/*
 * Carries one Paysbuy price lookup entry, naming a product, a type and a payment method; Jackson
 * writes the three fields under the JSON keys given in their annotations.
 */
package melnevex.libv3.servicev4.price.paysbuy.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO of Paysbuy price fetching.
 */
public class PaysbuyPriceFetchRequestInfo {
    @JsonProperty("productId")
    private String productId;
    @JsonProperty("type")
    private String type;
    @JsonProperty("paymentMethod")
    private String paymentMethod;

    /**
     * Values are stored as given; no null checks are made.
     */
    public PaysbuyPriceFetchRequestInfo(String productId, String type, String paymentMethod) {
        this.productId = productId;
        this.type = type;
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }
}
