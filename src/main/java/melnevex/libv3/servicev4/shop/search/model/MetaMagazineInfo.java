/*
 * Carries the metadata of one magazine title returned by a search, deserialised by Jackson from
 * keys such as code, title, cover image, latest and back issue details, rank, rating and
 * per-format support flags. Callers read it through getters and adjust a few values with setters.
 * They then turn it into a shop item with toFeatureItemInfo or into a MagazineInfo with
 * toMagazineInfo, which copies a subset of the fields and builds an in-app link when the server
 * sent none.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.libv3.shop.item.MagazineMetaItem;
import melnevex.libv3.shop.item.ShopItem;

public class MetaMagazineInfo {
    /**
     * Has no JsonProperty annotation and is changed through setIsDisney; toMagazineInfo does not
     * copy it.
     */
    private boolean isDisney;

    @JsonProperty("categoryIds")
    private List<String> categoryIdsList;

    @JsonProperty("code")
    private String _code;

    @JsonProperty("country")
    private String _country;

    @JsonProperty("coverImageUrl")
    private String _coverImageUrl;

    @JsonProperty("latestBackIssueCode")
    private String _latestBackIssueCode;
    @JsonProperty("latestBackIssueCoverImageUrl")
    private String _latestBackIssueImageUrl;
    @JsonProperty("latestBackIssueName")
    private String _latestBackIssueName;
    @JsonProperty("latestIssueDate")
    private String _latestIssueDate;
    @JsonProperty("latestIssueName")
    private String _latestIssueName;
    /**
     * These int fields default to 0 when the JSON omits permissionLevel, rank or rating.
     */
    @JsonProperty("permissionLevel")
    private int _permissionLevel;
    @JsonProperty("rank")
    private int _rank;
    @JsonProperty("rating")
    private int _rating;
    @JsonProperty("title")
    private String _title;

    @JsonProperty("countryOfOriginCode")
    private String countryOfOriginCode;

    /**
     * Also writable through setMatureContent, so a caller can replace the server value before
     * conversion.
     */
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    @JsonProperty("latestBackIssueSupportsEpub")
    private boolean latestBackIssueSupportsEpub;

    @JsonProperty("latestBackIssueSupportsIxvavel")
    private boolean latestBackIssueSupportsIxvavel;

    @JsonProperty("latestBackIssueSupportsPdf")
    private boolean latestBackIssueSupportsPdf;
    /**
     * setLatestIssueCode and setLinkUrl let callers change these two values before toMagazineInfo,
     * which uses both to choose the link.
     */
    @JsonProperty("latestIssueCode")
    private String latestIssueCode;

    @JsonProperty("latestIssueSupportsEpub")
    private boolean latestIssueSupportsEpub;

    @JsonProperty("latestIssueSupportsIxvavel")
    private boolean latestIssueSupportsIxvavel;

    @JsonProperty("latestIssueSupportsPdf")
    private boolean latestIssueSupportsPdf;
    @JsonProperty("linkUrl")
    private String linkUrl;

    public List<String> getCategoryIdsList() {
        return categoryIdsList;
    }

    public String getCode() {
        return _code;
    }

    public String getCountry() {
        return _country;
    }

    public String getCountryOfOriginCode() {
        return countryOfOriginCode;
    }

    public String getCoverImageUrl() {
        return _coverImageUrl;
    }

    public String getLatestBackIssueCode() {
        return _latestBackIssueCode;
    }

    public String getLatestBackIssueImageUrl() {
        return _latestBackIssueImageUrl;
    }

    public String getLatestBackIssueName() {
        return _latestBackIssueName;
    }

    public String getLatestIssueCode() {
        return latestIssueCode;
    }

    public String getLatestIssueDate() {
        return _latestIssueDate;
    }

    public String getLatestIssueName() {
        return _latestIssueName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getPermissionLevel() {
        return _permissionLevel;
    }

    public int getRank() {
        return _rank;
    }

    public int getRating() {
        return _rating;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isDisney() {
        return isDisney;
    }

    /**
     * Reports the latest issue's EPUB flag, not the back issue's; isPDFFormat and isIxvavelFormat
     * follow the same rule, and the back issue flags have their own getters.
     */
    public boolean isEpubFormat() {
        return latestIssueSupportsEpub;
    }

    public boolean isIxvavelFormat() {
        return latestIssueSupportsIxvavel;
    }

    public boolean isLatestBackIssueSupportsEpub() {
        return latestBackIssueSupportsEpub;
    }

    public boolean isLatestBackIssueSupportsIxvavel() {
        return latestBackIssueSupportsIxvavel;
    }

    public boolean isLatestBackIssueSupportsPdf() {
        return latestBackIssueSupportsPdf;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public boolean isPDFFormat() {
        return latestIssueSupportsPdf;
    }

    public void setIsDisney(boolean _isDisney) {
        this.isDisney = _isDisney;
    }

    public void setLatestIssueCode(String latestIssueCode) {
        this.latestIssueCode = latestIssueCode;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setMatureContent(boolean isMatureContent) {
        this.isMatureContent = isMatureContent;
    }

    /**
     * Builds a new MagazineMetaItem from this object on each call.
     */
    public ShopItem toFeatureItemInfo() {
        return new MagazineMetaItem(this);
    }

    /**
     * Copies the title, code, cover image, rating, rank, issue names, date and the latest issue
     * format flags into a new MagazineInfo. Category ids, country fields, the Disney flag, the
     * back issue code and the back issue format flags are not carried over. A null or empty
     * linkUrl both take the fallback path. For example, a latest issue code of X1 gives the app's
     * extra key followed by ://mi/X1, and a null latest issue code appears as the text null.
     */
    public MagazineInfo toMagazineInfo() {
        MagazineInfo info = new MagazineInfo();
        info.setTitle(getTitle());
        // The latest issue name fills the subtitle here and is set again as the latest issue name
        // further down.
        info.setSubTitle(getLatestIssueName());
        info.set_permissionLevel(getPermissionLevel());
        info.setCode(getCode());
        info.setImageUrl(getCoverImageUrl());
        info.setMatureContent(isMatureContent());
        info.setRating(getRating());
        // Without a link from the server, build an in-app link to the latest issue
        if (getLinkUrl() == null || getLinkUrl().isEmpty())
            info.setLinkUrl(AppConfig.getInstance().getExtraKey() + "://mi/" + getLatestIssueCode());
        else
            info.setLinkUrl(getLinkUrl());
        info.setLatestBackIssueName(getLatestBackIssueName());
        info.setLatestIssueName(getLatestIssueName());
        info.setLatestBackIssueImageUrl(getLatestBackIssueImageUrl());
        info.setRank(getRank());
        info.setLatestIssueDate(getLatestIssueDate());
        info.setisSupportsEpub(isEpubFormat());
        info.setisSupportsPdf(isPDFFormat());
        info.setisSupportsIxvavel(isIxvavelFormat());
        return info;
    }
}
