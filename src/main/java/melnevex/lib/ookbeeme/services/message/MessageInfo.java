/*
 * Holds one message that Jackson maps from an element of the "items" array bound by
 * ListMessageInfo. Each field is tied to its @JsonProperty key, so renaming a Java field leaves
 * the wire format unchanged. Dates stay strings and are not parsed here. The class implements
 * Serializable with a pinned serialVersionUID, so serialized instances stay readable while the
 * fields stay compatible.
 */
package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MessageInfo  implements Serializable{

	/**
	 * No initializer, so it stays null when the response omits imageLinks, unlike the empty-list
	 * default in ListMessageInfo.
	 */
	@JsonProperty("imageLinks")
	private List<MessageMappingInfo> imageLinks;

	@JsonProperty("id")
	private int id;
	
	@JsonProperty("subTitle")
	private String subtitle;
	
	@JsonProperty("title")
	private String title;
	/**
	 * Keys missing from the JSON leave booleans false and ints 0, since only present keys are
	 * assigned.
	 */
	@JsonProperty("isRead")
	private boolean isRead;
	@JsonProperty("date")
	private String date;
	@JsonProperty("body")
	private String body;
	@JsonProperty("expiredDate")
	private String expiredDate;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("imageHeight")
	private int imageHeight;
	@JsonProperty("imageWidth")
	private int imageWidth;
	@JsonProperty("isAutoDisplay")
	private boolean isAutoDisplay;
	/**
	 * Numeric here, while MeClientMessageAPIServices.requestSender takes the sender id as a
	 * String, so callers convert it.
	 */
	@JsonProperty("senderId")
	private int senderId;
	

	public List<MessageMappingInfo> getImageLinks() {
		return imageLinks;
	}

	public void setImageLinks(List<MessageMappingInfo> imageLinks) {
		this.imageLinks = imageLinks;
	}

	public int getId() {
		return id;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public boolean isRead() {
		return isRead;
	}

	public String getDate() {
		return date;
	}

	public String getBody() {
		return body;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public boolean isAutoDisplay() {
		return isAutoDisplay;
	}

	public int getSenderId() {
		return senderId;
	}


	public void setId(int id) {
		this.id = id;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setAutoDisplay(boolean isAutoDisplay) {
		this.isAutoDisplay = isAutoDisplay;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	private static final long serialVersionUID = -7932147868350058267L;

}
