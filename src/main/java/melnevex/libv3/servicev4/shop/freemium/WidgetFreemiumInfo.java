/*
 * A freemium widget entry mapped by Jackson on top of WidgetInfoServiceV4, so it can be handled
 * through that base type. It overrides the cover, image, title and mature getters with its own
 * fields and leaves the link to the base. toWidgetInfoServiceV4 turns it into a plain base
 * instance.
 */
package melnevex.libv3.servicev4.shop.freemium;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import melnevex.libv3.servicev4.shop.detail.magazine.model.ContentFormat;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

public class WidgetFreemiumInfo extends WidgetInfoServiceV4 implements Serializable {
    @JsonProperty("contentType")
    private String contentType;
    @JsonProperty("contentFormat")
    private ContentFormat contentFormat;
    @JsonProperty("code")
    private String code;
    @JsonProperty("headCode")
    private String headCode;
    @JsonProperty("title")
    private String title;
    @JsonProperty("subTitle")
    private String subTitle;
    @JsonProperty("coverUrl")
    private String coverUrl;
    @JsonProperty("isDisplayAds")
    private boolean isDisplayAds;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("issueDate")
    private String issueDate;

    public String getCode() {
        return code;
    }

    public ContentFormat getContentFormat() {
        return contentFormat;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    public String getHeadCode() {
        return headCode;
    }

    /**
     * Returns coverUrl as well, so image and cover reads agree for this type.
     */
    @Override
    public String getImageUrl() {
        return coverUrl;
    }

    public String getIssueDate() {
        return issueDate;
    }

    /**
     * Defers to the base class, because this type declares no link field of its own.
     */
    @Override
    public String getLinkUrl() {
        return super.getLinkUrl();
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public boolean isDisplayAds() {
        return isDisplayAds;
    }

    @Override
    public boolean isMatureContent() {
        return isMatureContent;
    }

    /**
     * Passes this entry and the caller's position to the base constructor, which decides what is
     * copied.
     */
    public WidgetInfoServiceV4 toWidgetInfoServiceV4(int pos){
        return new WidgetInfoServiceV4(this,pos);
    }
}
