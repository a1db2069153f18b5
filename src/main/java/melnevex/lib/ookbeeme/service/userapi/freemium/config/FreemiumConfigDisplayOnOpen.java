/*
 * Same shape as the close setting, used for open. It holds an ads type string plus an isDisplay
 * flag that stays false unless set.
 */
package melnevex.lib.ookbeeme.service.userapi.freemium.config;

public class FreemiumConfigDisplayOnOpen {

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
