/*
 * Callbacks from FileDownloader; each passes the downloader so a listener can read its progress,
 * file or source.
 */
package melnevex.lib.audio.download;

public interface DownloadListener {
	void onFail(FileDownloader fileDownloader);

	void onProgress(FileDownloader fileDownloader);

	void onError(FileDownloader fileDownloader, int responseCode);

	void onCancel(FileDownloader fileDownloader);

	void onComplete(FileDownloader fileDownloader);
}
