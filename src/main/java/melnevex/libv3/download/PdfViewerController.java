/*
 * Drives the opening of a PDF issue. It gets the issue's plist of page info, collects page records
 * into a map keyed by source page index, renders each page into an encrypted JPEG background and
 * thumbnail beside the page file, and launches the reader activity. start() loads the plist on a
 * background thread and then, on the main handler, runs the full page load with a network page
 * loader; openDirect() reads the stored plist synchronously and uses cached pages only. Rendering
 * runs on the worker handler taken from ViewerController, and until reading is requested only page
 * 0 is rendered. The cover task and the page-list work meet under the controller's lock through
 * isPageListReady and readyCallback, so the reader opens once both are done.
 */
package melnevex.libv3.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melnevex.lib.AppResources;
import melnevex.lib.BaseLoader;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.PdfPageStore;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.device.ScreenDensity;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.FileListTask;
import melnevex.lib.download.ListChange;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.ProgressListener;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.gallery.CallbackRunnable;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.ui.reader.issue.ZoomListener;
import melnevex.libv3.ResourceIds;
import app.support.TaggedLog;

/**
 * Also acts as a data ProgressListener: onProgress and onError receive byte counts that are stored
 * on the issue as cover sizes in kilobytes.
 */
public class PdfViewerController extends BaseLoader implements Serializable,
		melnevex.lib.data.listener.ProgressListener {
	protected Context context;

	protected ReadableIssueInfo issueInfo;

	/**
	 * Name of the sibling directory, next to each page file, that holds its rendered background.
	 */
	public static final String BG_FOLDER = "bg";
	/**
	 * Name of the sibling directory for page thumbnails, used by getThumbnailFile and in the
	 * thumbnail paths built by buildThumbnails.
	 */
	public static final String THUMBNAIL_FOLDER = "thumbnail";
	public static final String KEY_IS_GENERATE = "isGenerate";
	public static final String KEY_GEN_FILE_PATH = "gen_filePath";
	public static final String KEY_JSON_ISSUE = "json_issue";

	/**
	 * Created anew by both loadPlist and openDirect for the current issue and user name.
	 */
	public BufferPlistManager plistManager;
	public PListInfo pListInfo;

	// RoboSpice reference
	protected SpiceManager spiceManager;
	private CachedPageListLoader cachedPageListLoader;
	public PageLoader pageLoader;
	private TaskRequest<PListInfo> plistRequest;

	// Callback
	public Map<Integer, CallbackRunnable> pageTasks = new ConcurrentHashMap<Integer, CallbackRunnable>();
	/**
	 * Keyed by source page index, so a later Add or Update for the same index replaces the earlier
	 * record; getNext hands this same map instance to its copy.
	 */
	public Map<Integer, PageInfo> pages = new HashMap<Integer, PageInfo>();
	/**
	 * Appended to by buildThumbnails and emptied only by resetThumbnails.
	 */
	public List<ThumbnailInfo> thumbnails = new ArrayList<ThumbnailInfo>();
	/**
	 * Set once page 0 has a thumbnail on disk or has just been rendered; stop() clears it.
	 */
	public boolean isCoverReady = false;

	// For normal use
	protected List<PageInfo> sortedPages = new ArrayList<PageInfo>();
	protected boolean isPageListReady = false; // the page list has been processed
	/**
	 * Task that builds thumbnails for the first page batch; while it is non-null, further Add
	 * batches do not start another thumbnail thread.
	 */
	protected CallbackRunnable pageListTask;
	protected ZoomListener zoomListener;
	protected RequestCallback<PListInfo> plistCallback;

	/**
	 * Both handlers come from ViewerController in loadPlist or openDirect, so they are null until
	 * one of those has run.
	 */
	protected Handler mainHandler;
	/**
	 * Page rendering tasks from generatePageAsync are posted here; cancelPageTasks removes the
	 * ones still queued.
	 */
	protected Handler workerHandler;
	protected boolean isLaunching; // we are startActivityForResult
	protected boolean isLaunched; // We are done ( startActivityForResult )
	protected boolean stopped; // We are stop
	protected boolean isWaiting;
	protected boolean preview;
	protected Activity activity;

	protected ReaderCallback readerCallback;
	/**
	 * Counts pages whose thumbnail already existed or whose render task has run, whether or not
	 * the render succeeded.
	 */
	protected int generatedPageCount = 0;
	protected FileListTask.DownloadListener downloadListener = new FileListTask.DownloadListener() {

		@Override
		public void onStart() {
			// Once in LoadInteractive, onSpeed no longer switches the state back to LoadPage.
			setState(DownloadState.LoadInteractive);
		}

		@Override
		public void onFileResult(boolean isSuccess) {

		}
	};
	public boolean isLoading = false;
	private ProgressListener<List<PageInfo>> pageProgressListener = new ProgressListener<List<PageInfo>>() {

		// The state becomes Finished before the stopped check, so even a stopped controller
		// reports Finished; a failed load then overwrites it with Failed.
		@Override
		public void onResult(final LoadResult<List<PageInfo>> result) {
			setState(DownloadState.Finished);
			isLoading = false;
			if (stopped)
				return;
			if (result.isSuccess()) {
				if(zoomListener!=null) zoomListener.onReset();
				if(readerCallback!=null) {
					readerCallback.onComplete(issueInfo, ContentFormat2.PDF);
                    notifyProgress();
				}
				issueInfo.setIsDownloadedContent(true);
			} else {
				setState(DownloadState.Failed);
                // A failed load is requeued with this controller only while the network is
                // available; offline failures stay in Failed.
                if (AppUtils.isNetworkAvailable(activity)) {
                    DownloadQueueManager.getInstance().addToQueue(new IssueQueueItem(getIssueInfo().getIssueCode(), getIssueInfo().getContentType(), PdfViewerController.this, ContentFormat2.PDF));
                }
			}

		}

		@Override
		public void onSpeed(double value) {
			if (stopped) {
				return;
			}
			if (getState() != DownloadState.LoadInteractive)
				setState(DownloadState.LoadPage);
			// The speed value is truncated to an int and stored as the current content size, e.g.
			// 1536.8 becomes 1536.
			issueInfo.setCurrentContentSize((int) value);
            if(zoomListener!=null) zoomListener.onScaleChanged(value);
		}

		@Override
		public void onResult(final List<PageInfo> object,
				ListChange.ChangeType changeType) {
			// Add delivers new pages: they are stored, thumbnails are built on a new thread if no
			// thumbnail task exists yet, and the reader may open right away.
			if (changeType == ListChange.ChangeType.Add) {
				PdfViewerController.this.putPages(object);
				if (pageListTask != null) {
					pageListTask.isCallBack = false;
				} else {
					pageListTask = new CallbackRunnable() {

						@Override
						public void run() {
							buildThumbnails(object);
							// read under the controller's lock, as the checks that set it, so a
							// callback set after this thread has started is still picked up
							synchronized (PdfViewerController.this) {
								if(readyCallback!=null) readyCallback.onReady();
							}
						}
					};
					new Thread(pageListTask).start();
				}
				// The reader is opened here only when page 0's background file already exists;
				// otherwise the cover render task in generatePageAsync opens it later.
				if (isBackgroundReady()) {
					synchronized (PdfViewerController.this) {
						if (isPageListReady) {
							openReader();
						} else {
							// The page list is not processed yet, so opening is deferred to the
							// thumbnail thread, which calls this callback after buildThumbnails.
							readyCallback = new PdfPageStore.ReadyCallback() {

								@Override
								public void onReady() {
									openReader();
								}
							};
						}
					}

				}
			} else if (changeType == ListChange.ChangeType.Update) {
				// Update delivers changed pages: each is stored again and queued for re-rendering,
				// which generatePageAsync skips unless reading was requested or it is page 0.
				if (object.size() > 0) {
					PdfViewerController.this.putPages(object);
					for (PageInfo info : object) {
						generatePageAsync(info);
					}
				}
			}
		}

		@Override
		public void onProgress(int done, int total) {

		}

		@Override
		public void onCancelled() {

		}
	};
    /**
     * Assigned under the controller's lock by the cover task or the Add path, and run by the
     * thumbnail thread once the page list is built.
     */
    protected PdfPageStore.ReadyCallback readyCallback;

	public PdfViewerController() {
	}

	/**
	 * True only when page 0 is known, has a file path, and its file in the bg directory exists;
	 * getBackgroundFile creates that directory as a side effect.
	 */
	private boolean isBackgroundReady() {
		PageInfo pageInfo = pages.get(0);
		if (pageInfo != null) {
			String path = pageInfo.getFilePath();

			if (path != null) {
				File destination = new File(path);
				destination = PdfViewerController.getBackgroundFile(destination);
				if (destination.exists()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the controller to its pre-list state so that a fresh Add batch starts a new
	 * thumbnail thread.
	 */
	private void resetThumbnails() {
		if (pageListTask != null) {
			pageListTask.isCallBack = false;
		}
		thumbnails.clear();
		generatedPageCount = 0;
		pageListTask = null;
		isPageListReady = false;
	}

	/**
	 * Only runnables still waiting in the worker queue are removed; a task already running
	 * finishes, and entries stay in pageTasks.
	 */
	private void cancelPageTasks() {
		for (Iterator<CallbackRunnable> iterator = pageTasks.values().iterator(); iterator
				.hasNext();) {
			CallbackRunnable runnable = iterator.next();
			runnable.isCallBack = false;
			workerHandler.removeCallbacks(runnable);
		}
	}

	/**
	 * Writes nothing if the thumbnail already exists; otherwise scales the bitmap between the
	 * device's small and large sizes and stores it as an encrypted JPEG at quality 65, ignoring
	 * whether the write succeeded.
	 */
	private static void saveThumbnail(File pageFile, Bitmap bitmap,
			boolean isLandScape) {
		File destinationThumb = PdfViewerController
				.getThumbnailFile(pageFile);
		if (!destinationThumb.exists()) {
			// Generate thumbnail
			int[] size = ShareAndFileUtils.calculateScaledSize(
					bitmap.getWidth(), bitmap.getHeight(),
					ScreenDensity.getSmallSize(),
					ScreenDensity.getLargeSize(), isLandScape);
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			bitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 65, imageStream)) {
				ShareAndFileUtils.writeEncryptedFile(
						destinationThumb,
						imageStream.toByteArray(), false);

			}

		}
	}

	/**
	 * Returns true at once if the background already exists. Otherwise the page is drawn at a
	 * scale that fits the screen width (wide pages) or height (others). Example with zero insets
	 * and a non-wide 600 by 800 page on a 1080 by 1920 portrait screen: scale is 1920 / 800 = 2.4,
	 * so the full page is drawn at 1440 by 1920.
	 */
	private boolean renderBackground(File pageFile, PDF pdf,
			int[] inset) throws OutOfMemoryError {
		File destination = PdfViewerController.getBackgroundFile(pageFile);
		if (!destination.exists()) {
			// Generate background
			PDF.Size pdfSize = new PDF.Size(pdf.getPDFWidth(),
					pdf.getPDFHeight());
			// Indexes 0 and 2 of inset are removed from the width and indexes 1 and 3 from the
			// height, so the aspect and size are computed from the visible area only.
			pdfSize.width -= (inset[0] +inset[2]);
			pdfSize.height -= (inset[1] +inset[3]);
			boolean isLandScape = ShareAndFileUtils.isWiderAspect(pdfSize.width,
					pdfSize.height, StorageHelper.portraitWidth,
					StorageHelper.portraitHeight);
			int[] size = ShareAndFileUtils.calculateScaledSize(pdfSize.width,
					pdfSize.height, StorageHelper.portraitWidth,
					StorageHelper.portraitHeight, isLandScape);
			float scale = 0;
			if (isLandScape) {
				scale = ((float) StorageHelper.portraitWidth / (float) pdfSize.width);
			} else {
				scale = ((float) StorageHelper.portraitHeight / (float) pdfSize.height);
			}
			pdfSize.width = size[0];
			pdfSize.height = size[1];
			Bitmap bitmap = Bitmap.createBitmap(pdfSize.width,
					pdfSize.height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);

			try {
				// The whole page is scaled and then clipped to the visible area, offset by the
				// scaled leading insets, so the cropped margins fall outside the bitmap.
				pdf.drawPdfToPage(bitmap, inset,
						(int) (pdf.getPDFWidth() * scale),
						(int) (pdf.getPDFHeight() * scale),
						(int) (inset[0] * scale),
						(int) (inset[1] *scale),
						pdfSize.width - (int) (inset[2] * scale),
						pdfSize.height - (int) (inset[3] * scale),
						null,
						new RectF(0, 0, pdfSize.width, pdfSize.height));
			} catch (Exception ex) {
				// A failed render writes no background file
				bitmap.recycle();
				return false;
			}
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			int[] scaledSize = ShareAndFileUtils.calculateScaledSize(bitmap.getWidth(),
					bitmap.getHeight(), StorageHelper.portraitWidth,
					StorageHelper.portraitHeight, isLandScape);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize[0], scaledSize[1], true);
			// The background is stored as an encrypted JPEG at quality 50, and the thumbnail is
			// cut from the same scaled bitmap; only the background write decides the return value.
			if (scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, imageStream)) {

				boolean isCreated = ShareAndFileUtils.writeEncryptedFile(
						destination,
						imageStream.toByteArray(), false);
				// Generate thumbnail
				PdfViewerController.saveThumbnail(pageFile, scaledBitmap,
						isLandScape);
				// createScaledBitmap can return the same bitmap when the size is unchanged, so the
				// source is recycled only when it is a different object.
				if (bitmap != scaledBitmap) {
					bitmap.recycle();
				}
				return isCreated;
			}
			if (bitmap != scaledBitmap) {
				bitmap.recycle();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns false when the page has no file path or when copying, opening or rendering throws an
	 * Exception. The PDF is opened from a cache copy, which is deleted right after opening; the
	 * PDF is closed whatever the outcome.
	 */
	private boolean generatePage(
			PageInfo pageInfo, int[] inset) {

		boolean isCreated = false;
		String path = pageInfo.getFilePath();
		if (path != null) {
			File pageFile = new File(path);
			// Generate MainPage
			PDF pdf = null;
			try {
				// Copy File
				File copyTemp = ShareAndFileUtils.copyToCache(
						pageFile, activity, false);
				pdf = new PDF(
						activity, copyTemp, 2);
				copyTemp.delete();
				if (renderBackground(pageFile, pdf, inset)) {
					isCreated = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (pdf != null)
				pdf.close();

		}
		return isCreated;

	}

	/**
	 * Maps a page file to the same file name inside a "bg" directory beside it, e.g. dir/p1 to
	 * dir/bg/p1, creating that directory if needed.
	 */
	public static File getBackgroundFile(File pageFile) {
		File bgDir = new File(pageFile.getParent(), PdfViewerController.BG_FOLDER);
		if (!bgDir.exists())
			bgDir.mkdir();
		String bgPath = bgDir.getPath();
		String fileName = pageFile.getName();
		return new File(bgPath, fileName);
	}

	/**
	 * Same mapping as getBackgroundFile but into the "thumbnail" directory.
	 */
	public static File getThumbnailFile(File pageFile) {
		File bgDir = new File(pageFile.getParent(), PdfViewerController.THUMBNAIL_FOLDER);
		if (!bgDir.exists())
			bgDir.mkdir();

		return new File(bgDir, pageFile.getName());
	}

	@Override
	public ReadableIssueInfo getIssueListener() {
		return issueInfo;
	}

	@Override
	public void onProgress(int value) {
		// Integer division turns bytes into whole kilobytes, e.g. 2500 becomes 2.
		int cover = value / 1000;
		TaggedLog.debug("Ando,", "cover Size" + cover + " kb");
		issueInfo.setCurrentCoverSize(cover);
		setState(DownloadState.LoadCover);
	}

	protected void putPages(List<PageInfo> object) {
		for (PageInfo info : object) {
			pages.put(info.getSourcePageIndex(), info);
		}
	}

	@Override
	public void onError(int value) {
		// Despite the method name, this records the value as the maximum cover size in kilobytes.
		int cover = value / 1000;
		TaggedLog.debug("Ando,", "Maxcover Size" + cover + " kb");
		issueInfo.setMaxCoverSize(cover);
	}

	/**
	 * Adds one ThumbnailInfo per page, then either queues a render for pages whose thumbnail is
	 * missing beside the page file or counts the page as generated. isPageListReady is set inside
	 * the loop, so an empty list leaves it false.
	 */
	protected void buildThumbnails(List<PageInfo> listPage) {
		File parent = LibraryFileUtils.getOrCreateFormatDir(
				ContentFormat2.PDF, issueInfo.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername());
		for (PageInfo pageInfo : listPage) {
			int index = pageInfo.getSourcePageIndex();
			// Without a plist the name stays empty; with one, a page lacking a name is labelled by
			// its index in parentheses, e.g. "(4)".
			String pageName = "";
			if (pListInfo != null) {
				PageFullInfo pageFullInfo = pListInfo.getPage(index);
				pageName = null;
				if (pageFullInfo != null) {
					pageName = pageFullInfo.getPageName();
				}
				if (pageName == null) {
					pageName = "(" + index + ")";
				}
			}

			String thumbPath = parent.getPath() + "/"
					+ PdfViewerController.THUMBNAIL_FOLDER + "/" + "page" + "_"
					+ index + ".ob";
			ThumbnailInfo thumbInfo = new ThumbnailInfo(index, thumbPath,
					pageInfo, pageName);

			thumbnails.add(thumbInfo);
			String path = pageInfo.getFilePath();

			if (path != null) {
				File thumbnailFile = new File(path);
				thumbnailFile = PdfViewerController
						.getThumbnailFile(thumbnailFile);

				if (!thumbnailFile.exists()) {
					// Generate
					generatePageAsync(pageInfo);
				} else {
					// An existing cover thumbnail marks the cover as downloaded and reports the
					// start to the reader callback.
					if (index == 0) {
						isCoverReady = true;
						issueInfo.setIsDownloadedCover(true);
						if(readerCallback!=null) {
							readerCallback.onStart();
						}
					}
					generatedPageCount++;
				}
			}
			isPageListReady = true;
		}
	}

	@Override
	public int getPageCount() {
		// Counts the pages known so far.
		return pages.size();
	}

	// Reads the stored force-RTL flag once and clears it
	protected boolean consumeForceRtl() {
		// The flag is only true when a value is stored and it is true; writing false afterwards
		// makes the forced right-to-left apply to a single opening.
		String issueCode = issueInfo.getIssueCode();
		boolean isOrientateup = SharedPreferenceUtils.hasBookRtl(null, issueCode);
		boolean isRTL = isOrientateup && SharedPreferenceUtils.getBookRtl(null, issueCode);
		if (isOrientateup && isRTL) {
			SharedPreferenceUtils.setBookRtl(null, issueCode, false);
			return true;
		} else
			return false;
	}

	@Override
	public boolean isDownloaded() {
		if (pageLoader == null) {
			return false;
		}
		return pageLoader.isRequesting();
	}

	/**
	 * Loads the cached page list synchronously; any cached pages are stored and their thumbnails
	 * built on the calling thread. With isFromResume the reader may open immediately if page 0's
	 * background exists and no network loader is created; otherwise a PageLoader is built from the
	 * same holder, wired to this controller's listeners and started.
	 */
	protected void loadPages(final boolean isFromResume) {
		if (stopped)
			return;
		setState(DownloadState.LoadPage);

		cachedPageListLoader = new CachedPageListLoader(issueInfo,
				plistManager, spiceManager);
		final ValueHolder holder = cachedPageListLoader.load();
		final List<PageInfo> listPage = (List<PageInfo>) holder.getValue();
		if (listPage.size() > 0) {
			// Save content to memory for later use

			putPages(listPage);
			System.out.println("loadpage cahce listPage size "+listPage.size());
			pageListTask = new CallbackRunnable() {
				@Override
				public void run() {
					buildThumbnails(listPage);
					if (isFromResume && isBackgroundReady()) {
						// Launch activity
						if (!stopped) {
							openReader();

						}
					}
				}
			};
			pageListTask.run();
		}

		if (isFromResume == false) {
			pageLoader = (PageLoader) cachedPageListLoader.createRequest(holder);
			pageLoader.setPageChangeListener(readerCallback);
			pageLoader.setListener(pageProgressListener);
			pageLoader.setProgressListener(downloadListener);
			// When the queue reports completion, the issue is marked fully downloaded in shared
			// preferences before the reader callback is told.
			pageLoader.setFinishListener(new DownloadQueueManager.QueueEventListener() {
				@Override
				public void onCompleted() {
					SharedPreferenceUtils
							.setDownloadComplete(activity,
									issueInfo.getIssueCode(),
									ContentFormat2.PDF,
									true);
					if(readerCallback!=null) readerCallback.onComplete(issueInfo, ContentFormat2.PDF);
				}

				@Override
				public void onStarted() {

				}

				@Override
				public void onError() {

				}
			});
			// Registers this controller as the data ProgressListener whose onProgress and onError
			// store cover sizes.
			pageLoader.setCallback(this);

			pageLoader.start(context);
		}
	}

	@Override
	public int getCurrentPage() {
		return generatedPageCount;
	}

	@Override
	public boolean isReady() {
		return generatedPageCount < pages.size();
	}

	// the reader is asked for: the loader's running flag, which ViewerController sets when it opens it
	public boolean isReadRequested() {
		return isRunning();
	}

	public void setReadRequested(boolean readRequested) {
		setRunning(readRequested);
	}

	/**
	 * Does nothing when no reader callback is set, so notifyProgress runs only together with
	 * onComplete.
	 */
	protected void onLoadSuccess() {
		if (readerCallback != null) {
			readerCallback.onComplete(issueInfo, ContentFormat2.PDF);
			notifyProgress();
		}
	}

	public void generatePageAsync(final PageInfo pageInfo) {
		// Until the reader is requested, only the cover page (index 0) is rendered; other pages
		// are skipped and not queued.
		if (!(isReadRequested() || pageInfo.getSourcePageIndex() == 0)) {
			return;
		}
		try {
			// A missing plist or plist page throws NullPointerException here, which is caught
			// below, so no task is queued for that page.
			int[]inset=this.getInfo().getPage(pageInfo.getSourcePageIndex()).getInset();
			CallbackRunnable callback = new CallbackRunnable() {
				private int index;

				@Override
				public void run() {
					index = pageInfo.getSourcePageIndex();
					generatePage(pageInfo,inset);
					// The task removes itself from pageTasks after rendering and counts the page
					// even when generatePage returned false.
					pageTasks.remove(index);
					generatedPageCount++;
					if(zoomListener!=null) zoomListener.onPageMoved(pageInfo, generatedPageCount);
					// Finishing the cover either opens the reader if the page list is ready or
					// leaves a ready callback for the thumbnail thread to run.
					if (index == 0) {
						isCoverReady = true;
						issueInfo.setIsDownloadedCover(true);
						if(readerCallback!=null) readerCallback.onStart();
						synchronized (PdfViewerController.this) {
							if (isPageListReady) {
								openReader();
							} else {
								readyCallback = new PdfPageStore.ReadyCallback() {

									@Override
									public void onReady() {
										openReader();
									}
								};
							}
						}
					}
				}

			};
			// Registered before posting so cancelPageTasks can find and remove it while it is
			// still queued.
			pageTasks.put(pageInfo.getSourcePageIndex(), callback);
			workerHandler.post(callback);
		}catch (NullPointerException e){
			e.printStackTrace();
		}

	}

	@Override
	public void refresh() {

		// Only acts after a launch has succeeded; clearing isLaunching lets openReader start the
		// reader again.
		if (isLaunched) {
			if(readerCallback!=null) readerCallback.onStart();
			isLaunching = false;
			this.setReadRequested(true);
			openReader();
		}
	}

	@Override
	public void setPageListener(ZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	/**
	 * Any of three guards makes the call return: the controller is stopped, reading was not
	 * requested, or a launch is already under way. isLaunching is set before starting, so calls
	 * from the cover task and the ready callback launch the reader once.
	 */
	public void openReader() {
		if (stopped)
			return;
		if (!isReadRequested()) {
			return;
		}
		if (isLaunching) {
			return;
		}
		isLaunching = true;
		ImageLoader.getInstance().clearMemoryCache();
		Intent viewReader = new Intent(activity, ObViewerMainView.class);
		viewReader.putExtra("buffet", false);
		if (consumeForceRtl()) {
			viewReader.putExtra("isForceRTL", true);
		} else
			viewReader.putExtra("isForceRTL", false);
		try {
			// Sample issues are started with a different request code from full issues, so the
			// result can tell them apart.
			if (issueInfo.isSample()) {
				activity.startActivityForResult(viewReader,
						68);
			} else {
				activity.startActivityForResult(viewReader,
						91);
			}
			isLaunched = true;
			// The result callback runs only after startActivityForResult returned without
			// throwing.
			if (resultCallback != null) {
				resultCallback.onResult(issueInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public PListInfo getInfo() {
		return pListInfo;
	}

	@Override
	public Map<Integer, PageInfo> getPageMap() {
		return pages;
	}

	@Override
	public List<PageInfo> getPages() {
		// The sorted list is rebuilt on each call from pages, so later changes to pages show up.
		{
			sortedPages.clear();
			sortedPages.addAll(pages.values());
			// Sort the list
			Comparator<PageInfo> mComparator = new Comparator<PageInfo>() {

				@Override
				public int compare(PageInfo lhs, PageInfo rhs) {
					if (lhs.getSourcePageIndex() > rhs.getSourcePageIndex()) {
						return 1;
					} else {
						return -1;
					}
				}
			};
			Collections.sort(sortedPages, mComparator);
		}

		return sortedPages;
	}

	@Override
	public void stop() {
		setState(DownloadState.Stopped);
		stopped = true;
		if (spiceManager.getPendingRequestCount() > 0) {
			spiceManager.cancelAllRequests();
		}
		if (plistManager != null) {
			if (plistRequest != null && plistCallback != null) {
				plistRequest.setListener(null);
				plistRequest.cancel();
			}
		}

		try {
			if (pageLoader != null)
				pageLoader.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Page state is dropped only when a page list loader was created, i.e. after loadPages has
		// run.
		if (cachedPageListLoader != null) {
			cachedPageListLoader.cancelLoader();
			pages.clear();
			cancelPageTasks();
			resetThumbnails();
		}

		isLoading = false;
		isCoverReady = false;
	}

	@Override
	public boolean isPaused() {
		return stopped;
	}

	@Override
	public List<ThumbnailInfo> getThumbnails() {
		return thumbnails;
	}

	@Override
	public void start() {
		if (started) {
			throw new IllegalStateException(
					"Don't start this object many time time");
		}
		started = true;
		setState(DownloadState.Prepare);
		loadPlist();
	}

	@Override
	public void openDirect() {
		super.openDirect();
		mainHandler = ViewerController.getInstance().getHandler();
		activity = ViewerController.getInstance().getActivity();
		workerHandler = ViewerController.getInstance().getPdfHandler();
		plistManager = new BufferPlistManager(
				issueInfo, issueInfo.getMagazineIssueType(),
				AppContext.getInstance().getApiRequest()
						.getUsername(), spiceManager);
		pListInfo = plistManager.loadPList();
		if (pListInfo != null) {
			loadPages(true);
		} else {
			DialogHelper.showTwoButtonDialog(activity, false, activity.getResources().getString(
					AppResources.StringIds.plist_error_title), activity.getResources().getString(
					AppResources.StringIds.plist_error_message), activity.getResources().getString(
					AppResources.StringIds.done), null, true, true, null,
					null);
		}
	};

	@Override
	public void reloadAll() {
		openDirect();
	}

	@Override
	public boolean isLoaded() {
		return pListInfo != null;
	}

	@Override
	public boolean isPreview() {
		if(readerCallback!=null) readerCallback.onPreviewChecked(preview);
		return preview;
	}

	@Override
	public int getTotal() {
		return pageLoader.getReadyCount();
	}

	@Override
	public void onComplete() {
	}

	@Override
	public BaseLoader getNext() {
		PdfViewerController copy = new PdfViewerController(context,
				issueInfo, spiceManager, readerCallback, preview);
		if (isLaunched)
			copy.isLaunched = true;
		copy.setReadRequested(isReadRequested());
		// Shallow copy
		copy.pages = this.pages;
		copy.resultCallback = this.resultCallback;

		return copy;
	}

	private void showReadDialog(
			MagazineIssueInfo magazineIssueInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setTitle(ResourceIds.StringIds.reader_dialog_title);

		// Type 0 issues get a title that includes the issue name; other types show only the
		// magazine name, replacing the title set above.
		if (this.issueInfo.getMagazineIssueType() == 0) {

			builder.setTitle(magazineIssueInfo.getMagazineName()
					+ " issue: "
					+ magazineIssueInfo.getIssueName()
					+ " "
					+ this.activity
							.getString(ResourceIds.StringIds.reader_dialog_ready));
		
		} else {
			builder.setTitle(magazineIssueInfo.getMagazineName()
					+ " "
					+ this.activity
							.getString(ResourceIds.StringIds.reader_dialog_ready));
		}

		builder.setPositiveButton(ResourceIds.StringIds.reader_dialog_read,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						openReader();
					}
				});

		builder.setNegativeButton(ResourceIds.StringIds.reader_dialog_later,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Handlers, activity and plist manager are not set here; loadPlist or openDirect fills them in
	 * later.
	 */
	public PdfViewerController(Context context,
			ReadableIssueInfo readableIssueInfo, SpiceManager spiceManager,
			ReaderCallback callback, boolean isPreview) {
		this.context = context;
		this.issueInfo = readableIssueInfo;
		this.spiceManager = spiceManager;
		this.readerCallback = callback;
		this.preview = isPreview;
	}

	/**
	 * The stored plist is read on a new thread, and the result is handled on the main handler,
	 * where a stop() made meanwhile cancels everything. A plist counts as stored only if it parsed
	 * and its file exists; otherwise it is requested from the network.
	 */
	private void loadPlist() {
		setState(DownloadState.CheckStore);
		this.mainHandler = ViewerController.getInstance().getHandler();
		this.activity = ViewerController.getInstance().getActivity();
		this.workerHandler = ViewerController.getInstance().getPdfHandler();

		if(this.issueInfo.getKind() == 1){
			Crashlytics.setString("Read_Book", this.issueInfo.getDisplayTitleReader());
		} else {
			Crashlytics.setString("Read_Magazine", this.issueInfo.getDisplayTitleReader());
		}

		plistManager = new BufferPlistManager(
				issueInfo, issueInfo.getMagazineIssueType(),
				AppContext.getInstance().getApiRequest()
						.getUsername(), spiceManager);
		new Thread(new CallbackRunnable() {
			@Override
			public void run() {
				pListInfo = plistManager.loadPList();
				PdfViewerController.this.mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (stopped)
							return;
						setState(DownloadState.LoadPlist);
						if (pListInfo != null && plistManager.getPListFile().exists()) {

							loadPages();
						} else {
							plistRequest = plistManager.createTask();
							plistCallback = new RequestCallback<PListInfo>() {

								@Override
								public void onResult(
										LoadResult<PListInfo> result) {
									if (result.isSuccess()) {
										// On success the issue's JSON description is written
										// atomically into the PDF format directory before the page
										// load starts on the main handler.
										PdfViewerController.this.pListInfo = result
												.getData();
										PdfViewerController.this.mainHandler
												.post(new Runnable() {

													@Override
													public void run() {
														// Write info file
														File infoParent = new File(
																LibraryFileUtils
																		.getOrCreateFormatDir(
																				ContentFormat2.PDF,
																				issueInfo.getIssueCode(),
																				AppContext.getInstance().getApiRequest().getUsername()),"information_issue.ob");
														ShareAndFileUtils
																.writeFileAtomic(
																		infoParent,
																		issueInfo.parseToJson().toString().getBytes(),false,false);
														loadPages();
													}
												});
									} else {

										DialogHelper
												.showTwoButtonDialog(PdfViewerController.this.activity,
														false,
														"Plist load fail!",
														result.getMessage(),
														"Done", null, true,
														true, null, null);

									}
								}

								@Override
								public void onCancelled() {

								}
							};
							plistRequest.setListener(plistCallback);
							plistRequest.start(context);
						}
					}
				});
			}

		}).start();

	}

	/**
	 * The full load used after start(): cached pages plus a network page loader.
	 */
	private void loadPages() {
		loadPages(false);

	}

    @Override
    public ContentFormat2 getConfig() {
        return ContentFormat2.PDF;
    }

}
