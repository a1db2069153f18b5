/*
 * Models one magazine title from the catalog JSON, with details of its latest issue and latest
 * back issue, and converts it into MagazineInfo. Jackson fills the annotated fields. The few
 * setters let callers adjust the Disney flag, link, latest issue code and mature flag before
 * converting. Unlike the book and audio conversions, toMagazineInfo copies a supplied link and
 * composes one only when the link is missing.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;

public class MetaMagazineInfo {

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

  @JsonProperty("permissionLevel")
  private int _permissionLevel;

  @JsonProperty("rank")
  private int _rank;

  @JsonProperty("rating")
  private int _rating;

  @JsonProperty("title")
  private String _title;

  /**
   * No default list is assigned, so this can be null when the JSON omits categoryIds.
   * toMagazineInfo does not copy it.
   */
  @JsonProperty("categoryIds")
  private List<String> categoryIdsList;

  @JsonProperty("countryOfOriginCode")
  private String countryOfOriginCode;

  /**
   * Carries no JSON annotation, unlike its neighbours, and toMagazineInfo does not pass it on.
   * setIsDisney writes it and isDisney reads it.
   */
  private boolean isDisney;

  @JsonProperty("isMatureContent")
  private boolean isMatureContent;

  @JsonProperty("latestBackIssueSupportsEpub")
  private boolean latestBackIssueSupportsEpub;

  @JsonProperty("latestBackIssueSupportsIxvavel")
  private boolean latestBackIssueSupportsIxvavel;

  @JsonProperty("latestBackIssueSupportsPdf")
  private boolean latestBackIssueSupportsPdf;

  /**
   * Forms the last path segment of the fallback link that toMagazineInfo composes;
   * setLatestIssueCode can supply it before converting.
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

  public List<String> getCategoryIdsList()
  {
    return categoryIdsList;
  }

  public String getCode()
  {
    return _code;
  }

  public String getCountry()
  {
    return _country;
  }

  public String getCountryOfOriginCode()
  {
    return countryOfOriginCode;
  }

  public String getCoverImageUrl()
  {
    return _coverImageUrl;
  }

  public String getLatestBackIssueCode()
  {
    return _latestBackIssueCode;
  }

  public String getLatestBackIssueImageUrl()
  {
    return _latestBackIssueImageUrl;
  }

  public String getLatestBackIssueName()
  {
    return _latestBackIssueName;
  }

  public String getLatestIssueCode()
  {
    return latestIssueCode;
  }

  public String getLatestIssueDate()
  {
    return _latestIssueDate;
  }

  public String getLatestIssueName()
  {
    return _latestIssueName;
  }

  public String getLinkUrl()
  {
    return linkUrl;
  }

  public int getPermissionLevel()
  {
    return _permissionLevel;
  }

  public int getRank()
  {
    return _rank;
  }

  public int getRating()
  {
    return _rating;
  }

  public String getTitle()
  {
    return _title;
  }

  public boolean isDisney()
  {
    return isDisney;
  }

  /**
   * The three Format getters report support for the latest issue only. The back-issue flags have
   * their own getters and are not copied by toMagazineInfo.
   */
  public boolean isEpubFormat()
  {
    return latestIssueSupportsEpub;
  }

  public boolean isIxvavelFormat()
  {
    return latestIssueSupportsIxvavel;
  }

  public boolean isLatestBackIssueSupportsEpub()
  {
    return latestBackIssueSupportsEpub;
  }

  public boolean isLatestBackIssueSupportsIxvavel()
  {
    return latestBackIssueSupportsIxvavel;
  }

  public boolean isLatestBackIssueSupportsPdf()
  {
    return latestBackIssueSupportsPdf;
  }

  public boolean isMatureContent()
  {
    return isMatureContent;
  }

  public boolean isPDFFormat()
  {
    return latestIssueSupportsPdf;
  }

  public void setIsDisney(boolean isDisney)
  {
    this.isDisney = isDisney;
  }

  public void setLatestIssueCode(String latestIssueCode)
  {
    this.latestIssueCode = latestIssueCode;
  }

  public void setLinkUrl(String linkUrl)
  {
    this.linkUrl = linkUrl;
  }

  public void setMatureContent(boolean isMatureContent)
  {
    this.isMatureContent = isMatureContent;
  }

  /**
   * Returns a new MagazineInfo on each call. The latest issue name serves as both the subtitle and
   * the latest issue name, and the format flags come from the latest issue, not the back issue.
   */
  public MagazineInfo toMagazineInfo()
  {
    MagazineInfo info = new MagazineInfo();
    info.setTitle(getTitle());
    info.setSubTitle(getLatestIssueName());
    info.set_permissionLevel(getPermissionLevel());
    info.setCode(getCode());
    info.setImageUrl(getCoverImageUrl());
    info.setMatureContent(isMatureContent());
    info.setRating(getRating());
    if ((getLinkUrl() == null) || (getLinkUrl().isEmpty())) {
      info.setLinkUrl(AppConfig.getInstance().getExtraKey() + "://mi/" + getLatestIssueCode());
    } else {
      info.setLinkUrl(getLinkUrl());
    }
    // The back-issue name and cover are carried over, but the back-issue code, country,
    // countryOfOriginCode and category IDs are not.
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
