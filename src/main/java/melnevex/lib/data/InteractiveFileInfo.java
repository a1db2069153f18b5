/*
 * Holds a file's name, download URL and size as plain settable values; they stay null or 0 until
 * set.
 */
package melnevex.lib.data;

public class InteractiveFileInfo {

	private String _fileName;

	private String _fileURL;

	private int _fileSize;

	public String getFileName() {
		return _fileName;
	}

	public int getFileSize() {
		return _fileSize;
	}

	public String getFileURL() {
		return _fileURL;
	}

	public void setFileName(String aFileName) {
		_fileName = aFileName;
	}

	public void setFileSize(int aFileSize) {
		_fileSize = aFileSize;
	}

	public void setFileURL(String aURL) {
		_fileURL = aURL;
	}

}
