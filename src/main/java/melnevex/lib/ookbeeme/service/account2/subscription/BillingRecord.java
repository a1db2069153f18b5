package melnevex.lib.ookbeeme.service.account2.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of the user's billing history: what was bought, when and for how much.
 */
public class BillingRecord {
    @JsonProperty("productCode")
    private String productCode;
    @JsonProperty("date")
    private String date;
    @JsonProperty("amount")
    private double amount;
    @JsonProperty("currency")
    private String currency;

    public String getProductCode() {
        return productCode;
    }

    public String getDate() {
        return date;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
