/*
 * Payment outcome read from the data object of an MPay response: invoice number, success flag,
 * message and url, filled by Jackson from the matching keys and exposed read-only.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MPayPaymentInfo {

    @JsonProperty("invoiceNumber")
    private String invoiceNumber;
    @JsonProperty("isSuccess")
    private boolean isSuccess;

    @JsonProperty("message")
    private String message;
    @JsonProperty("url")
    private String url;
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess(){
        return isSuccess;
    }
}
