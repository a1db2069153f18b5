/*
 * Synchronises the owner's library (storage mode 0) with the server. onStart posts to the Handler
 * a listener on the metadata request; on success mergeIssues yields the book codes that need
 * updating, which are split into batches of 24 and fetched one batch at a time. Each batch's
 * issues get revisions applied, are posted as an update, have their covers fetched through a
 * CoverQueue, and are saved to the database before the next batch starts; the last batch posts a
 * finishing result. The batches list, batchIndex and request are shared between these callbacks
 * and onCancel.
 */
package melnevex.lib.download;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;

public class LibrarySyncTask extends MagazineIssueLoader {
	private List<List<String>> batches = new ArrayList<List<String>>();
	private int batchIndex;
	private int batchCount;
	private CoverQueue downloader;
	private TaskRequest<List<MagazineIssueInfo>> request;
	private Handler handler = new Handler();

	public LibrarySyncTask(String _ownerKey,
			ValueHolder<List<MagazineIssueInfo>> _issueCallback,
			TaskRequest<List<MetaMagazineIssueInfo>> _metaCallback,
			ServiceClient _client) {
		
		super(_ownerKey, _issueCallback, _metaCallback, _client);
		super.storageMode = 0;
	}

	/**
	 * Splits the codes into consecutive views of up to 24 items each; for example 50 codes give
	 * groups = 2 + 1 = 3 batches: [0,24), [24,48) and [48,50). The batches are subList views
	 * backed by bookCodes, so that list must not be structurally changed while they are in use.
	 * New batches are appended to whatever batches already holds.
	 */
	private void splitIntoBatches(List<String> bookCodes) {
		int size = bookCodes.size();

		boolean remainder = size % 24 != 0;
		int groups = size / 24;
		if (remainder)
			groups++;
		this.batchCount = groups;
		this.batchIndex = 0;
		int end = 0;
		for (int i = 0; i < groups; i++) {
			end += 24;
			if (end > size)
				end = size;
			List<String> batch = bookCodes.subList(i
					* 24, end);
			batches.add(batch);
		}

	}

	/**
	 * Fetches issue infos for one batch. batchIndex counts the batches started and drives the
	 * progress report. The next batch is started only from inside this batch's completion path, so
	 * batches run strictly one after another. batches.get(0) is always the next batch, because
	 * each finished batch is removed first.
	 */
	private void syncBatch(final List<String> bookCodes) {
		batchIndex++;
		reportProgress(batchIndex);
		AppContext appContext = AppContext.getInstance();
		ServiceClient client = appContext.getServiceClient();
		request = client.getMagazineIssueInfos(bookCodes);
		request.setListener(new RequestCallback<List<MagazineIssueInfo>>() {

			@Override
			public void onResult(LoadResult<List<MagazineIssueInfo>> result) {
				if (result.isSuccess())// getting all metadata from server
				{
					final List<MagazineIssueInfo> list = result
							.getData();
					applyRevisions(list);
					final List<CoverDownloader> downloads = buildCoverTasks(list);
					postResult(list, ListChange.ChangeType.UpDateResult);
					if (downloads.size() > 0) {
						downloader = new CoverQueue(downloads);
						downloader
								.setCompletionListener(new CompletionListener() {

									@Override
									public void onComplete() {
										saveMagazines(list);
										// The finished batch is the head of the list, so
										// remove(Object) drops index 0 and the following batch
										// becomes the new head.
										batches.remove(bookCodes);
										if (!batches.isEmpty()) {
											syncBatch(batches.get(0));
											return;
										}
										LoadResult<List<MagazineIssueInfo>> finish = new LoadResult<List<MagazineIssueInfo>>(
												null,
												"library request finished",
												true);
										postResult(finish);
									}
								});
						downloader.start(context);
					} else {
						// With no covers to fetch, the save-and-continue step is posted to the
						// Handler rather than run inside this result callback, so it runs on the
						// Handler's looper thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								saveMagazines(list);
								batches.remove(bookCodes);
								if (!batches.isEmpty()) {
									syncBatch(batches.get(0));
									return;
								}
								LoadResult<List<MagazineIssueInfo>> finish = new LoadResult<List<MagazineIssueInfo>>(
										null, "library request finished", true);
								postResult(finish);
							}
						});
					}
				} else {
					// error
					postResult(result);

				}

			}

