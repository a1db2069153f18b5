/*
 * Describes a file to fetch: id, primary and second URL, size, issue code, request id, dimensions,
 * pp and ps strings and local path. Jackson maps contentId and contentUrl to JSON keys of the same
 * names through @JsonProperty. The other fields are set through setters or copied from a
 * UserProfile.
 */
package melnevex.lib.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.account2.UserProfile;

public class FileInfo {

	/**
	 * getFileId returns this value.
	 */
	@JsonProperty("contentId")
	private String contentId;

	@JsonProperty("contentUrl")
	private String contentUrl;

	private String _secondUrl;

	private int _fileSize;

	private String _magazineIssueCode;

	private String _requestId;

	private int _width;

	private int _height;

	private String _pp;

	private String _ps;

	private String _filePath;

	public FileInfo() {
	}

	public FileInfo(String aFileId) {
		this.contentId = aFileId;
	}

	/**
	 * Copies profile values onto file fields: max items becomes the size and the MIME type the
	 * issue code. The preview URL and size become pp and ps, and the request id is fixed at "0".
	 * Width, height, second URL and path stay unset.
	 */
	public FileInfo(UserProfile aUserProfile) {
		this.contentId = aUserProfile.getId();
		this.contentUrl = aUserProfile.getFileUrl();
		this._fileSize = aUserProfile.getMaxItems();

		this._magazineIssueCode = aUserProfile.getMimeType();

		this._requestId = "0";

		this._pp = aUserProfile.getPreviewUrl();

		this._ps = aUserProfile.getPreviewSize();
	}

	public String getFileId() {
		return contentId;
	}

	public String getFilePath() {
		return _filePath;
	}

	public int getFileSize() {
		return _fileSize;
	}

	public int getHeight() {
		return _height;
	}

	public String getMagazineIssueCode() {
		return _magazineIssueCode;
	}

	public String getPP() {
		return _pp;
	}

	public String getPS() {
		return _ps;
	}

	public String getPrimaryUrl() {
		return contentUrl;
	}

	public String getRequestId() {
		return _requestId;
	}

	public String getSecondUrl() {
		return _secondUrl;
	}

	public int getWidth() {
		return _width;
	}

	public void setFilePath(String aFilePath) {
		_filePath = aFilePath;
	}

	public void setFileSize(int aFileSize) {
		_fileSize = aFileSize;
	}

	public void setHeight(int aHeight) {
		_height = aHeight;
	}

	public void setMagazineIssueCode(String aMagazineIssueCode) {
		_magazineIssueCode = aMagazineIssueCode;
	}

	/**
	 * Sets pp and ps together, as the UserProfile constructor does.
	 */
	public void setPPPS(String aPP, String aPS) {
		_pp = aPP;
		_ps = aPS;
	}

	public void setPrimaryUrl(String aURL) {
		this.contentUrl = aURL;
	}

	public void setRequestId(String aRequestId) {
		_requestId = aRequestId;
	}

	public void setSecondUrl(String aSecondURL) {
		_secondUrl = aSecondURL;
	}

	public void setWidth(int aWidth) {
		_width = aWidth;
	}
}
