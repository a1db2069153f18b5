/*
 * Jackson-mapped catalog node holding names, locale and repository URLs, plus nested sections for
 * audio, books, magazines, skill lanes and Disney books that reuse this same shape through
 * subclasses. The item group list has a wildcard return type so CatalogDisneyInfo can return its
 * own group type. The request classes also store it with Gson, which ignores @JsonProperty and
 * uses the Java field names, so renaming a field changes the cached JSON keys.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CatalogInfo {

    @JsonProperty("countryCode")
    private String countryCode;

    @JsonProperty("displayText")
    private String displayText;

    @JsonProperty("name")
    private String name;

    @JsonProperty("localeId")
    private String localeId;

    /**
     * The JSON key "itemRepositoryUrl" fills this field; the Gson cache stores it as "itemResUrl".
     */
    @JsonProperty("itemRepositoryUrl")
    private String itemResUrl;

    @JsonProperty("bookItemRepositoryUrl")
    private String bookItemRepositoryUrl;

    @JsonProperty("magazineItemRepositoryUrl")
    private String magazineItemRepositoryUrll;

    /**
     * Filled from "bannerRepositoryUrl" and returned by getBannerResponseUrl.
     */
    @JsonProperty("bannerRepositoryUrl")
    private String bannerUrl;

    @JsonProperty("audio")
    private CatalogAudioInfo audio;

    @JsonProperty("books")
    private CatalogBookInfo books;

    @JsonProperty("magazines")
    private CatalogMagazineInfo magazines;

    @JsonProperty("skillLane")
    private CatalogSkillLaneInfo skillLane;

    @JsonProperty("disneyBooks")
    private CatalogDisneyInfo disneyBooks;

    /**
     * Not annotated; callers set it through setSelectedPackage.
     */
    private boolean isSelectedPackage;

    /**
     * Starts empty so getMagazineGroup does not return null when the key is absent.
     */
    @JsonProperty("itemGroups")
    private List<MagazineGroupInfo> magazineGroup = new ArrayList<MagazineGroupInfo>();

    private Object localisedObject;

    @JsonProperty("widgets")
    private List<SkillLaneWidgetCatInfo> widgets;

    public String getName() {
        return name;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * Returns "" rather than null when no country code was given.
     */
    public String getCountryCode() {
        return countryCode == null ? "" : countryCode;
    }

    public String getLocalId() {
        return localeId;
    }

    public String getItemResponseUrl() {
        return itemResUrl;
    }

    public String getBannerResponseUrl() {
        return bannerUrl;
    }

    public void setDisplayName(String pDisplayName) {
        displayText = pDisplayName;
    }

    public void setItemResUrl(String pUrl) {
        itemResUrl = pUrl;
    }

    public void setLocalId(String pLocalId) {
        localeId = pLocalId;
    }

    public void setName(String pName) {
        name = pName;
    }

    public void setCountryCode(String pCountryCode) {
        countryCode = pCountryCode;
    }

    public void setCatalogAudio(CatalogAudioInfo pCatalogAudio) {
    }

    public CatalogAudioInfo getCatalogAudio() {
        return audio;
    }

    public void setCatalogBook(CatalogBookInfo pCatalogBook) {
        books = pCatalogBook;
    }

    public CatalogBookInfo getCatalogBook() {
        return books;
    }

    public void setCatalogMagazine(CatalogMagazineInfo pCatalogMagazine) {
        magazines = pCatalogMagazine;
    }

    public CatalogMagazineInfo getCatalogMagazine() {
        return magazines;
    }

    public CatalogSkillLaneInfo getCatalogSkillLane() {
        return skillLane;
    }

    public CatalogDisneyInfo getCatalogDisneyBooks() {
        return disneyBooks;
    }

    public String getBookItemRepositoryUrl() {
        return bookItemRepositoryUrl;
    }

    public String getMagazineItemRepositoryUrll() {
        return magazineItemRepositoryUrll;
    }

    /**
     * The wildcard return type lets a subclass override this with a list of a MagazineGroupInfo
     * subtype, as CatalogDisneyInfo does.
     */
    public List<? extends MagazineGroupInfo> getMagazineGroup() {
        return magazineGroup;
    }

    public boolean isSelectedPackage() {
        return isSelectedPackage;
    }

    public void setSelectedPackage(boolean selectedPackage) {
        isSelectedPackage = selectedPackage;
    }

    public void setWidgets(List<SkillLaneWidgetCatInfo> list) {
        widgets = list;
    }

    public List<SkillLaneWidgetCatInfo> getWidgets() {
        return widgets;
    }
}
