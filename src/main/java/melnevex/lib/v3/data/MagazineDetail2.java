package melnevex.lib.v3.data;

/**
 * Magazine issue details; the name comes from the constructor, and every other field starts unset
 * (null, 0 or false) until the matching setter is called.
 */
public class MagazineDetail2 {

	private String name;
	private String issueCode;
	private int sortOrder;
	private String thumbnailUrl;
	private String author;
	private String language;
	private String publishDate;
	private String description;
	private int fileSize;
	private int pageCount;
	private String subtitle;
	/**
	 * No setter assigns this field, so isAvailable returns false for every instance.
	 */
	private boolean available;

	// The argument is the issue's name; the other fields are filled through the setters.
	public MagazineDetail2(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getIssueCode() {
		return issueCode;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getLanguage() {
		return language;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setIssueCode(String issueCode) {
		this.issueCode = issueCode;
	}

	public void setPageCount(int count) {
		this.pageCount = count;
	}

	public void setFileSize(int size) {
		this.fileSize = size;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Author and language are always set together, so one cannot change without the other.
	 */
	public void setAuthorAndLanguage(String author, String language) {
		this.author = author;
		this.language = language;
	}

	public void setThumbnailUrl(String url) {
		this.thumbnailUrl = url;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setPublishDate(String date) {
		this.publishDate = date;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

}
