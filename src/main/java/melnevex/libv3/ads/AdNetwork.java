/*
 * Ad networks: the code goes into a request's ads network field, and the label becomes the
 * display's network analytics value.
 */
package melnevex.libv3.ads;

/**
 * AdNetwork is the network of ads
 */
public enum AdNetwork {
    MELNEVEX(0, "northwind"), APPO(1, "appo");

    private int code;
    private String label;

    AdNetwork(int code, String label) {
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
