/*
 * Carries one chapter of an audio book as bound from JSON: its number under the key no, its title,
 * its duration and its file size.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioChapterInfo {
					
	@JsonProperty("no")
	private int number;

	@JsonProperty("title")
	private String title;

	/**
	 * Duration and file size are longs, so server values above the int range bind without
	 * overflow, and absent keys leave them 0.
	 */
	@JsonProperty("duration")
	private long duration;

	@JsonProperty("fileSize")
	private long fileSize;

	public long getDuration() {
		return duration;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// The labels mNo, mName, mDuration and mFileSize label number, title, duration and
		// fileSize, in that order.
		return "AudioChapterInfo [mNo=" + number + ", mName=" + title + ", mDuration=" + duration + ", mFileSize=" + fileSize + "]";
	}
}
