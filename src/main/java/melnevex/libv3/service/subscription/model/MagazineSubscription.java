/*
 * Jackson model of one magazine subscription entry, with a selected flag kept alongside the mapped
 * fields.
 */
package melnevex.libv3.service.subscription.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MagazineSubscription{
    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("magazineName")
    private String magazineName;
    @JsonProperty("isAutoRenewal")
    private boolean isAutoRenewal;
    @JsonProperty("renewSubId")
    private int renewSubId;
    @JsonProperty("messageText")
    private String messageText;
    @JsonProperty("remainingIssueCount")
    private int remainingIssueCount;
    @JsonProperty("subscribeDate")
    private String subscribeDate;
    @JsonProperty("lastUpdate")
    private String lastUpdate;
    private boolean selected;
    @JsonProperty("isUnRenewSub")
    private boolean isUnRenewSub;


    public String getMagazineCode() {
        return magazineCode;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public int getRemainingIssueCount() {
        return remainingIssueCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
