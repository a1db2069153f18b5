/*
 * Holds LibraryAudioInfo tracks bound from the JSON array under items, and exposes them through
 * the ListWrapper getter and setter. The list starts empty when the key is absent.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class AudioTrackList implements ListWrapper<LibraryAudioInfo> {

	@JsonProperty("items")
	private List<LibraryAudioInfo> tracks = new ArrayList<LibraryAudioInfo>();

	@Override
	public List<LibraryAudioInfo> getList() {
		return tracks;
	}

	@Override
	public void setList(List<LibraryAudioInfo> tracks) {
		this.tracks = tracks;
	}
}
