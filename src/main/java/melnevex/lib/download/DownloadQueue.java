/*
 * Runs a batch of FileDownloaders concurrently and reports once, when the last one finishes. start
 * moves every pending download to the active list and starts it. Each finish goes through the
 * shared listener, which records failures, removes the download, and calls the completion listener
 * when the active list empties. stop cancels downloads not yet started, parks them for resume, and
 * shuts down FileDownloader's executor.
 */
package melnevex.lib.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;

public class DownloadQueue {
	
	interface DownloadListener{
		void onDownloadFinished(FileDownloader download);
	}

	/**
	 * Keeps the given list itself; start removes from it, so the list must be mutable.
	 */
	public DownloadQueue( List<FileDownloader> requests ) {
		this.pendingDownloads = requests;		
	}

	private CompletionListener completionListener;
	private List<FileDownloader> pendingDownloads = new ArrayList<FileDownloader>();
	private List<FileDownloader> activeDownloads = new ArrayList<FileDownloader>();
	private List<FileDownloader> stoppedDownloads = new ArrayList<FileDownloader>();
	
	private Context context;
	private boolean running;
	private boolean allSucceeded = true;

	public boolean isSuccessful() {
		return allSucceeded;
	}

	public void resume() {
		this.running = true;
		// Restarts the downloads parked by stop, using the context saved by the last start call.
		pendingDownloads = new ArrayList<FileDownloader>(stoppedDownloads);
		int count = pendingDownloads.size();
		for (int i = 0; i < count; i++) {
			FileDownloader download = pendingDownloads.remove(0);
			download.setDownloadListener(downloadListener);
			activeDownloads.add(download);
			download.start(context);
		}
	}

	public void setCompletionListener(CompletionListener listener) {
		this.completionListener = listener;
	}

	public void start(Context context) {
		this.running = true;
		this.context = context;
		int count = pendingDownloads.size(); 
		
		
		
		for (int i = 0; i < count; i++) { 
			FileDownloader download = pendingDownloads.remove(0);
			download.setDownloadListener(downloadListener);
			activeDownloads.add(download);
			download.start(context);
		}
	}

	public void stop() {
		this.running = false;

		TaggedLog.debug("LYu.Stop.Request", "QfileDownload");
		int count = this.pendingDownloads.size();
		for (int i = 0; i < count; i++) {
			FileDownloader d = pendingDownloads.remove(0);			
			d.cancel();
			this.stoppedDownloads.add(d);
		}
		this.pendingDownloads.clear();
		count = activeDownloads.size();
		this.completionListener = null;
		
		FileDownloader.shutdownExecutor();
	}

	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public synchronized void onDownloadFinished(FileDownloader download) {

			if (!download.isSucceeded()) {
				allSucceeded = false;
			}

			// After stop, failures are still recorded, but completion is not reported.
			if (!running) {
				return;
			}

			// A size of 1 means this is the last active download, so the batch is complete.
			if (activeDownloads.size() == 1) {
				activeDownloads.remove(download);
				pendingDownloads.clear();
				activeDownloads.clear();
				if (completionListener != null) {
					completionListener.onComplete();
				}
			} else {
				activeDownloads.remove(download);
			}
		}
	};

}
