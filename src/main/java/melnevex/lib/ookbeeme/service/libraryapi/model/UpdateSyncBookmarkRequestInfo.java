package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body for renaming or moving an existing bookmark: only its name and page index are sent.
 */
public class UpdateSyncBookmarkRequestInfo {
	
	@JsonProperty("markName")
	private String markName;
	@JsonProperty("pageIndex")
	private int pageIndex;
	
	public UpdateSyncBookmarkRequestInfo() {
		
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
	 * @param markName
	 * @param pageIndex
	 */
	public UpdateSyncBookmarkRequestInfo(String markName, int pageIndex) {
		super();
		this.markName = markName;
		this.pageIndex = pageIndex;
	}
	
}
