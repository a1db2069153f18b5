package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One library sync entry. isRemove marks the key as removed rather than added, and the timestamp
 * is passed through as a string.
 */
public class SyncLibraryRequestIncludeAudioInfo {
	@JsonProperty("key")
	private String key;
	@JsonProperty("isRemove")
	private boolean isRemove;
	@JsonProperty("timeStamp")
	private String timeStamp;
	@JsonProperty("itemType")
	private String itemType;
	public SyncLibraryRequestIncludeAudioInfo() {
		
	}
	/**
	 * @return the itemType
	 */
	public String getItemType() {
		return itemType;
	}
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @return the timeStamp
	 */
	public String getTimeStamp() {
		return timeStamp;
	}
	/**
	 * @return the isRemove
	 */
	public boolean isRemove() {
		return isRemove;
	}
	/**
	 * @param itemType the itemType to set
	 */
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @param isRemove the isRemove to set
	 */
	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}
	/**
	 * @param timeStamp the timeStamp to set
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	/**
	 * @param key
	 * @param isRemove
	 * @param timeStamp
	 * @param type stored lower-cased as itemType
	 */
	public SyncLibraryRequestIncludeAudioInfo(String key, boolean isRemove,
			String timeStamp, String type) {
		super();
		this.key = key;
		this.isRemove = isRemove;
		this.timeStamp = timeStamp;
		this.itemType = type.toLowerCase();
	}
	
}
