/*
 * Holds one SkillLane widget category from JSON, with its title, link URLs and the widgets listed
 * under it, and turns it into a MagazineGroupInfo through toMagazineGroupInfo.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SkillLaneWidgetCatInfo {
    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("sortLinkUrl")
    private String sortLinkUrl;

    @JsonProperty("title")
    private String title;

    /**
     * Bound to the JSON key widgets, not to the field's own name; it stays null when the key is
     * absent.
     */
    @JsonProperty("widgets")
    private List<SkillLaneWidgetInfo> widgetInfoList;

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public String getSortLinkUrl() {
        return this.sortLinkUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public List<SkillLaneWidgetInfo> getWidgetInfoList() {
        return this.widgetInfoList;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setSortLinkUrl(String sortLinkUrl) {
        this.sortLinkUrl = sortLinkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidgetInfoList(List<SkillLaneWidgetInfo> widgetInfoList) {
        this.widgetInfoList = widgetInfoList;
    }
    /**
     * Fills a new MagazineGroupInfo on each call. title goes to the display text, linkUrl is
     * passed as the icon image URL, and the widget list is handed over as is, so a null list stays
     * null.
     */
    public MagazineGroupInfo toMagazineGroupInfo() {
        MagazineGroupInfo magazineGroupInfo = new MagazineGroupInfo();
        magazineGroupInfo.setDisplayText(title);
        magazineGroupInfo.setIconImageUrl(linkUrl);
        magazineGroupInfo.setSkillLaneItem(widgetInfoList);
        magazineGroupInfo.setSortLinkUrl(sortLinkUrl);
        return magazineGroupInfo;
    }
}
