/*
 * Holds one audio catalog entry as Jackson binds it from JSON, and converts it into the shared
 * MagazineInfo model. Most fields map one-to-one to JSON keys, but the "coverImageUrl" key lands
 * in imageUrl. toMagazineInfo copies the fields across and reuses the subtitle and cover for the
 * issue-related slots.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;

public class MetaAudioInfo {

    @JsonProperty("audioId")
    private int audioId;

    @JsonProperty("audioSampleUrl")
    private String audioSampleUrl;

    @JsonProperty("code")
    private String code;

    @JsonProperty("coverImageUrl")
    private String imageUrl;

    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("permissionLevel")
    private int permissionLevel;

    @JsonProperty("rating")
    private int rating;

    @JsonProperty("subtitle")
    private String subtitle;

    @JsonProperty("title")
    private String title;

    public int getAudioId() {
        return audioId;
    }

    public String getAudioSampleUrl() {
        return audioSampleUrl;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public int getRating() {
        return rating;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    /**
     * Builds a new MagazineInfo on each call. The audio ID also serves as the code, so an audioId
     * of 42 gives code "42", whatever the JSON "code" held.
     */
    public MagazineInfo toMagazineInfo() {
        MagazineInfo info = new MagazineInfo();
        info.setAudioId(getAudioId());
        info.setTitle(getTitle());
        info.setSubTitle(getSubtitle());
        info.set_permissionLevel(getPermissionLevel());
        info.setCode(getAudioId() + "");
        info.setImageUrl(getImageUrl());
        info.setMatureContent(isMatureContent());
        info.setRating(getRating());
        if ((getLinkUrl() == null) || (getLinkUrl().isEmpty())) {
            info.setLinkUrl(AppConfig.getInstance().getExtraKey() + "://au/" + getAudioId());
        }
        info.setLatestBackIssueName(getSubtitle());
        info.setLatestIssueName(getSubtitle());
        info.setLatestBackIssueImageUrl(getImageUrl());
        info.setAudioSampleUrl(getAudioSampleUrl());
        return info;
    }
}
