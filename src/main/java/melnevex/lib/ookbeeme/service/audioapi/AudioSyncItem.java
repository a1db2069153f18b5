/*
 * Describes one audio entry in a sync payload: its id, a timestamp string and whether it is marked
 * for removal. AudioRemoveRequest serializes it under the keys IsRemove, TimeStamp and AudioId.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioSyncItem {

	@JsonProperty("IsRemove")
	private boolean remove;

	@JsonProperty("TimeStamp")
	private String timeStamp;

	@JsonProperty("AudioId")
	private int audioId;

	public AudioSyncItem(boolean remove, String timeStamp, int audioId) {
		this.remove = remove;
		this.timeStamp = timeStamp;
		this.audioId = audioId;
	}

	public int getAudioId() {
		return audioId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
