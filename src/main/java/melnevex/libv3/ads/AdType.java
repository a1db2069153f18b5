/*
 * Ad formats: the request base classes write INTERSTITIAL's or VIDEO_REWARD's code into the
 * request's ads type.
 */
package melnevex.libv3.ads;

/**
 * AdType is the type of ad
 */
public enum AdType {
    INTERSTITIAL(0, "interstitial"), VIDEO_REWARD(1, "video");

    private int code;
    private String label;

    AdType(int code, String label) {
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
