/*
 * Loads an issue's page list and downloads any page images not yet on disk into a preview folder.
 * onStart takes the list from the cached holder, or from the page service when the holder is
 * empty. It posts the pages as an Add change, picks the pages without a file and queues one
 * single-page asset request for each. Each downloaded file is matched back to its page by source
 * page index and posted as an Update with a progress percentage. When the queue empties, or on
 * cancel, the page list with its file paths is saved as encrypted JSON and a finish result is
 * posted. setSourceInfo must be called before the task starts.
 */
package melnevex.lib.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.storage.LibraryFileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagePreviewLoader extends Task<List<PageInfo>> {
	private ServiceClient pageService;
	private TaskRequest<List<PageInfo>> pageRequest;
	private DownloadQueue2 downloadQueue;
	private String sourceKey;
	private String sourceId;
	private int sourceVersion;
	private int sourceRevision;
	private List<PageInfo> pages;
	private static final String FORMAT_JPG = "JPG";
	/**
	 * Pages already known for the issue; an empty list makes onStart fetch them from the service.
	 */
	private ValueHolder<List<PageInfo>> cachedPages;
	private String issueKey;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int issueMode;
	/**
	 * Scratch array filled by appendPageJson, which only appends; savePreviewList replaces it
	 * before each save so entries do not pile up.
	 */
	private JSONArray pageJson = new JSONArray();
	private String folderName;
	/**
	 * Size of the full page list, including pages already on disk, and the denominator for
	 * progress.
	 */
	private int pageTotal;

	public PagePreviewLoader(ValueHolder<List<PageInfo>> cachedPages,
			String issueKey, String folderName, ServiceClient pageService,
			int IssueMode) {
		this.issueKey = issueKey;
		this.pageService = pageService;
		this.folderName = folderName;
		this.cachedPages = cachedPages;
		this.issueMode = IssueMode;
	}

	private void appendPageJson(List<PageInfo> list) {
		int count = list.size();
		for (int i = 0; i < count; i++) {
			PageInfo pageInfo = list.get(i);
			pageJson.put(pageToJson(pageInfo));
		}
	}

	/**
	 * Counts pages done as the total minus those still queued, multiplying before dividing so
	 * integer math keeps precision: 40 pages with 10 queued give 30 * 100 / 40 = 75. Pages found
	 * on disk never enter the queue, so they count as done.
	 */
	private int getProgressPercent() {
		int finish = pageTotal - downloadQueue.pendingCount();
		return finish * 100 / pageTotal;
	}

	/**
	 * Builds root/obmagazines (modes 0 and 2) or root/obbooks (any other mode), then folderName,
	 * issueKey and preview. mkdir makes only one level, so each level is created in turn, and its
	 * result is not checked.
	 */
	private File ensurePreviewDir() {
		File obFolder;
		File folderRoot;
		File cover_dir;
		File downloadDir;
		switch (issueMode) {
		case 0:
		case 2:
			obFolder = new File(StorageHelper.getRootDir(), "obmagazines");
			break;
		default:
			obFolder = new File(StorageHelper.getRootDir(), "obbooks");
			break;
		}

		if (!obFolder.exists())
			obFolder.mkdir();

		folderRoot = new File(obFolder, folderName);

		if (!folderRoot.exists())
			folderRoot.mkdir();

		cover_dir = new File(folderRoot, issueKey);

		if (!cover_dir.exists())
			cover_dir.mkdir();

		downloadDir = new File(cover_dir, "preview");
		if (downloadDir.isDirectory() == false || !downloadDir.exists()) {
			downloadDir.mkdir();
		}
		return downloadDir;
	}

	/**
	 * A page counts as missing when it has no path or its file is gone, and the input order is
	 * kept.
	 */
	private List<PageInfo> filterMissingPages(List<PageInfo> list) {
		int count = list.size();
		List<PageInfo> missingPageList = new ArrayList<PageInfo>();
		for (int i = 0; i < count; i++) {
			String filePath = list.get(i).getFilePath();
			if (filePath == null) {
				missingPageList.add(list.get(i));
			} else {
				File f = new File(filePath);
				if (!(f.exists())) {
					missingPageList.add(list.get(i));
				}
			}
		}
		return missingPageList;

	}

	/**
	 * A JSON error only prints a trace, so the object may lack the later keys.
	 */
	private JSONObject pageToJson(PageInfo pageInfo) {
		JSONObject object = new JSONObject();
		try {
			object.put("PresentationPageIndex",
					pageInfo.getPresentationPageIndex());
			object.put("SourcePageIndex", pageInfo.getSourcePageIndex());
			object.put("FilePath", pageInfo.getFilePath());
			object.put("Revision", pageInfo.getRevision());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private void downloadMissingPages(List<PageInfo> list,
			List<PageInfo> missing) {
		final List<FileListTask> pendingTasks = new ArrayList<FileListTask>();
		// Download targets are page_<sourcePageIndex>.ob files inside this folder.
		final File folderPath = ensurePreviewDir();

		int count = missing.size();
		for (int index = 0; index < count; index++) {
			final List<String> fileId = new ArrayList<String>();
			final PageInfo pageInfo = missing.get(index);
			fileId.add(Integer.toString(pageInfo.getSourcePageIndex()));

			final File file = new File(folderPath, "page_"
					+ pageInfo.getSourcePageIndex() + ".ob");

			// A file left by an earlier run is reused: the page gets its path and no request is
			// queued for it.
			if (file.exists()) {
				pageInfo.setFilePath(file.getPath());
				continue;
			}

			List<JSONObject> jsonList = new ArrayList<JSONObject>();
			// The last argument is the position in the missing list, not the page's source index.
			jsonList.add(pageService.buildImageRequestJson(fileId, FORMAT_JPG,
					sourceId, sourceVersion, sourceRevision, index));

			TaskRequest<List<FileInfo>> assetRequest = pageService
					.getAssetFiles(issueKey, jsonList);
			FileListTask downloader = new FileListTask(assetRequest,
					file, sourceId, index);
			downloader.setListener(new RequestCallback<List<FileInfo>>() {

				@Override
				public void onResult(LoadResult<List<FileInfo>> result) {
					// A failed result posts nothing, and the page simply keeps no path.
					if (result.isSuccess()) {
						List<FileInfo> filePathList = result.getData();
						List<PageInfo> filePathInfo = new ArrayList<PageInfo>();
						int countPath = filePathList.size();
						// Files are matched to pages by comparing the file id with the page's
						// source index as text, for example "12" for index 12; an id with no match
						// adds nothing.
						for (int pathIndex = 0; pathIndex < countPath; pathIndex++) {
							int countPage = pages.size();
							FileInfo fileInfo = filePathList.get(pathIndex);
							String contentId = fileInfo.getFileId();
							for (int i = 0; i < countPage; i++) {

								PageInfo pageInfo = pages.get(i);
								if (contentId.equals(Integer.toString(pageInfo
										.getSourcePageIndex()))) {
									pageInfo.setFilePath(fileInfo.getFilePath());
									filePathInfo.add(pageInfo);
									break;
								}
							}
							// Posted inside the loop, so each post carries every page matched so
							// far in this result.
							postResult(filePathInfo,
									ListChange.ChangeType.Update);
							onProgress(getProgressPercent());
						}
					}
				}

				@Override
				public void onCancelled() {
				}
			});
			pendingTasks.add(downloader);
		}

		if (pendingTasks.size() > 0) {
			// The queue is built and started on the main looper's thread, and downloadQueue is
			// assigned before start, so download callbacks can use it in getProgressPercent.
			handler.post(new Runnable() {
				@Override
				public void run() {
					downloadQueue = new DownloadQueue2(pendingTasks);
					downloadQueue
							.setListener(new DownloadQueueListener() {
								@Override
								public void onQueueEmpty() {
									// The list is saved before the finish result, so listeners see
									// a list already written to disk.
									savePreviewList();
									LoadResult<List<PageInfo>> presult = new LoadResult<List<PageInfo>>(
											null, "requestPage finish", true);
									postResult(presult);
								}
							});
					downloadQueue.start(context);
				}
			});
		} else {
			// With nothing to download, the list is saved and the task finishes at once.
			savePreviewList();
			LoadResult<List<PageInfo>> result = new LoadResult<List<PageInfo>>(
					null, "requestPage finish", true);
			postResult(result);
		}
	}

	private void savePreviewList() {
		// pages must already be set; onCancel calls this only once a queue exists, and a queue
		// exists only after pages were loaded.
		pageJson = new JSONArray();
		appendPageJson(pages);
		JSONObject object = new JSONObject();

		try {
			// Stored under key "d", encoded as UTF-8 and encrypted before writing.
			object.put("d", pageJson);
			byte[] encodedData = object.toString().getBytes("UTF-8");
			saveEncodedText(encodedData, "previewlist.txt");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes to the PDF format folder for this issue and the current user, not the preview folder,
	 * and returns false on any failure; the callers here ignore the result.
	 */
	private boolean saveEncodedText(byte[] textByte, String filename) {
		File dirRoot = LibraryFileUtils.getOrCreateFormatDir(
				ContentFormat2.PDF, issueKey, AppContext.getInstance().getApiRequest().getUsername());

		File txtFile = new File(dirRoot, filename);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(txtFile);
			byte[] encryptData = ShareAndFileUtils.encryptBytes(textByte, true);
			fos.write(encryptData);
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * sourceKey selects the page list in getBookPages, and the id, version and revision go
	 * unchanged into every image request.
	 */
	public void setSourceInfo(String source, String sourceId,
			int sourceVersion, int sourceRevision) {
		sourceKey = source;
		this.sourceId = sourceId;
		this.sourceVersion = sourceVersion;
		this.sourceRevision = sourceRevision;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An empty cache means a network fetch. Otherwise the cached pages are used, and only
		// missing files are fetched, if the network is up.
		if (cachedPages.getValue().size() == 0) {
			pageRequest = pageService.getBookPages(issueKey, sourceKey);

			pageRequest.setListener(new RequestCallback<List<PageInfo>>() {

				@Override
				public void onResult(LoadResult<List<PageInfo>> result) {
					if (result.isSuccess()) {
						pages = result.getData();
						pageTotal = pages.size();
						// Pages are posted as Add before any Update, so listeners already hold
						// every page when paths arrive.
						postResult(pages, ListChange.ChangeType.Add);
						List<PageInfo> list = filterMissingPages(pages);
						downloadMissingPages(pages, list);
					} else {
						postResult(result);
					}
				}

				@Override
				public void onCancelled() {
				}
			});
			pageRequest.start(context);
		} else {
			pages = cachedPages.getValue();
			pageTotal = pages.size();
			postResult(pages, ListChange.ChangeType.Add);
			// Offline with cached pages, the task finishes with a "work offline" result and no
			// downloads.
			if (StorageHelper.isNetworkAvailable(context, false)) {
				List<PageInfo> list = filterMissingPages(pages);
				if (list.size() > 0) {
					int countList = list.size();
					for (int i = 0; i < countList; i++) {
						System.out.print(list.get(i).getSourcePageIndex() + " ");
					}
					downloadMissingPages(pages, list);
				} else {
					LoadResult<List<PageInfo>> presult = new LoadResult<List<PageInfo>>(
							null, "requestPage finish", true);
					postResult(presult);
				}
			} else {
				LoadResult<List<PageInfo>> offline = new LoadResult<List<PageInfo>>(
						null, "work offline", true);
				postResult(offline);
			}
		}
	}

	@Override
	protected void onCancel() {
		// The queue is stopped before the save, so paths of pages downloaded before the cancel are
		// kept.
		if (downloadQueue != null) {
			downloadQueue.stop();
			savePreviewList();
		}
		if (pageRequest != null)
			pageRequest.cancel();

		super.onCancel();
	};
}
