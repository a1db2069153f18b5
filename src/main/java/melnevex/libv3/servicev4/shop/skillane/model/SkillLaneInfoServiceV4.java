/*
 * Holds one course record that Jackson fills from JSON through the JsonProperty keys and that
 * callers read only through getters, as no setters exist. Glances, instructors and parts are
 * nested lists of their own model types.
 */
package melnevex.libv3.servicev4.shop.skillane.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;

public class SkillLaneInfoServiceV4 implements Serializable {

    /**
     * Android, iOS and general prices are kept as unparsed strings; any number or currency
     * handling is left to callers.
     */
    @JsonProperty("android_price")
    private String androidPrice;
    @JsonProperty("description")
    private String description;
    @JsonProperty("fb_share_img")
    private String fbShareImage;
    @JsonProperty("glances")
    private List<SkillLaneGlancesInfoServiceV4> glances;
    @JsonProperty("highlight_img")
    private String highlightImage;
    @JsonProperty("id")
    private String id;
    @JsonProperty("instructors")
    private List<SkillLaneInstructorsInfoServiceV4> instructors;
    @JsonProperty("ios_price")
    private String iosPrice;
    @JsonProperty("name")
    private String name;
    /**
     * The element type comes from the library API model package, unlike the glances and
     * instructors types, which sit in this package.
     */
    @JsonProperty("parts")
    private List<SkillLanePartsInfoServiceV4> parts;
    @JsonProperty("preview_image")
    private String previewImage;
    @JsonProperty("preview_video")
    private String previewVideo;
    @JsonProperty("price")
    private String price;
    /**
     * Both flags read false when their keys are absent, as primitive booleans cannot be null.
     */
    @JsonProperty("isFree")
    private boolean isFree;
    @JsonProperty("disable_intro")
    private boolean disableIntro;

    public String getAndroidPrice() {
        return androidPrice;
    }

    public String getDescription() {
        return description;
    }

    public String getFbShareImage() {
        return fbShareImage;
    }

    /**
     * Lists are returned as stored, so an absent key yields null, not an empty list, and callers
     * share the same list.
     */
    public List<SkillLaneGlancesInfoServiceV4> getGlances() {
        return glances;
    }

    public String getHighlightImage() {
        return highlightImage;
    }

    public String getId() {
        return id;
    }

    public List<SkillLaneInstructorsInfoServiceV4> getInstructors() {
        return instructors;
    }

    public String getIosPrice() {
        return iosPrice;
    }

    public String getName() {
        return name;
    }

    public List<SkillLanePartsInfoServiceV4> getParts() {
        return parts;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public String getPrice() {
        return price;
    }

    public boolean isDisableIntro() {
        return disableIntro;
    }

    public boolean isFree() {
        return isFree;
    }
}
