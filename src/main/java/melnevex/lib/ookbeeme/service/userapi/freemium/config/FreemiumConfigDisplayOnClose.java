/*
 * One display rule for close: an ads type string and an isDisplay flag, read and written through
 * getIsDisplay and setIsDisplay and false until set.
 */
package melnevex.lib.ookbeeme.service.userapi.freemium.config;

public class FreemiumConfigDisplayOnClose {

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
