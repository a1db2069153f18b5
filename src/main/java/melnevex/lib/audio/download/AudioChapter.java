/*
 * Holds one downloadable audiobook chapter: its number, file URL, key, title, duration and size.
 * The class is Serializable, so a chapter can be passed or stored as a whole. One constructor
 * takes only the number, URL and key. The other merges a file record with its matching chapter
 * record, which AudioBook supplies as same-index pairs.
 */
package melnevex.lib.audio.download;

import java.io.Serializable;

import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;

import app.support.TaggedLog;

public class AudioChapter implements Serializable {
	
	private int number;
	private String fileUrl;
	/**
	 * Neither constructor sets this; only setFileName fills it.
	 */
	private String fileName;
	private String key;
	private String title;
	public static final String sealedKey = "KtNTVgRc6i2ddbp5FM9IINn2slRfGnnRt60iiP5ehYk=";
	/**
	 * Both stay 0 under the three-argument constructor unless the setters are called.
	 */
	private long duration, size;

	public long getDuration() {
		return duration;
	}

	public long getSize() {
		return size;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getKey() {
		return key;
	}

	public int getNumber() {
		return number;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public AudioChapter(int number, String fileUrl, String key) {
		this.number = number;
		this.fileUrl = fileUrl;
		this.key = key;
	}

	/**
	 * The file info supplies number, URL and key, and the chapter info supplies title, duration
	 * and size. Both arguments must be non-null.
	 */
	public AudioChapter(AudioFileInfo audioFileInfo,
			AudioChapterInfo audioChapterInfo) {
		this.number = audioFileInfo.getNumber();
		this.fileUrl = audioFileInfo.getFileUrl();
		this.key = audioFileInfo.getKey();
		this.title = audioChapterInfo.getTitle();
		this.duration = audioChapterInfo.getDuration();
		this.size = audioChapterInfo.getFileSize();
		TaggedLog.debug("Audio.Chapter","[number ="+number+", fileurl="+fileUrl+", mkey="+key +", title="+title +", duration="+duration+", size"+ size+"]");
	}
}
