/*
 * Mutable holder for a preview page's index, source index, file and thumbnail URLs and name,
 * filled only through setters; unset fields stay zero or null.
 */
package melnevex.lib.data;

public class PreviewPageInfo {
        
	private int _pageIndex;
	private int _sourcePageIndex;
	private String _fileURL;
	private String _thumbnailURL;
	private String _pageName;
	
	public String getFileURL() {
		return _fileURL;
	}

	public int getPageIndex() {
		return _pageIndex;
	}
	
	public String getPageName() {
		return _pageName;
	}

	/**
	 * Returns the value stored by setSourcePageIndex.
	 */
	public int getSorucePageIndex() {
		return _sourcePageIndex;
	}

	public String getThumbnailURL() {
		return _thumbnailURL;
	}

	public void setFileURL(String url) {
		_fileURL = url;
	}

	public void setPageIndex(int index) {
		_pageIndex = index;
	}
	
	public void setPageName(String pageName) {
		_pageName = pageName;
	}

	public void setSourcePageIndex(int oriIndex) {
		_sourcePageIndex = oriIndex;
	}

	public void setThumbnailURL(String url) {
		_thumbnailURL = url;
	}

}
