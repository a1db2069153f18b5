/*
 * Describes one group of magazine search results read from JSON: its display text, icon, link name
 * and URL, locale id and an items list of SearchMagazineItemInfo. Setters let code build or adjust
 * a group by hand. A banner flag, never read from JSON, marks the groups that were switched by
 * setToBannerType.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.DisplayTextProvider;

public class MagazineGroupInfo implements DisplayTextProvider {
    /**
     * Starts false, and only setToBannerType changes it; no method clears it again.
     */
    private boolean _isBanner;

    @JsonProperty("displayText")
    private String displayText;

    @JsonProperty("iconImageUrl")
    private String iconUrlImage;

    @JsonProperty("linkName")
    private String linkName;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("localeId")
    private String localieId;

    @JsonProperty("localisedObjects")
    private Object localiedObject;

    /**
     * Initialised empty, so a group without an items key still returns a non-null list.
     */
    @JsonProperty("items")
    private List<SearchMagazineItemInfo> listMagazine = new ArrayList<>();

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

    /**
     * Returns the stored list itself, typed with a wildcard so callers cannot add elements other
     * than null through this reference.
     */
    public List<? extends SearchMagazineItemInfo> getListMagazine() {
        return listMagazine;
    }

    public String getLocalieId() {
        return localieId;
    }

    public boolean isBanner() {
        return _isBanner;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setIconImageUrl(String iconUrlImage) {
        this.iconUrlImage = iconUrlImage;
    }

    public void setListMagazineInfo(List<SearchMagazineItemInfo> _listMagazine) {
        this.listMagazine = _listMagazine;
    }

    public void setLocalieId(String localieId) {
        this.localieId = localieId;
    }

    public void setToBannerType() {
        _isBanner = true;
    }
}
