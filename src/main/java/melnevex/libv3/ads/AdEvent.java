/*
 * Fixed ad events: the numeric code goes into a request's action type, and the label becomes an
 * analytics event name.
 */
package melnevex.libv3.ads;

/**
 * AdEvent is the event of ad display
 */
public enum AdEvent {
    VIEW(0, "ads-view"), CLICK(1, "ads-click"), FINISHED_REWARD(2, "ads-finished-reward");

    private int code;
    private String label;

    AdEvent(int code, String label) {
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
