/*
 * Holds the descriptive metadata of one audio book, bound by Jackson from the JSON keys named in
 * the annotations. Callers read it through getters, and only chapter and size have setters for
 * changing values after binding.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioBookInfo {

	/**
	 * Each field is bound from the JSON key named in its annotation, and most fields have no
	 * setter, so only deserialization or code in this package writes them.
	 */
	@JsonProperty("title")
	String title;

	/**
	 * The JSON key is authorName, while the Java field and its getter use the name author.
	 */
	@JsonProperty("authorName")
	String author;

	@JsonProperty("publisher")
	String publisher;

	@JsonProperty("description")
	String description;

	@JsonProperty("narrator")
	String narrator;

	/**
	 * Primitive ints such as size, chapter and duration stay 0 when their key is missing from the
	 * JSON.
	 */
	@JsonProperty("size")
	int size;

	@JsonProperty("coverUrl")
	String coverUrl;

	@JsonProperty("format")
	String format;

	@JsonProperty("language")
	String language;

	@JsonProperty("saleDate")
	String saleDate;

	@JsonProperty("publishDate")
	String publishDate;

	@JsonProperty("chapter")
	int chapter;

	@JsonProperty("sampleFileUrl")
	String sampleFileUrl;

	@JsonProperty("duration")
	int duration;

	/**
	 * Bound from the key isFree and exposed through isFree(), following the boolean getter naming
	 * convention.
	 */
	@JsonProperty("isFree")
	boolean free;

	public String getAuthor() {
		return author;
	}

	public int getChapter() {
		return chapter;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getDescription() {
		return description;
	}

	public int getDuration() {
		return duration;
	}

	public String getFormat() {
		return format;
	}

	public String getLanguage() {
		return language;
	}

	public String getNarrator() {
		return narrator;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public String getSampleFileUrl() {
		return sampleFileUrl;
	}

	public int getSize() {
		return size;
	}

	public String getTitle() {
		return title;
	}

	public boolean isFree() {
		return free;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * The text includes all fifteen fields, so it can grow large when the description is long.
	 */
	@Override
	public String toString() {
		return "AudioBookInfo [title=" + title + ", author=" + author + ", publisher=" + publisher + ", description=" + description + ", narrator=" + narrator + ", chapter=" + chapter + "size=" + size + ", coverUrl=" + coverUrl + ", format=" + format + ", language="
				+ language + ", saleDate=" + saleDate + ", publishDate=" + publishDate + ", sampleFileUrl=" + sampleFileUrl + ", duration=" + duration + ", isFree=" + free + "]";
	}

}
