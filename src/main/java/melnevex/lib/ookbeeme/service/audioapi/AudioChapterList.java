/*
 * Holds the chapters of an audio book, bound from the JSON array under items and exposed through
 * the ListWrapper getter and setter.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class AudioChapterList implements ListWrapper<AudioChapterInfo> {

	
	/**
	 * Starts empty, so getList returns an empty list when the JSON has no items key.
	 */
	@JsonProperty("items")
	private List<AudioChapterInfo> chapters = new ArrayList<AudioChapterInfo>();

	@Override
	public List<AudioChapterInfo> getList() {
		return chapters;
	}

	@Override
	public void setList(List<AudioChapterInfo> chapters) {
		this.chapters = chapters;
	}
}
