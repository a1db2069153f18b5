/*
 * One points transaction as bound by Jackson, with a numeric type code, its text form, a
 * description and an int amount.
 */
package melnevex.lib.ookbeeme.service.points;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PointsTransaction {
    /**
     * Kept as the raw string from the JSON; nothing in this class parses it into a date.
     */
    @JsonProperty("transactionDate")
    private String transactionDate;

    /**
     * Kept alongside transactionTypeText; this class does no mapping between the code and the
     * text.
     */
    @JsonProperty("transactionType")
    private int transactionType;

    @JsonProperty("transactionTypeText")
    private String transactionTypeText;

    @JsonProperty("description")
    private String description;

    @JsonProperty("amount")
    private int amount;

    public int getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public String getTransactionTypeText() {
        return transactionTypeText;
    }
}
