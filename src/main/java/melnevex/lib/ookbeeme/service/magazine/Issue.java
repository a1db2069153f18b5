/*
 * Holds one magazine issue's identifying codes, name, cover image address, dates and page count,
 * with each field tied to its JSON key through @JsonProperty. The constructor copies the string
 * fields from an org.json object, and the class exposes getters only, with no setters.
 */
package melnevex.lib.ookbeeme.service.magazine;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class Issue
{
    @JsonProperty("code")
    private String code;
    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("issueName")
    private String issueName;
    @JsonProperty("coverImageUrl")
    private String coverImageUrl;
    @JsonProperty("publishDate")
    private String publishDate;
    @JsonProperty("availableDate")
    private String availableDate;
    @JsonProperty("contentPageCount")
    private int contentPageCount;

    /**
     * optString gives an empty string for a missing key, so the five fields read here are not null
     * afterwards; a null jsonObject fails with a NullPointerException.
     */
    public Issue(JSONObject jsonObject) {
        this.code = jsonObject.optString("code");
        this.magazineCode = jsonObject.optString("magazineCode");
        this.issueName = jsonObject.optString("issueName");
        this.coverImageUrl = jsonObject.optString("coverImageUrl");
        this.publishDate = jsonObject.optString("publishDate");
    }

    public String getAvailableDate() {
        return availableDate;
    }

    public String getCode() {
        return code;
    }

    public int getContentPageCount() {
        return contentPageCount;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getMagazineCode() {
        return magazineCode;
    }

    public String getPublishDate() {
        return publishDate;
    }
}
