/*
 * Holds one exception entry of a discount response. Jackson fills the private fields by their
 * @JsonProperty keys, and the class offers only getters, so code here only reads the values.
 */
package melnevex.libv3.servicev4.purchase.model.discount;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DiscountExceptionItemInfo {

    @JsonProperty("message")
    private String message;
    @JsonProperty("paymentMethod")
    private String paymentMethod;
    @JsonProperty("purchaseCode")
    private String purchaseCode;
    @JsonProperty("type")
    private String type;

    public String getMessage() {
        return message;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getType() {
        return type;
    }
}
