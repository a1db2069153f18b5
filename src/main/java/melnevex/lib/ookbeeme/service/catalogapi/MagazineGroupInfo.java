/*
 * Describes one catalog group for display: its heading text, link, icon and a list of items read
 * from the JSON key items. A skill-lane flag switches getListMagazine from that list to
 * MagazineInfo objects built on each call from SkillLaneWidgetInfo entries. Explore items, the
 * skill-lane entries, the sort link and the banner flag carry no @JsonProperty names, and their
 * setters set them.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.DisplayTextProvider;

public class MagazineGroupInfo implements DisplayTextProvider {

    @JsonProperty("displayText")
    private String displayText;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("iconImageUrl")
    private String iconUrlImage;
    @JsonProperty("linkName")
    private String linkName;

    @JsonProperty("items")
    private List<MagazineInfo> listMagazine = new ArrayList<>();
    /**
     * Exposed as getList and setList, and kept apart from the magazine items.
     */
    private List<ExploreItems> exploreitems = new ArrayList<>();

    @JsonProperty("localeId")
    private String localieId ;
    /**
     * When true, getListMagazine ignores listMagazine and builds its items from skillLaneItem.
     */
    private boolean isSkillLane;
    private List<SkillLaneWidgetInfo> skillLaneItem = new ArrayList<>();

    /**
     * Kept as an untyped Object; no method in this class reads it.
     */
    @JsonProperty("localisedObjects")
    private Object localiedObject;
    private String sortLinkUrl ;
    /**
     * Only setToBannerType changes this flag, and only to true.
     */
    private boolean _isBanner;


    @Override
    public String getDisplayText() {
        return displayText;
    }

    public String getIconImageUrl() {
        return iconUrlImage;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public List<ExploreItems> getList() {
        return exploreitems;
    }

    /**
     * Skill-lane mode makes a fresh list on each call, so edits to the returned list are lost.
     * Each entry's description becomes the subtitle and its product id the issue code, so id 17
     * gives 17, and every entry needs a non-null product. Otherwise the stored list itself is
     * returned.
     */
    public List<? extends MagazineInfo> getListMagazine() {
        if (isSkillLane) {
            List<MagazineInfo> list = new ArrayList<>();
            for (int i=0; i<skillLaneItem.size();i++) {
                MagazineInfo info = new MagazineInfo();
                info.setIsDisney(false);
                info.setTitle(skillLaneItem.get(i).getTitle());
                info.setLinkUrl(skillLaneItem.get(i).getLinkUrl());
                info.setImageUrl(skillLaneItem.get(i).getImageUrl());
                info.setSubTitle(skillLaneItem.get(i).getDescription());
                info.setIssueCode(String.valueOf(skillLaneItem.get(i).getProduct().getId()));
                list.add(info);
            }
            return list;
        }
        else {
            return listMagazine;
        }
    }

    public String getLocalieId() {
        return localieId;
    }

    public List<SkillLaneWidgetInfo> getSkillLaneItem() {
        return skillLaneItem;
    }

    public String getSortLinkUrl() {
        return sortLinkUrl;
    }

    public boolean isBanner() {
        return _isBanner;
    }

    public boolean isSkillLane() {
        return isSkillLane;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setIconImageUrl(String url) {
        iconUrlImage = url;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setList(List<ExploreItems> exploreitems) {
        this.exploreitems = exploreitems;
    }

    // magazine list
    public void setListMagazineInfo(List<MagazineInfo> magazinelist ) {
        listMagazine = magazinelist;
    }

    public void setLocalieId(String id) {
        localieId = id;
    }

    public void setSkillLane(boolean isSkillLane) {
        this.isSkillLane = isSkillLane;
    }

    public void setSkillLaneItem(List<SkillLaneWidgetInfo> skillLaneItem) {
        this.skillLaneItem = skillLaneItem;
    }

    public void setSortLinkUrl(String url) {
        sortLinkUrl = url ;
    }

    /**
     * One-way: no method in this class resets the banner flag.
     */
    public void setToBannerType() {
        _isBanner = true;
    }

}
