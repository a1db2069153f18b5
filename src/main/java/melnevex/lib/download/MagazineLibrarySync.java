/*
 * Fetches the issues missing from the user's library in batches of 24 codes and reports progress
 * per batch. onStart hooks the meta request: a non-empty meta list is merged with the current
 * issues, the merged list is posted as a Delete change, and the codes still missing are split into
 * batches. startDownload fetches one batch, posts its issues, downloads their covers and saves the
 * library file. It then starts the batch at batchIndex, and once none remain it posts a final
 * result holding the pending issues.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.device.StorageHelper;

public class MagazineLibrarySync extends MagazineIssueLoader {
	/**
	 * Views of the codes to fetch; rebuilt on each split and cleared on cancel.
	 */
	private List<List<String>> batches = new ArrayList<List<String>>();

	private CoverQueue batchDownloader;


	private TaskRequest<List<MagazineIssueInfo>> issueRequest;
	private int batchCount;

	/**
	 * Counts batches started. After startDownload increments it, it is also the index of the next
	 * batch to run.
	 */
	private int batchIndex;

	public MagazineLibrarySync(String ownerKey, ValueHolder<List<MagazineIssueInfo>> issueCallback,
	                           TaskRequest<List<MetaMagazineIssueInfo>> metaRequest, ServiceClient service) {
		super(ownerKey, issueCallback, metaRequest, service);
		storageMode = 0;
	}

	/**
	 * Resets batches, batchIndex and batchCount before splitting, so a repeat start begins from
	 * batch one. For 30 codes, 30 % 24 = 6 and 30 / 24 = 1, giving 2 batches: [0,24) and [24,30).
	 */
	private void splitIntoBatches(List<String> codes) {
		int remainder = 0;
		int dividecount = 0;
		int batchcount = 0;
		int sublistIndex = 0;
		int stopindex = 0;

		batchcount = codes.size();

		remainder = batchcount % 24;
		dividecount = batchcount / 24;
		// ---- calculate batch count
		batchcount = remainder != 0 ? dividecount + 1 : dividecount;
		this.batchCount = batchcount;
		batchIndex = 0;
		batches.clear();

		// ----- split into batches
		for (int i = 0; i < batchcount; i++) {
			sublistIndex = i * 24;
			stopindex = sublistIndex + 24;
			stopindex = stopindex > codes.size() ? codes.size() : stopindex;

			batches.add(codes.subList(sublistIndex, stopindex));
		}

	}

	private void startDownload(final List<String> batchcodes) {
		// Incrementing first makes the progress count include the batch now starting and leaves
		// batchIndex pointing at the next one.
		reportProgress(++batchIndex);
		issueRequest = AppContext.getInstance().getServiceClient().getMagazineIssueInfos
				(batchcodes);
		issueRequest.setListener(new RequestCallback<List<MagazineIssueInfo>>() {

			@Override
			public void onResult(LoadResult<List<MagazineIssueInfo>> result) {
				if (result.isSuccess()) {
					final List<MagazineIssueInfo> issues = result.getData();
					applyRevisions(issues);
					// Cover tasks are built only for this batch's issues, not for the whole
					// pending list.
					final List<CoverDownloader> pendings = buildCoverTasks(issues);
					postResult(issues, ListChange.ChangeType.UpDateResult);

					if (pendings.size() > 0) {
						batchDownloader = new CoverQueue(pendings);
						batchDownloader.setCompletionListener(new CompletionListener() {

							@Override
							public void onComplete() {
								// The library file is saved after every batch, before the next one
								// starts.
								saveLibrary(issues);
								if (batchIndex < batches.size()) {
									startDownload(batches.get(batchIndex));
									return;
								}
								// The final result carries pendingIssues rather than just this
								// batch.
								LoadResult<List<MagazineIssueInfo>> data = new LoadResult<List<MagazineIssueInfo>>(
										pendingIssues, "library request finished", true);
								postResult(data);
							}
						});
						batchDownloader.start(context);
					} else {
						saveLibrary(issues);
						if (batchIndex < batches.size()) {
							startDownload(batches.get(batchIndex));
							return;
						}
						LoadResult<List<MagazineIssueInfo>> data = new LoadResult<List<MagazineIssueInfo>>(
								pendingIssues, "library request finished", true);
						postResult(data);
					}

				} else {
					// A failed batch is posted as is, and no further batch is started.
					postResult(result);
				}

			}

			@Override
			public void onCancelled() {

			}

		});
		issueRequest.start(this.context);

	}

	/**
	 * Writes appDir/username/library.ob, replacing it each time. mkdir makes one level only, and
	 * errors are printed, not thrown.
	 */
	private void saveLibrary(List<MagazineIssueInfo> issues) {
		FileOutputStream outputStream = null;
		File dir = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername());
		if (!dir.isDirectory() || !dir.exists()) {
			dir.mkdir();
		}

		File destFile = new File(dir, "library.ob");

		try {
			outputStream = new FileOutputStream(destFile);
			outputStream.write(ShareAndFileUtils.encryptBytes(null, true));
			outputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Reports the batch index out of the total, plus a percentage by integer division: with 3
	 * batches the calls give 33, 66 and 100. batchCount is at least 1 here, because a split only
	 * happens for a non-empty code list.
	 */
	private void reportProgress(int index) {
		onPageRange(index, batchCount);
		onProgress(index * 100 / batchCount);
	}

	@Override
	protected void onCancel() {
		// Clearing batches first means a cover completion that arrives later finds no next batch,
		// since batchIndex is then at least 1 and the list is empty.
		batches.clear();
		if (batchDownloader != null) {
			batchDownloader.stop();
		}

		// The meta request is cancelled only while it is still running.
		if (metaCallback.isRequesting()) {
			metaCallback.cancel();

		}

		if (issueRequest != null) {
			issueRequest.cancel();
		}
		issueRequest = null;
		super.onCancel();
	}

	@Override
	protected void onFinished() {
		issueRequest = null;
		super.onFinished();
	}

	@Override
	protected void onStart() {
		metaCallback.setListener(new RequestCallback<List<MetaMagazineIssueInfo>>() {

			@Override
			public void onResult(LoadResult<List<MetaMagazineIssueInfo>> response) {
				if (response.isSuccess()) {
					List<MetaMagazineIssueInfo> metas = response.getData();
					System.out.println("metasize = " + metas.size());
					if (metas.size() > 0) {
						List<String> codes = mergeIssues(metas, issueCallback.getValue());
						// The merged list comes from issueDiffer and is posted before any batch is
						// fetched.
						postResult(issueDiffer.getIssues(), ListChange.ChangeType.Delete);

						if (codes.size() == 0) {
							LoadResult<List<MagazineIssueInfo>> issueResult = new LoadResult<List<MagazineIssueInfo>>(
									null, "no update", false);
							postResult(issueResult);
						} else {
							splitIntoBatches(codes);
							startDownload(batches.get(0));
						}

					} else {
						LoadResult<List<MagazineIssueInfo>> issueResult = new LoadResult<List<MagazineIssueInfo>>(
								null, "no meta", false);
						postResult(issueResult);
					}
				} else {
					LoadResult<List<MagazineIssueInfo>> issueResult = new LoadResult<List<MagazineIssueInfo>>(
							null, response.getMessage(), false);
					postResult(issueResult);
				}

			}

			@Override
			public void onCancelled() {
			}

		});
		super.onStart();
	}

}
