/*
 * Fetches the back issues the local list lacks and records them in a per-user shop file. onStart
 * hooks the meta request. A non-empty meta list is merged into the current issues, the merged
 * issues are posted, and the codes still to fetch are split into batches of 24. Batches run one at
 * a time through downloadBackIssues, which fetches the issue data, re-sorts and republishes the
 * pending issues, downloads their covers and saves the shop file before taking the next batch.
 * When the batch list is empty, a finish result ends the sync.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.sort.MagazineIssueComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackIssueSync extends MagazineIssueLoader {

	/**
	 * Batches of issue codes still to fetch. downloadBackIssues is only ever called with the head,
	 * so the head is the batch in flight; it is removed once its shop data is saved.
	 */
	private List<List<String>> batches = new ArrayList<List<String>>();

	/**
	 * Cover queue of the latest batch. onCancel stops it and saves the shop file only when it has
	 * been set.
	 */
	private CoverQueue batchDownloader;
	private TaskRequest<List<MagazineIssueInfo>> issueRequest;

	private String shopFileName;

	public BackIssueSync(String ownerKey, ValueHolder<List<MagazineIssueInfo>> issueCallback,
	                     TaskRequest<List<MetaMagazineIssueInfo>> metaRequest, ServiceClient service, String shopFileName) {
		super(ownerKey, issueCallback, metaRequest, service);
		this.shopFileName = shopFileName;
		storageMode = 0;

	}

	/**
	 * Splits codes into ceil(n/24) views of at most 24 codes each and appends them to batches
	 * without clearing it first. For 50 codes, 50 % 24 = 2 and 50 / 24 = 2, so 3 batches cover
	 * [0,24), [24,48) and [48,50). The views are backed by codes, so that list must not be
	 * structurally changed while batches are pending.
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

		// ----- split into batches
		for (int i = 0; i < batchcount; i++) {
			sublistIndex = i * 24;
			stopindex = sublistIndex + 24;
			// Clamps the last batch to the list size, so a short final batch does not overrun.
			stopindex = stopindex > codes.size() ? codes.size() : stopindex;

			batches.add(codes.subList(sublistIndex, stopindex));
		}

	}

	/**
	 * Fetches the issue data for one batch. On success, the sorted pending issues are written into
	 * the shop JSON and posted before any cover work starts. A failed fetch is posted as is and
	 * stops the chain, leaving the remaining batches in place.
	 */
	private void downloadBackIssues(final List<String> issuecodes, final List<MetaMagazineIssueInfo> metas) {
		issueRequest = AppContext.getInstance().getServiceClient().getMagazineIssueInfos
				(issuecodes);
		issueRequest.setListener(new RequestCallback<List<MagazineIssueInfo>>() {

			@Override
			public void onResult(LoadResult<List<MagazineIssueInfo>> result) {
				if (result.isSuccess()) {
					final List<MagazineIssueInfo> issues = result.getData();
					applyRevisions(issues);

					MagazineIssueComparator comparator = new MagazineIssueComparator();
					comparator.setSortMode(MagazineIssueComparator.SORT_BY_DATE);
					// Sorting by date here keeps both the shop JSON and the posted list in date
					// order.
					Collections.sort(pendingIssues, comparator);
					final List<CoverDownloader> pendings = getPendingCoverTasks();

					// ---- reassign list on shop file
					issuesJson = new JSONArray();
					appendIssues(pendingIssues);

					postResult(pendingIssues, ListChange.ChangeType.UpDateResult);

					if (pendings.size() > 0) {
						batchDownloader = new CoverQueue(pendings);
						batchDownloader.setCompletionListener(new CompletionListener() {

							// Runs once the cover queue for this batch completes. The shop file is
							// written before the batch is dropped. remove(Object) drops the first
							// batch equal to this one, which is the head.
							@Override
							public void onComplete() {
								saveShopState();
								batches.remove(issuecodes);
								if (!batches.isEmpty()) {
									downloadBackIssues(batches.get(0), metas);
								} else {
									// The finish result carries no data, because the issues were
									// already posted batch by batch.
									LoadResult<List<MagazineIssueInfo>> data = new LoadResult<List<MagazineIssueInfo>>(
											null, "request backissue finish", true);
									postResult(data);
								}
							}
						});
						batchDownloader.start(context);
					} else {
						saveShopState();
						batches.remove(issuecodes);
						if (!batches.isEmpty()) {
							downloadBackIssues(batches.get(0), metas);
						} else {
							LoadResult<List<MagazineIssueInfo>> data = new LoadResult<List<MagazineIssueInfo>>(
									null, "request backissue finish", true);
							postResult(data);
						}
					}

				} else {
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
	 * Wraps issuesJson under key "d" and writes it as UTF-8. A JSON, encoding or
	 * concurrent-modification error is printed and the write is skipped, and the boolean from
	 * writeShopFile is not checked.
	 */
	private void saveShopState() {
		JSONObject json = new JSONObject();
		try {
			json.put("d", issuesJson);
			writeShopFile(json.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the output of ShareAndFileUtils.encryptBytes(data, true) to
	 * appDir/username/shop/shopFileName.txt, replacing any old file. mkdir creates one level only,
	 * so the app dir must already exist. Any error is printed and false is returned.
	 */
	private boolean writeShopFile(byte[] data) {
		FileOutputStream outputStream = null;
		File dir = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername());
		if (!dir.isDirectory() || !dir.exists()) {
			dir.mkdir();
		}

		File shopDir = new File(dir, "shop");
		if (!shopDir.isDirectory() || !shopDir.exists()) {
			shopDir.mkdir();
		}

		File destFile = new File(shopDir, shopFileName + ".txt");

		try {
			outputStream = new FileOutputStream(destFile);
			outputStream.write(ShareAndFileUtils.encryptBytes(data, true));
			outputStream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Stops the cover queue and saves the shop file only if a queue was ever made, so the shop
	 * data built so far is kept. It then cancels the meta and issue requests before the superclass
	 * cancel runs.
	 */
	@Override
	protected void onCancel() {
		if (null != batchDownloader) {
			batchDownloader.stop();
			saveShopState();
		}
		metaCallback.cancel();
		if (issueRequest != null)
			issueRequest.cancel();
		super.onCancel();
	}

	@Override
	protected void onStart() {

		metaCallback.setListener(new RequestCallback<List<MetaMagazineIssueInfo>>() {
			@Override
			public void onResult(LoadResult<List<MetaMagazineIssueInfo>> response) {
				if (response.isSuccess()) {
					final List<MetaMagazineIssueInfo> metas = response.getData();
					if (metas.size() > 0) {
						// mergeIssues returns the codes still to fetch. The merged issues are read
						// back from issuesByCode, appended and posted as a Delete change before
						// any fetch starts.
						List<String> codes = mergeIssues(metas, issueCallback.getValue());

						final List<MagazineIssueInfo> loaded = new ArrayList<MagazineIssueInfo>(issuesByCode.values());

						appendIssues(loaded);
						postResult(loaded, ListChange.ChangeType.Delete);

						// An empty code list is reported with a false flag and a message, not as a
						// finish result.
						if (codes.size() == 0) {
							LoadResult<List<MagazineIssueInfo>> noupdateResult = new LoadResult<List<MagazineIssueInfo>>(
									null, "no backIssueUpdate", false);
							postResult(noupdateResult);
						} else {
							splitIntoBatches(codes);
							downloadBackIssues(batches.get(0), metas);
						}

					} else {
						// An empty meta list is reported as a failure, just like a failed request.
						LoadResult<List<MagazineIssueInfo>> errorResult = new LoadResult<List<MagazineIssueInfo>>(
								null, "no Data", false);
						postResult(errorResult);
					}
				} else {
					LoadResult<List<MagazineIssueInfo>> errorResult = new LoadResult<List<MagazineIssueInfo>>(
							null, response.getMessage(), false);
					postResult(errorResult);
				}

			}

			@Override
			public void onCancelled() {

			}
		});
		super.onStart();
	}

}
