/*
 * Models one magazine subscription, with fields tied to JSON keys by @JsonProperty or copied from
 * an org.json object by the second constructor. Besides the server fields it carries a selected
 * flag that no JSON key maps to; it starts false and changes only through setSelected.
 */
package melnevex.lib.ookbeeme.service.magazine;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class MagazineSubscription
{
    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("magazineName")
    private String magazineName;
    @JsonProperty("subscriptionDateTime")
    private String subscriptionDateTime;
    @JsonProperty("latestIssueCodeGiven")
    private String latestIssueCodeGiven;
    @JsonProperty("id")
    private int id;
    private boolean selected;

    /**
     * Leaves every field at its Java default (null strings, id 0); SkipAddingIssuesRequest uses
     * this for its fallback result.
     */
    public MagazineSubscription() {
        super();
    }

    public int getId() {
        return id;
    }

    public String getLatestIssueCodeGiven() {
        return latestIssueCodeGiven;
    }

    public String getMagazineCode() {
        return magazineCode;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getSubscriptionDateTime() {
        return subscriptionDateTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Missing string keys become empty strings and a missing or non-numeric id becomes 0 through
     * optInt, so no field read here ends up null; selected stays false.
     */
    public MagazineSubscription(JSONObject jsonObject) {
        this.magazineCode = jsonObject.optString("magazineCode");
        this.magazineName = jsonObject.optString("magazineName");
        this.subscriptionDateTime = jsonObject.optString("subscriptionDateTime");
        this.latestIssueCodeGiven = jsonObject.optString("latestIssueCodeGiven");
        this.id = jsonObject.optInt("id");
    }
}
