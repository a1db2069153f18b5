/*
 * Plain bean holding freemium reading settings. It has three display settings, for open, reading
 * and close, each an ads type plus a display flag. It also holds time values kept as strings, a
 * page-swipe count as an int, and two state flags. It is the data type of FreemiumConfigResult, so
 * it holds what FreemiumConfigRequestV2 fetches, and readers take values through its getters.
 */
package melnevex.lib.ookbeeme.service.userapi.freemium.config;

public class FreemiumConfig {

    /**
     * The nested display settings stay null when not set. Callers must check for null before
     * reading adsType or isDisplay from them.
     */
    private FreemiumConfigDisplayOnClose displayOnClose;

    private FreemiumConfigDisplayOnOpen displayOnOpen;

    private FreemiumConfigDisplayOnReading displayOnReading;

    private String displayTimeExtend;

    private String displayVipFreeTime;

    /**
     * Both boolean flags default to false when never set. Their accessors use the getIs/setIs
     * naming rather than the isX form.
     */
    private boolean isDisplayTimeExtend;

    private boolean isStartedRead;

    private String nextTimeLocal;

    /**
     * Stays 0 when never set. It is the only numeric setting here; the occurrence, remaining and
     * next times are kept as unparsed strings.
     */
    private int occursEveryPageSwipe;

    private String occursEveryTime;

    private String timeRemain;

    public FreemiumConfigDisplayOnClose getDisplayOnClose() {
        return displayOnClose;
    }

    public FreemiumConfigDisplayOnOpen getDisplayOnOpen() {
        return displayOnOpen;
    }

    public FreemiumConfigDisplayOnReading getDisplayOnReading() {
        return displayOnReading;
    }

    public String getDisplayTimeExtend() {
        return displayTimeExtend;
    }

    public String getDisplayVipFreeTime() {
        return displayVipFreeTime;
    }

    public boolean getIsDisplayTimeExtend() {
        return isDisplayTimeExtend;
    }

    public boolean getIsStartedRead() {
        return isStartedRead;
    }

    public String getNextTimeLocal() {
        return nextTimeLocal;
    }

    public int getOccursEveryPageSwipe() {
        return occursEveryPageSwipe;
    }

    public String getOccursEveryTime() {
        return occursEveryTime;
    }

    public String getTimeRemain() {
        return timeRemain;
    }

    public void setDisplayOnClose(FreemiumConfigDisplayOnClose displayOnClose) {
        this.displayOnClose = displayOnClose;
    }

    public void setDisplayOnOpen(FreemiumConfigDisplayOnOpen displayOnOpen) {
        this.displayOnOpen = displayOnOpen;
    }

    public void setDisplayOnReading(FreemiumConfigDisplayOnReading displayOnReading) {
        this.displayOnReading = displayOnReading;
    }

    public void setDisplayTimeExtend(String displayTimeExtend) {
        this.displayTimeExtend = displayTimeExtend;
    }
    public void setIsDisplayTimeExtend(boolean displayTimeExtend) {
        isDisplayTimeExtend = displayTimeExtend;
    }

    public void setIsStartedRead(boolean startedRead) {
        isStartedRead = startedRead;
    }

    public void setNextTimeLocal(String nextTimeLocal) {
        this.nextTimeLocal = nextTimeLocal;
    }

    public void setOccursEveryPageSwipe(int occursEveryPageSwipe) {
        this.occursEveryPageSwipe = occursEveryPageSwipe;
    }

    public void setOccursEveryTime(String occursEveryTime) {
        this.occursEveryTime = occursEveryTime;
    }

    public void setTimeRemain(String timeRemain) {
        this.timeRemain = timeRemain;
    }

}
