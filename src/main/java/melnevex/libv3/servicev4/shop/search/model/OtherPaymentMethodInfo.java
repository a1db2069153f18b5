/*
 * Holds a payment method code and a product id read from JSON, with only getters. Both fields are
 * Strings, so instances can go through Java serialization.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class OtherPaymentMethodInfo implements Serializable {
    @JsonProperty("methodCode")
    private String methodCode;

    @JsonProperty("productId")
    private String productId;

    public String getMethodCode() {
        return methodCode;
    }

    public String getProductId() {
        return productId;
    }
}
