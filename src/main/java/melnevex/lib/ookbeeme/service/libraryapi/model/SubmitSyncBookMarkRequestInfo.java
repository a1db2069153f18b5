package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body for creating a synced bookmark. The JSON names are fixed by the annotations, so
 * renaming fields is safe but changing the annotation strings changes the wire format.
 */
public class SubmitSyncBookMarkRequestInfo {
	
	@JsonProperty("markName")
	private String markName;
	@JsonProperty("pageIndex")
	private int pageIndex;
	@JsonProperty("chapterIndex")
	private int chapterIndex;
	@JsonProperty("amountPage")
	private int amountPage;
	@JsonProperty("type")
	private String type;
	public SubmitSyncBookMarkRequestInfo() {
	}
	/**
	 * @return the amountPage
	 */
	public int getAmountPage() {
		return amountPage;
	}
	/**
	 * @return the chapterIndex
	 */
	public int getChapterIndex() {
		return chapterIndex;
	}
	/**
	 * @return the markName
	 */
	public String getMarkName() {
		return markName;
	}
	/**
	 * @return the pageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param amountPage the amountPage to set
	 */
	public void setAmountPage(int amountPage) {
		this.amountPage = amountPage;
	}
	/**
	 * @param chapterIndex the chapterIndex to set
	 */
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
	/**
	 * @param markName the markName to set
	 */
	public void setMarkName(String markName) {
		this.markName = markName;
	}
	/**
	 * @param pageIndex the pageIndex to set
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @param markName
	 * @param pageIndex
	 * @param chapterIndex
	 * @param amountPage
	 * @param type
	 */
	public SubmitSyncBookMarkRequestInfo(String markName, int pageIndex,
			int chapterIndex, int amountPage, String type) {
		super();
		this.markName = markName;
		this.pageIndex = pageIndex;
		this.chapterIndex = chapterIndex;
		this.amountPage = amountPage;
		this.type = type;
	}
	
}
