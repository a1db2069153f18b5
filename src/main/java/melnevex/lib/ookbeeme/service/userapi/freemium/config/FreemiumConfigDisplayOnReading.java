/*
 * Same shape again, for the reading setting: an ads type and a display flag. adsType stays null
 * until set.
 */
package melnevex.lib.ookbeeme.service.userapi.freemium.config;

public class FreemiumConfigDisplayOnReading {

    private String adsType;

    private boolean isDisplay;

    public String getAdsType() {
        return adsType;
    }

    public boolean getIsDisplay() {
        return isDisplay;
    }
    public void setAdsType(String adsType) {
        this.adsType = adsType;
    }

    public void setIsDisplay(boolean display) {
        isDisplay = display;
    }

}