			@Override
			public void onCancelled() {

			}

		});
		request.start(context);

	}

	private void saveMagazines(List<MagazineIssueInfo> list) {
		OrmDatabaseManager manager = new OrmDatabaseManager(context,
				ownerKey);
		manager.updateMultiMagazine(list, 0);
	}

	/**
	 * Reports progress both as a page range and as an integer percentage; for example batch 2 of 3
	 * gives 2*100/3 = 66. batchCount is nonzero here because syncBatch runs only after
	 * splitIntoBatches received a non-empty list.
	 */
	private void reportProgress(int count) {
		onPageRange(count, batchCount);
		this.onProgress(count * 100 / batchCount);
	}

	/**
	 * Clearing batches first stops the chain: any completion that still arrives finds no next
	 * batch to start.
	 */
	@Override
	protected void onCancel() {

		batches.clear();
		if (downloader != null) {
			downloader.stop();
		}
		if (metaCallback.isRequesting()) {
			metaCallback.cancel();
		}
		if (request != null) {
			request.cancel();
			request=null;
		}
		super.onCancel();
	}

	@Override
	protected void onFinished() {

		// Drops the request reference so that a later onCancel does not cancel a request that has
		// already finished.
		request = null;
		super.onFinished();
	}

	@Override
	protected void onStart() {
		// The listener is attached inside a Handler post. It is therefore set on the Handler's
		// thread after this method, including super.onStart(), has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				metaCallback
						.setListener(new RequestCallback<List<MetaMagazineIssueInfo>>() {

							@Override
							public void onResult(
									LoadResult<List<MetaMagazineIssueInfo>> result) {
								if (result.isSuccess()) {
									List<MetaMagazineIssueInfo> metas = result
											.getData();
									System.out.println("metasize = "
											+ metas.size());
									if (metas.size() > 0) {
										// mergeIssues returns the codes that need fetching. The
										// issues held by issueDiffer are then posted as a Delete
										// change before any batch starts.
										List<String> updateCodes = mergeIssues(
												metas, issueCallback.getValue());
										postResult(
												issueDiffer.getIssues(),
												ListChange.ChangeType.Delete);
										if (updateCodes.size() != 0) {
											splitIntoBatches(updateCodes);
											syncBatch(batches.get(0));

										} else {
											// nothing to update
											LoadResult<List<MagazineIssueInfo>> r = new LoadResult<List<MagazineIssueInfo>>(
													null, "no update", false);
											// Having nothing to update is reported as an
											// unsuccessful result with null data.
											postResult(r);
										}

									} else {
										// meta empty
										OrmDatabaseManager database = new OrmDatabaseManager(
												context, ownerKey);
										// An empty server list means an empty library. The held
										// issues are deleted from the mode-0 store, an empty list
										// is saved, and the outcome is still reported as
										// unsuccessful with "no meta".
										database.deleteFromServer(
												issueCallback.getValue(),
												0);
										saveMagazines(new ArrayList<MagazineIssueInfo>());
										LoadResult<List<MagazineIssueInfo>> r = new LoadResult<List<MagazineIssueInfo>>(
												null, "no meta", false);
										postResult(r);
									}
								} else {
									// error result
									LoadResult<List<MagazineIssueInfo>> r = new LoadResult<List<MagazineIssueInfo>>(
											null, result.getMessage(), false);
									postResult(r);
								}
							}

							@Override
							public void onCancelled() {

							}

						});
			}
		});
		super.onStart();
	}

}
