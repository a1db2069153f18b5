/*
 * Callback interface receiving a list of FileInfo entries in a single call.
 */
package melnevex.lib.download;

import java.util.List;

import melnevex.lib.data.FileInfo;

public interface FileListListener {
	void onFileList(List<FileInfo> fileList);
}
