/*
 * Checks one issue's server revision and, when it is newer, refreshes that issue and its shop
 * file. onStart hooks the meta request and compares the first meta's revision with the first issue
 * held by issueCallback. A newer issue is fetched by its book code. Its cover download puts the
 * issue at the head of the current list and republishes it, and when the cover queue completes,
 * issuesJson is written to the shop file. An equal or older revision, an empty meta list or a
 * failed request each posts a failure result.
 */
package melnevex.lib.download;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.device.StorageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleIssueUpdate extends MagazineIssueLoader {

	private String shopFileName;

	public SingleIssueUpdate(String ownerKey, String shopFileName,
	                         ValueHolder<List<MagazineIssueInfo>> issueCallback,
	                         TaskRequest<List<MetaMagazineIssueInfo>> metaRequest, ServiceClient service) {
		super(ownerKey, issueCallback, metaRequest, service);
		this.shopFileName = shopFileName;
	}

	@Override
	protected void onStart() {
		metaCallback.setListener(new RequestCallback<List<MetaMagazineIssueInfo>>() {
			@Override
			public void onResult(LoadResult<List<MetaMagazineIssueInfo>> response) {
				if (response.isSuccess()) {
					List<MetaMagazineIssueInfo> data = response.getData();

					if (data.size() > 0) {
						// Only the first meta is used; any others in the response are ignored.
						MetaMagazineIssueInfo meta = data.get(0);
						if (isNewerRevision(meta)) {
							// ---- do update
							List<String> keys=new ArrayList<String>();
							keys.add(meta.getBookCode());
							fetchIssue(keys);

						} else {
							// ---- already newest revision
							LoadResult<List<MagazineIssueInfo>> newestResult = new LoadResult<List<MagazineIssueInfo>>(
									null, "no update id:" + meta.getBookCode(), false);
							postResult(newestResult);
						}

					} else {
						// ---- Error no meta
						LoadResult<List<MagazineIssueInfo>> errorResult = new LoadResult<List<MagazineIssueInfo>>(
								null, "no meta ", false);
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

	/**
	 * Compares only against the head of the current list, and returns true when that list is
	 * empty, so a missing issue is always fetched. Revision 5 against a stored 4 returns true; 4
	 * against 4 returns false.
	 */
	private boolean isNewerRevision(MetaMagazineIssueInfo meta) {

		if (issueCallback.getValue().size() > 0) {
			MagazineIssueInfo comparedIssue = issueCallback.getValue().get(0);
			return meta.getRevision() > comparedIssue.getRevision();
		}

		return true;
	}

	/**
	 * Builds a cover download with URL decoding on. The cover is saved only on success, but the
	 * issue is appended whether or not the cover arrived.
	 */
	private CoverDownloader createCoverDownload(final MagazineIssueInfo issue) {
		CoverDownloader downloader = new CoverDownloader(issue.getCoverUrl(), true);
		downloader.setListener(new RequestCallback<byte[]>() {

			@Override
			public void onResult(LoadResult<byte[]> st2CmdSvcBaseClassLoadResult) {
				if (st2CmdSvcBaseClassLoadResult.isSuccess()) {
					saveCover(issue, st2CmdSvcBaseClassLoadResult.getData());
				}
				final List<MagazineIssueInfo> loaded = new ArrayList<MagazineIssueInfo>();
				loaded.add(issue);
				appendIssues(loaded);

				Message msg = new Message();
				msg.obj = LoadResult.createSuccess(loaded, "newData");

			}

			@Override
			public void onCancelled() {
			}
		});

		return downloader;
	}

	/**
	 * Merges only loaded.get(0), so loaded must be non-empty. The list held by issueCallback is
	 * changed in place: if its head has the same issue code, that head is replaced; otherwise the
	 * issue is inserted at index 0. An empty list simply gets the issue. The whole list is then
	 * passed to the superclass.
	 */
	@Override
	public void appendIssues(List<MagazineIssueInfo> loaded) {
		List<MagazineIssueInfo> curIssues = issueCallback.getValue();

		MagazineIssueInfo issue = loaded.get(0);

		if (curIssues.size() > 0) {
			MagazineIssueInfo info = curIssues.get(0);
			if (info.getMagazineIssueCode().equals(issue.getMagazineIssueCode())) {
				curIssues.set(0, issue);
			} else {
				curIssues.add(0, issue);
			}

		} else {
			curIssues.add(issue);
		}

		super.appendIssues(curIssues);

	}

	/**
	 * Fetches the issues for codes and uses only the first result. A one-cover queue saves the
	 * shop file when it completes, and an empty or failed response posts a failure.
	 */
	private void fetchIssue(List<String> codes) {

		TaskRequest<List<MagazineIssueInfo>> newIssueRequest = serviceClient.getMagazineIssueInfos(codes);

		newIssueRequest.setListener(new RequestCallback<List<MagazineIssueInfo>>() {

			@Override
			public void onResult(LoadResult<List<MagazineIssueInfo>> response) {
				if (response.isSuccess()) {
					List<MagazineIssueInfo> issues = response.getData();
					if (issues.size() > 0) {
						MagazineIssueInfo issue = issues.get(0);
						List<CoverDownloader> pendings = new ArrayList<CoverDownloader>();
						pendings.add(createCoverDownload(issue));

						CoverQueue queue = new CoverQueue(pendings);
						queue.setCompletionListener(new CompletionListener() {

							@Override
							public void onComplete() {
								// Writes issuesJson under key "d" as UTF-8. On a JSON or encoding
								// error the error is printed and the file is left unwritten.
								JSONObject json = new JSONObject();
								try {
									json.put("d", issuesJson);
									String str = json.toString();
									writeShopFile(str.getBytes("UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
						queue.start(context);
						// Returning here skips the failure post below.
						return;

					}
				}
				// Reached on failure or on an empty result; a failure result is posted to
				// callers.
				Message msg = new Message();
				msg.obj = LoadResult.createFailure("Update Data Fail!!");
				postResult(new LoadResult<List<MagazineIssueInfo>>(null, "Update Data Fail!!", false));

			}

			@Override
			public void onCancelled() {
			}
		});
		newIssueRequest.start(context);
	}

	/**
	 * Writes the output of ShareAndFileUtils.encryptBytes(data, true) to
	 * appDir/username/shop/shopFileName.txt, replacing any old file. mkdir makes one level only,
	 * so the app dir must exist. Any error is printed and false is returned.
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

}
