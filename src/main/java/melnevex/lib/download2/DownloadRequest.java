/*
 * Takes an ApiRequestManager at construction and declares fields for one and for a File.
 */
package melnevex.lib.download2;

import java.io.File;

import melnevex.lib.download.ApiRequestManager;

public class DownloadRequest {
	private ApiRequestManager info;
	private File file;
	
	public DownloadRequest(ApiRequestManager info) {
		super();
	}

}
