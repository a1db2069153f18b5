/*
 * Holds the audio file entries bound from the JSON array under items, and exposes them through the
 * ListWrapper getter and setter. The list starts empty when the key is absent.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class AudioFileInfoList implements ListWrapper<AudioFileInfo> {

	@JsonProperty("items")
	private List<AudioFileInfo> audioFiles = new ArrayList<AudioFileInfo>();

	@Override
	public List<AudioFileInfo> getList() {
		return audioFiles;
	}

	@Override
	public void setList(List<AudioFileInfo> audioFiles) {
		this.audioFiles = audioFiles;
	}
}
