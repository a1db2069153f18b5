/*
 * Runs a set of cover downloads at the same time and reports once when all of them have finished.
 * start moves every pending downloader into the active list after giving it the shared callback.
 * Each finished download removes itself, and the last one clears both lists and fires the
 * completion listener. stop cancels whatever is still pending or active.
 */
package melnevex.lib.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoverQueue {

	private List<CoverDownloader> pendingCovers = new ArrayList<CoverDownloader>();
	private List<CoverDownloader> activeCovers = new ArrayList<CoverDownloader>();
	private Context context;
	private CompletionListener completionListener;

	/**
	 * The list is kept, not copied, so start and stop empty the caller's own list.
	 */
	public CoverQueue(List<CoverDownloader> coverDownloads) {
		pendingCovers = coverDownloads;
	}

	public void setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	// Notifies the completion listener once the last active download is done.
	private CoverSubscriptionCallback callback = new CoverSubscriptionCallback() {

		@Override
		public void onSubscription(CoverDownloader task) {

			
			// The size is checked before removal, so a count of one means this task is the last
			// one still running.
			if (activeCovers.size() == 1) {
				activeCovers.remove(task);
				pendingCovers.clear();
				activeCovers.clear();
				if (completionListener != null) {
					completionListener.onComplete();
				}
			}else{
				activeCovers.remove(task);
			}
		}
	};

	public void start(Context context) {

		// The count is taken first because remove(0) shrinks the list on every pass.
		int count = pendingCovers.size();
		for (int i = 0; i < count; i++) {

			CoverDownloader downLoader = pendingCovers.remove(0);
			downLoader.setSubscriptionCallback(callback);
			downLoader.start(context);
			activeCovers.add(downLoader);
		}
	}

	public void stop() {
		// Pending downloads are cancelled before active ones, and an exception stops the rest
		// without being reported.
		try {
			int count = pendingCovers.size();
			for (int i = 0; i < count; i++) {
				TaskRequest d = pendingCovers.remove(0);
				d.cancel();
			}
			pendingCovers.clear();
			Iterator<CoverDownloader> iterator = activeCovers.iterator();
			while (iterator.hasNext()) {
				TaskRequest taskRequest = iterator.next();
	            if (taskRequest != null) {
	            	taskRequest.cancel();
	            }
	        }
			activeCovers.clear();
		} catch (Exception e) {
		}
	}

}
