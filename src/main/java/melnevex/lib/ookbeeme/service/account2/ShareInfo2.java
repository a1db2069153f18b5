package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A promotion the user can share: its title, subtitle, detail text, cover image and share link.
 */
public class ShareInfo2 implements Serializable {
    @JsonProperty("title")
    private String title;
    @JsonProperty("subTitle")
    private String subTitle;
    @JsonProperty("detail")
    private String detail;
    @JsonProperty("coverUrl")
    private String coverUrl;
    @JsonProperty("shareLink")
    private String shareLink;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDetail() {
        return detail;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getShareLink() {
        return shareLink;
    }
}
