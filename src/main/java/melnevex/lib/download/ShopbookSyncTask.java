/*
 * Synchronises one shop category page (storage mode 1) with the server. onStart sets a listener on
 * the metadata request. On success, mergeIssues gives the book codes to fetch; these are split
 * into batches of 24 and fetched one at a time through getBookInfos. Each batch gets revisions
 * plus the hash code and sort index from the metadata, is posted as an update, has its covers
 * queued through a CoverQueue, and is saved before the next batch starts; the last batch posts a
 * finish result. An empty metadata list clears the local mode-1 store.
 */
package melnevex.lib.download;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;

public class ShopbookSyncTask extends MagazineIssueLoader {
	private List<List<String>> batches = new ArrayList<List<String>>();
	private int batchNumber;
	private int batchCount;
	private CoverQueue downloader;
	private String category;
	private String subCategory;
	private int page;
	private int pageSize;
	private TaskRequest<List<MagazineIssueInfo>> request;

	public ShopbookSyncTask(String userId,
			ValueHolder<List<MagazineIssueInfo>> _issueCallback,
			TaskRequest<List<MetaMagazineIssueInfo>> metaCallback,
			ServiceClient client, String category, String subCategory,
			int page, int pageSize) {

		super(userId, _issueCallback, metaCallback, client);
		this.category = category;
		this.subCategory = subCategory;
		super.storageMode = 1;
		this.page = page;
		this.pageSize = pageSize;
	}

	/**
	 * Copies the hash code and sort index from every metadata entry onto the issue with the same
	 * book code in issuesByCode. Metadata with no matching issue is skipped. Each call walks the
	 * whole map, not just the current batch's issues.
	 */
	private void applyMetaUpdates() {
		for (MetaMagazineIssueInfo meta : metaByCode.values()) {
			MagazineIssueInfo issue = issuesByCode.get(meta.getBookCode());
			if (issue != null) {
				issue.setHashCode(meta.getHashCode());
				issue.setSortIndex(meta.getSortIndex());
			}

		}
	}

	/**
	 * Splits the codes into views of up to 24 items; for example 30 codes give 1 + 1 = 2 batches,
	 * [0,24) and [24,30). These are subList views backed by bookCodes.
	 */
	private void splitIntoBatches(List<String> bookCodes) {
		int size = bookCodes.size();

		boolean remainder = size % 24 != 0;
		int groups = size / 24;
		if (remainder)
			groups++;
		this.batchCount = groups;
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
	 * metas is only passed along to the next batch. The metadata applied by applyMetaUpdates comes
	 * from metaByCode.
	 */
	private void syncBatch(final List<String> bookCodes,
			final List<MetaMagazineIssueInfo> metas) {
		batchNumber++;
		reportProgress(batchNumber);
		AppContext appContext = AppContext.getInstance();
		ServiceClient client = appContext.getServiceClient();
		request = client.getBookInfos(bookCodes);
		request.setListener(new RequestCallback<List<MagazineIssueInfo>>() {

			@Override
			public void onResult(LoadResult<List<MagazineIssueInfo>> result) {
				if (result.isSuccess())// getting all metadata from server
				{
					final List<MagazineIssueInfo> list = result.getData();
					applyRevisions(list);
					applyMetaUpdates();// basic information on the client.
										// only issue and hashcode ,sortIndex
					final List<CoverDownloader> downloads = buildCoverTasks(list);
					postResult(list, ListChange.ChangeType.UpDateResult);
					if (downloads.size() > 0) {
						downloader = new CoverQueue(downloads);
						downloader
								.setCompletionListener(new CompletionListener() {

									@Override
									public void onComplete() {
										saveMagazines(list);
										// The finished batch is always batches.get(0), so removing
										// it by equality makes the next batch the new head.
										batches.remove(bookCodes);
										if (!batches.isEmpty()) {
											syncBatch(batches.get(0), metas);
											return;
										}
										LoadResult<List<MagazineIssueInfo>> finish = new LoadResult<List<MagazineIssueInfo>>(
												null,
												"request Shopbook finish",
												true);
										postResult(finish);

									}
								});
						downloader.start(context);
					} else {
						// With no covers, save-and-continue is deferred through post rather than
						// run inside this callback.
						post(new Runnable() {

							@Override
							public void run() {
								saveMagazines(list);
								batches.remove(bookCodes);
								if (!batches.isEmpty()) {
									syncBatch(batches.get(0), metas);
									return;
								}
								LoadResult<List<MagazineIssueInfo>> finish = new LoadResult<List<MagazineIssueInfo>>(
										null, "shelf book finish", true);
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
		OrmDatabaseManager manager = new OrmDatabaseManager(context, ownerKey);
		manager.updateMultiMagazine(list, 1);
	}

	/**
	 * Integer percentage of batches started; for example batch 1 of 4 gives 25. batchCount is
	 * nonzero because a batch starts only after a non-empty split.
	 */
	private void reportProgress(int count) {
		this.onPageRange(count, batchCount);
		onProgress(count * 100 / batchCount);
	}

	/**
	 * Stops whichever stages are live: cover downloads, the metadata request and the current batch
	 * request. It then calls the base onCancel.
	 */
	@Override
	protected void onCancel() {
		if (downloader != null) {
			downloader.stop();
		}
		if (metaCallback.isRequesting())
		{
			metaCallback.cancel();
		}
		if(request!=null)
		{
			request.cancel();
		}
		super.onCancel();
	}

	@Override
	protected void onStart() {
		// The listener is attached before super.onStart() runs.
		metaCallback
				.setListener(new RequestCallback<List<MetaMagazineIssueInfo>>() {

					@Override
					public void onResult(
							LoadResult<List<MetaMagazineIssueInfo>> result) {
						if (result.isSuccess()) {
							List<MetaMagazineIssueInfo> metas = result
									.getData();
							System.out.println("size = " + metas.size());
							if (metas.size() > 0) {
								List<String> bookCodes = mergeIssues(metas,
										issueCallback.getValue());
								// Having no codes to update is reported as an unsuccessful result
								// with "no bookUpdate".
								if (bookCodes.size() != 0) {
									splitIntoBatches(bookCodes);
									syncBatch(batches.get(0), metas);
								} else {
									// nothing to update
									LoadResult<List<MagazineIssueInfo>> r = new LoadResult<List<MagazineIssueInfo>>(
											null, "no bookUpdate", false);
									postResult(r);
								}
							} else {
								// meta empty
								OrmDatabaseManager database=new OrmDatabaseManager(context, ownerKey);
								database.deleteFromServer
								(issueCallback.getValue(), 1);//empty shopbook server store should empty local store.
								// An empty list is then saved in mode 1, and the outcome is still
								// reported as unsuccessful with "no Data".
								saveMagazines(new ArrayList<MagazineIssueInfo>());
								LoadResult<List<MagazineIssueInfo>> r = new LoadResult<List<MagazineIssueInfo>>(null,
										"no Data", false);
								postResult(r);
							}
						} else {
							// error result
							LoadResult<List<MagazineIssueInfo>> r = new LoadResult<List<MagazineIssueInfo>>(null,
									result.getMessage(), false);
							postResult(r);
						}
					}

					@Override
					public void onCancelled() {

					}

				});
		super.onStart();
	}

}
