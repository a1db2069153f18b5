/*
 * Obtains an issue's EPUB book, either by reusing a cached copy or by downloading it, and posts an
 * EpubInfo describing it. onStart uses the cached holder when one is supplied and base/book.ob
 * exists in the issue directory. Otherwise requestBookPages asks the service for the book's asset
 * file, and startDownload fetches it as base/book.zip if book.ob is still missing. Built or newly
 * completed EpubInfo is saved encrypted to epInfo.ob for the current user before posting. onCancel
 * stops whichever request or download is in flight.
 */
package melnevex.lib.download;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.DownloadQueueManager.QueueEventListener;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ui.reader.issue.IssueInfo;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class EpubDownloader extends Task<EpubInfo> {

	public static final String CIPHER_ALGORITHM = "DES";

	public EpubDownloader(ValueHolder<EpubInfo> result,
			IssueInfo issueSource, ServiceClient session) {
		this.issueSource = issueSource;	
		this.cachedResult = result;
		this.session = session; 
		// Tags the file download with this issue code and the EPUB format.
		issueQueueItem = new IssueQueueItem(issueSource.getIssueCode(), ContentFormat2.Epub); 
	}

	public void setProgressCallback(ProgressListener progressCallback) {
		this.progressCallback = progressCallback;
	}

	public void setQueueEventListener(QueueEventListener listener) {
		this.queueEventListener = listener;
	}

	private File baseDir;

	private File downloadedFile;
	private ProgressListener progressCallback;
	private ServiceClient session;
	private TaskRequest<List<FileInfo>> bookPageRequest;
	private QueueEventListener queueEventListener;
	private File epubDir;

	protected FileInfo fileInfo;
	private IssueInfo issueSource;

	private EpubInfo epubInfo;

	private Handler handler;

	private FileDownloader donwloader;

	private ValueHolder<EpubInfo> cachedResult; 

	private SecretKey secretKey;

	private SecretKeyFactory keyFactory;
	private Cipher cipher;
	private KeySpec keySpec;

	private IssueQueueItem issueQueueItem;  

	/**
	 * Lazily resolves and creates the base subfolder of the issue directory and caches it; mkdir
	 * creates only that one level.
	 */
	private File ensureBaseDir() {
		if (baseDir == null) {
			baseDir = new File(getEpubDir(), "base");

			if (!baseDir.exists()) {
				baseDir.mkdir();
			}
		}
		return baseDir;
	}

	/**
	 * Copies the whole issue folder from the obbooks/epub/<magazine>/<issue> tree into this
	 * issue's directory, but only when that tree holds base/book.ob. Returns false if the tree is
	 * absent or the copy fails.
	 */
	private boolean copyCachedBook() {
		File file = new File(StorageHelper.getRootDir(), "obbooks/epub" + "/"+issueSource.getMagazineCode() +"/"+issueSource.getIssueCode()+"/base/book.ob");
		if(file.exists()) {
			File toDir = getEpubDir();
			try {
				FileUtils.copyDirectory(file.getParentFile().getParentFile(), toDir);	
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}	
		return false;
	}

	/**
	 * Writes the EpubInfo JSON, encrypted, to epInfo.ob in the EPUB folder for this issue and the
	 * API request's username.
	 */
	private void saveEpInfo() {
		String text = this.epubInfo.parseToJson().toString();

		File file =  new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, this.issueSource.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername()),
				"epInfo.ob");
		
		ShareAndFileUtils.writeEncryptedFile(file, text.getBytes(), false); 
	
	}

	/**
	 * Requires fileInfo, which requestBookPages sets; downloads its primary URL into the base
	 * folder as book.zip.
	 */
	protected void startDownload() {
		donwloader = new FileDownloader(this.fileInfo.getPrimaryUrl(), ensureBaseDir(),
				"book.zip", progressCallback,false);
		
		donwloader.setSourceInfo(this.issueQueueItem); 
		donwloader.setListener(new RequestCallback<File>() {

			@Override
			public void onCancelled() {
				// do nothing

			}

			@Override
			public void onResult(LoadResult<File> result) {
				if (result.isSuccess()) {
					downloadedFile = result.getData();
					File parentDir = new File(getEpubDir(), "base");
					if (!parentDir.exists()) {
						parentDir.mkdir();
					}
					File outfile = new File(parentDir, "book.zip");
					
					
					// The EpubInfo below is built from this target path, book.zip in the base
					// folder.
					downloadedFile.renameTo(outfile);
					
					epubInfo = new EpubInfo(outfile.getPath(),
							fileInfo.getPP(), fileInfo.getPS());
					
					epubInfo.complete();
					
					saveEpInfo();
					
					postResult(LoadResult.createSuccess(epubInfo, "download complete")); 
				} else {
					// Failures carry the downloader's message through unchanged.
					LoadResult<EpubInfo> res = new LoadResult<EpubInfo>(null, result.getMessage(), false);
					
					postResult(res); 
				}
			}
		});
	
		donwloader.start(context);
	}

	protected File getEpubDir() {
		if (epubDir == null) {
			epubDir = ShareAndFileUtils.getIssueDir(issueSource); 
		}
		return epubDir;
	}

	protected IssueInfo getIssueSource() {
		return this.issueSource;
	}

	protected void requestBookPages() {

		List<String> pageIds = new ArrayList<String>();
		pageIds.add("0");
		// Requests a single item, page id "0", of type EPUB/PAGE; the first returned FileInfo is
		// taken as the book file.
		JSONObject param = session.buildImageRequest(pageIds, "EPUB", "PAGE", 0);
		List<JSONObject> reqItems = new ArrayList<JSONObject>();

		reqItems.add(param);
		bookPageRequest = session.getAssetFiles(this.issueSource
				.getIssueCode(), reqItems);
		bookPageRequest.setListener(new RequestCallback<List<FileInfo>>() {

			@Override
			public void onCancelled() {

			}

			@Override
			public void onResult(LoadResult<List<FileInfo>> result) {
				// Responses that arrive while isRequesting() is false are dropped without posting
				// anything.
				if (!isRequesting()) {
					return;
				}
				
				if (result.isSuccess()) {
					List<FileInfo> items = result.getData();
					if (items.size() > 0) {
						fileInfo = items.get(0);
						File file = new File(ensureBaseDir(),
								"book.ob");
						// If book.ob already exists, the download is skipped and the EpubInfo is
						// built from that file, using getPP and getPS of the fresh FileInfo.
						if (!file.exists()) {						
							startDownload();
						} else {							
							epubInfo = new EpubInfo(file.getPath(),
									fileInfo.getPP(), fileInfo.getPS());
							epubInfo.complete();
							saveEpInfo();
							postResult(LoadResult.createSuccess(epubInfo, 
									"download complete"));
							if(queueEventListener != null) {
								// call on started
								queueEventListener.onStarted();
							}
						}
						
						
					} else {
						// An empty asset list is reported as a failure.
						LoadResult<EpubInfo> err = new LoadResult<EpubInfo>(
								null, "file not focund.", false);
						postResult(err);
					}
				} else {
					LoadResult<EpubInfo> err = new LoadResult<EpubInfo>(
							null, result.getMessage(), false);
					
					postResult(err);
				}
			}
		});

		bookPageRequest.start(context);
	}

	@Override
	protected void onCancel() {

		TaggedLog.debug("uuu.epub", "cancelCore");

		if (bookPageRequest != null) {
			TaggedLog.debug("uuu.epub", "_requestBookPage.cancel()");
			bookPageRequest.cancel();
		}

		// cancel donwloader
		try {

			// Any exception from cancelling the downloader is logged and swallowed, so
			// super.onCancel still runs.
			if (donwloader != null) {
				TaggedLog.debug("uuu.epub", "donwloader.cancel()");
				donwloader.cancel();
			}

		} catch (Exception e) {
			TaggedLog.debug("uuu.epub", "Exception ignored");
		}
		super.onCancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Without a cached holder, the asset request runs even if the book is already on disk.
		if(cachedResult == null) {
		
			requestBookPages();
		} else {
			
			this.epubInfo = cachedResult.getValue(); 

			File file = new File(ensureBaseDir(),
					"book.ob");
			
			// The cached holder is used only if base/book.ob exists; otherwise the book is fetched
			// as if uncached.
			if(!file.exists()) {
				requestBookPages();
				return; 
			}
			// Refreshes the issue folder from the obbooks copy when that copy exists.
			this.copyCachedBook(); 
			
			// An already complete EpubInfo is posted as is, without rewriting epInfo.ob.
			if (!epubInfo.isComplete()) {
				epubInfo.complete();		
				saveEpInfo();
				postResult(LoadResult.createSuccess(epubInfo, "complete file.")); 
			} else {
				postResult(LoadResult.createSuccess(epubInfo, "complete file.")); 
			}
		
			// onStarted fires whenever an existing book.ob is used; the download path in
			// startDownload does not call it.
			if(queueEventListener != null) {
				// call on started
				queueEventListener.onStarted();
			}
		}

	}
}
