package melnevex.libv3.ads;

/**
 * TransactionType is the type of transaction for each type of ad
 */
public enum TransactionType {
    /**
     * Code is sent as the transaction type to the server; label is tracked in analytics.
     */
    NORMAL(0, "normal"), EXTEND(1, "extend"), REQUEST_EXTEND(2, "request-extend");

    private int code;
    private String label;

    /**
     * Each constant pairs a numeric code with a text label.
     */
    TransactionType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
