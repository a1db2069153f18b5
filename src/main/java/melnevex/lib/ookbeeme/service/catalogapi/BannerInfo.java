/*
 * Describes one banner as read by Jackson: image and link URLs, a name, and four flags saying
 * which user plans may see it.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BannerInfo {
	@JsonProperty("imageUrl")
	private String _imageUrl;

	@JsonProperty("linkUrl")
	private String _linkUrl;

	@JsonProperty("bannerName")
	private String _bannerName;

	@JsonProperty("visibleToFullPlanUser")
	private boolean _visibleToFullPlanUser;

	/**
	 * The JSON key says "PlanUser" while the field and isVisibleToPremiumUser drop "Plan"; the
	 * annotation, not the field name, fixes the key.
	 */
	@JsonProperty("visibleToPremiumPlanUser")
	private boolean _visibleToPremiumUser;

	@JsonProperty("visibleToBackIssuesPlanUser")
	private boolean _visibleToBackIssuesPlanUser;

	@JsonProperty("visibleToFreeUser")
	private boolean _visibleToFreeUser;

	public String getImageUrl() {
		return _imageUrl;
	}

	public String getLinkUrl() {
		return _linkUrl;
	}

	/**
	 * Only the two URL fields have setters; the name and the visibility flags are set only from
	 * JSON.
	 */
	public void setImageUrl(String pString) {
		_imageUrl = pString;
	}

	public void setLinkUrl(String pString) {
		_linkUrl = pString;
	}

	public String getbannerName() {
		return _bannerName;
	}

	/**
	 * Reads the field mapped from the "visibleToFullPlanUser" key.
	 */
	public boolean isVisibleToFullUser() {
		return _visibleToFullPlanUser;
	}

	public boolean isVisibleToPremiumUser() {
		return _visibleToPremiumUser;
	}

	public boolean isVisibleToBackIssuesPlanUser() {
		return _visibleToBackIssuesPlanUser;
	}

	public boolean isVisibleToFreeUser() {
		return _visibleToFreeUser;

	}
}
