/*
 * Models one book entry from the catalog JSON and turns it into the app's display models. Jackson
 * fills each annotated field from the key named on it, and the setters let callers build or patch
 * an entry by hand. toDisneyBooksInfo and toMagazineInfo copy the same fields and fall back to a
 * composed link when none was supplied. Only toMagazineInfo also carries the Disney flag, which
 * MetaDisneybookInfo forces to true.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.catalogapi.DisneyBooksInfo;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.PdfSample;

public class MetaBookInfo
{

  @JsonProperty("author")
  private String author;

  /**
   * Neither conversion copies availableDate, country, countryCode, overview, publisherName,
   * releaseDate or isFree, so these values reach callers only through their getters.
   */
  @JsonProperty("availableDate")
  private String availableDate;

  @JsonProperty("code")
  private String code;

  @JsonProperty("country")
  private String country;

  @JsonProperty("countryCode")
  private String countryCode;

  @JsonProperty("coverImageUrl")
  private String coverImageUrl;

  @JsonProperty("isDisney")
  private boolean isDisney;

  @JsonProperty("isFree")
  private boolean isFree;

  @JsonProperty("isMatureContent")
  private boolean isMatureContent;

  @JsonProperty("linkUrl")
  private String linkUrl;

  @JsonProperty("overview")
  private String overview;

  /**
   * Nested sample object; both conversions pass this field directly to the target's setPdfSample.
   */
  @JsonProperty("pdfSample")
  private PdfSample pdfSample;

  @JsonProperty("permissionLevel")
  private int permissionLevel;

  @JsonProperty("publisherName")
  private String publisherName;

  @JsonProperty("rank")
  private int rank;

  @JsonProperty("rating")
  private int rating;

  @JsonProperty("releaseDate")
  private String releaseDate;

  @JsonProperty("supportsEpub")
  private boolean supportsEpub;

  /**
   * The JSON key "supportsIxvavel" maps to this field, which is exposed through
   * isSupportGeelane().
   */
  @JsonProperty("supportsIxvavel")
  private boolean supportsGilan;

  @JsonProperty("supportsPdf")
  private boolean supportsPdf;

  @JsonProperty("title")
  private String title;

  public String getAuthor()
  {
    return author;
  }

  public String getAvailableDate()
  {
    return availableDate;
  }

  public String getCode()
  {
    return code;
  }

  public String getCountry()
  {
    return country;
  }

  public String getCountryCode()
  {
    return countryCode;
  }

  public String getCoverImageUrl()
  {
    return coverImageUrl;
  }

  public String getLinkUrl()
  {
    return linkUrl;
  }

  public String getOverview()
  {
    return overview;
  }

  public PdfSample getPdfSample()
  {
    return pdfSample;
  }

  public int getPermissionLevel()
  {
    return permissionLevel;
  }

  public String getPublisherName()
  {
    return publisherName;
  }

  public int getRank()
  {
    return rank;
  }

  public int getRating()
  {
    return rating;
  }

  public String getReleaseDate()
  {
    return releaseDate;
  }

  public String getTitle()
  {
    return title;
  }

  /**
   * MetaDisneybookInfo overrides this method to return true regardless of the JSON value.
   * toMagazineInfo reads the flag through this method, so the override takes effect there.
   */
  public boolean isDisney()
  {
    return isDisney;
  }

  public boolean isFree()
  {
    return isFree;
  }

  public boolean isMatureContent()
  {
    return isMatureContent;
  }

  public boolean isSupportGeelane()
  {
    return supportsGilan;
  }

  public boolean isSupportsEpub()
  {
    return supportsEpub;
  }

  public boolean isSupportsPdf()
  {
    return supportsPdf;
  }

  public void setAuthor(String author)
  {
    this.author = author;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public void setCountry(String country)
  {
    this.country = country;
  }

  public void setCoverImageUrl(String coverImageUrl)
  {
    this.coverImageUrl = coverImageUrl;
  }

  public void setIsFree(boolean isFree)
  {
    this.isFree = isFree;
  }

  public void setIsMatureContent(boolean isMatureContent)
  {
    this.isMatureContent = isMatureContent;
  }

  public void setLinkUrl(String linkUrl)
  {
    this.linkUrl = linkUrl;
  }

  public void setPermissionLevel(int permissionLevel)
  {
    this.permissionLevel = permissionLevel;
  }

  public void setPublisherName(String publisherName)
  {
    this.publisherName = publisherName;
  }

  public void setRank(int rank)
  {
    this.rank = rank;
  }

  public void setRating(int rating)
  {
    this.rating = rating;
  }

  public void setReleaseDate(String releaseDate)
  {
    this.releaseDate = releaseDate;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * Creates a fresh DisneyBooksInfo on each call. The author fills the subtitle and both
   * latest-issue name slots. Unlike toMagazineInfo, this method sets no Disney flag.
   */
  public DisneyBooksInfo toDisneyBooksInfo()
  {
    DisneyBooksInfo info = new DisneyBooksInfo();
    info.setTitle(getTitle());
    info.set_permissionLevel(getPermissionLevel());
    info.setCode(getCode());
    info.setImageUrl(getCoverImageUrl());
    info.setMatureContent(isMatureContent());
    info.setRating(getRating());
    info.setSubTitle(getAuthor());
    if ((getLinkUrl() == null) || (getLinkUrl().isEmpty())) {
      info.setLinkUrl(AppConfig.getInstance().getExtraKey() + "://b/" + getCode());
    }
    info.setLatestBackIssueName(getAuthor());
    info.setLatestIssueName(getAuthor());
    info.setRank(getRank());
    info.setisSupportsPdf(isSupportsPdf());
    info.setisSupportsEpub(isSupportsEpub());
    info.setisSupportsIxvavel(isSupportGeelane());
    info.setPdfSample(pdfSample);
    return info;
  }

  /**
   * Mirrors toDisneyBooksInfo field for field but produces a MagazineInfo. A field added to one
   * conversion needs adding to the other, or the two outputs drift apart.
   */
  public MagazineInfo toMagazineInfo()
  {
    MagazineInfo info = new MagazineInfo();
    info.setTitle(getTitle());
    info.set_permissionLevel(getPermissionLevel());
    info.setCode(getCode());
    info.setImageUrl(getCoverImageUrl());
    info.setMatureContent(isMatureContent());
    info.setRating(getRating());
    info.setSubTitle(getAuthor());
    if ((getLinkUrl() == null) || (getLinkUrl().isEmpty())) {
      info.setLinkUrl(AppConfig.getInstance().getExtraKey() + "://b/" + getCode());
    }
    info.setLatestBackIssueName(getAuthor());
    info.setLatestIssueName(getAuthor());
    info.setRank(getRank());
    info.setisSupportsPdf(isSupportsPdf());
    info.setisSupportsEpub(isSupportsEpub());
    info.setisSupportsIxvavel(isSupportGeelane());
    info.setPdfSample(pdfSample);
    // This is the only step beyond toDisneyBooksInfo. Calling isDisney() rather than reading the
    // field lets MetaDisneybookInfo's override mark the result as Disney.
    info.setIsDisney(isDisney());
    return info;
  }
}
