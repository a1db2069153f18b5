/*
 * Holds a magazine buffet search answer grouped by section: a country code, display text, name and
 * a list of MagazineGroupInfo groups, all read from JSON and replaceable through setters.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SearchBuffetMagGroupResult {
    @JsonProperty("countryCode")
    private String countryCode;
    @JsonProperty("displayText")
    private String displayText;
    /**
     * Has no initialiser, so it stays null when the JSON has no itemGroups key, unlike the items
     * list inside each group.
     */
    @JsonProperty("itemGroups")
    private List<MagazineGroupInfo> itemGroups;
    @JsonProperty("name")
    private String name;

    public String getCountryCode() {
        return countryCode;
    }

    public String getDisplayText() {
        return displayText;
    }

    public List<MagazineGroupInfo> getItemGroups() {
        return itemGroups;
    }

    public String getName() {
        return name;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setItemGroups(List<MagazineGroupInfo> itemGroups) {
        this.itemGroups = itemGroups;
    }

    public void setName(String name) {
        this.name = name;
    }
}
