/*
 * Describes a downloadable file as bound by Jackson. Each annotated field takes its value from the
 * JSON key named in its annotation, while the local path is filled by the app through its setter.
 * Plain getters and setters give read and write access to every field, with no checks or derived
 * values.
 */
package melnevex.lib.v3.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * File descriptor object
 * 
 * @classname FileDescriptor
 */
public class FileDescriptor {

	/**
	 * Jackson matches these keys case-sensitively by default, so mixed spellings such as
	 * PrimaryUrl beside SecondURL must match the incoming JSON exactly. Renaming a Java field
	 * leaves its key unchanged.
	 */
	@JsonProperty("FileId")
	private String fileId;

	/**
	 * The size, height, width and revision are plain ints, so an absent key leaves them at 0.
	 */
	@JsonProperty("FileSize")
	private int fileSize;

	@JsonProperty("Height")
	private int height;

	@JsonProperty("MagazineIssueCode")
	private String magazineIssueCode;

	/**
	 * Has no JsonProperty, so Jackson binds it under the name localPath taken from its accessors,
	 * unlike the capitalised keys around it.
	 */
	private String localPath;

	@JsonProperty("PrimaryUrl")
	private String primaryUrl;

	/**
	 * The two-letter keys PS and PP bind to the package signature and package path respectively.
	 */
	@JsonProperty("PS")
	private String packageSignature;

	@JsonProperty("PP")
	private String packagePath;

	@JsonProperty("RequestId")
	private String requestId;

	@JsonProperty("Revision")
	private int revision;

	@JsonProperty("SecondURL")
	private String secondUrl;

	@JsonProperty("Width")
	private int width;

	public String getFileId() {
		return fileId;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getHeight() {
		return height;
	}

	public String getMagazineIssueCode() {
		return magazineIssueCode;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getPackagePath() {
		return packagePath;
	}

	public String getPrimaryUrl() {
		return primaryUrl;
	}

	public String getPackageSignature() {
		return packageSignature;
	}

	public String getRequestId() {
		return requestId;
	}

	public int getRevision() {
		return revision;
	}

	public String getSecondUrl() {
		return secondUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMagazineIssueCode(String magazineIssueCode) {
		this.magazineIssueCode = magazineIssueCode;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setPackagePath(String packagePath) {
		this.packagePath = packagePath;
	}

	public void setPrimaryUrl(String primaryUrl) {
		this.primaryUrl = primaryUrl;
	}

	public void setPackageSignature(String packageSignature) {
		this.packageSignature = packageSignature;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setSecondUrl(String secondUrl) {
		this.secondUrl = secondUrl;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
