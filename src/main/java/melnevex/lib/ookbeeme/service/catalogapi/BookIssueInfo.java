/*
 * Describes one book issue with Jackson-mapped fields and a plain setter and getter for each; it
 * holds no logic beyond storing values.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BookIssueInfo {

	/**
	 * The four text fields start as "" so they read as empty when their keys are absent; an
	 * explicit JSON null still replaces them with null.
	 */
	@JsonProperty("code")
	private String code = "";

	@JsonProperty("title")
	private String title = "";

	@JsonProperty("author")
	private String author = "";

	@JsonProperty("coverImageUrl")
	private String coverImageUrl = "";

	/**
	 * The field and its accessors keep the spelling _permisisonLevel; the annotation binds it to
	 * the "permissionLevel" key.
	 */
	@JsonProperty("permissionLevel")
	private int _permisisonLevel;

	@JsonProperty("country")
	private int country;

	@JsonProperty("rating")
	private int rating;

	@JsonProperty("rank")
	private int rank;

	/**
	 * Unlike the other text fields, releaseDate has no default and stays null when the key is
	 * absent.
	 */
	@JsonProperty("releaseDate")
	private String releaseDate;

	/**
	 * Jackson binds "isFree" through this annotation; the accessor pair is setIsFree and isFree.
	 */
	@JsonProperty("isFree")
	private boolean isFree;

	@JsonProperty("publisherName")
	private boolean publisherName;

	public void setAuthor(String pStringAuthor) {
		author = pStringAuthor;
	}

	public void setCode(String pStringCode) {
		code = pStringCode;
	}

	public void setTitle(String pStringTitle) {
		title = pStringTitle;
	}

	public void set_permisisonLevel(int pIntPermissionLevel) {
		_permisisonLevel = pIntPermissionLevel;
	}

	public void setCountry(int pIntCountry) {
		country = pIntCountry;
	}

	public void setRating(int pIntRating) {
		rating = pIntRating;
	}

	public void setRank(int pIntRank) {
		rank = pIntRank;
	}

	public void setReleaseDate(String pStringReleaseDate) {
		releaseDate = pStringReleaseDate;
	}

	public void setCoverImageUrl(String pStringCover) {
		coverImageUrl = pStringCover;
	}

	public void setIsFree(boolean pIsFree) {
		isFree = pIsFree;
	}

	public void setPublisherName(boolean pPublisher) {
		publisherName = pPublisher;
	}

	public String getAuthor() {
		return author;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public int get_permisisonLevel() {
		return _permisisonLevel;
	}

	public int getCountry() {
		return country;
	}

	public int getRating() {
		return rating;
	}

	public int getRank() {
		return rank;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public boolean isFree() {
		return isFree;
	}

	public boolean isPublisherName() {
		return publisherName;
	}
}
