/*
 * Holds one notification that Jackson maps from an element of the "items" array in
 * ListNotificationInfo, each field tied to its @JsonProperty key. It must stay Serializable for
 * ListNotificationInfo to serialize, and sendDate stays an unparsed string.
 */
package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class NotificationsInfo  implements Serializable{

	@JsonProperty("id")
	private int id;
	@JsonProperty("isRead")
	private boolean isRead;
	@JsonProperty("title")
	private String title;
	@JsonProperty("detail")
	private String detail;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("sendDate")
	private String sendDate;
	@JsonProperty("senderId")
	private int senderId;
	/**
	 * Stays null when an entry has no appCode key, just as id and senderId stay 0.
	 */
	@JsonProperty("appCode")
	private String appCode;

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public int getId() {
		return id;
	}


	
	public String getTitle() {
		return title;
	}

	public boolean isRead() {
		return isRead;
	}

	

	public String getDetail() {
		return detail;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getSendDate() {
		return sendDate;
	}

	public int getSenderId() {
		return senderId;
	}

	
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setId(int id) {
		this.id = id;
	}


	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private static final long serialVersionUID = -6076935458735595157L;

}
