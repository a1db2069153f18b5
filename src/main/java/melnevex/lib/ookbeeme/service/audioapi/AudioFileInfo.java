/*
 * Describes one downloadable audio file as bound from JSON: its URL, a key read from k1, its
 * number under no, and a content revision.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioFileInfo {
	@JsonProperty("fileUrl")
	private String fileUrl;

	@JsonProperty("k1")
	private String key;

	@JsonProperty("no")
	int number;
	
	/**
	 * Stays 0 when the JSON omits contentRevision, and the setter can replace it later.
	 */
	@JsonProperty("contentRevision")
	private int contentRevision = 0;

	public int getContentRevision() {
		return contentRevision;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getKey() {
		return key;
	}

	public int getNumber() {
		return number;
	}

	public void setContentRevision(int contentRevision) {
		this.contentRevision = contentRevision;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setNumber(int number) {
		this.number = number;
	}

}
