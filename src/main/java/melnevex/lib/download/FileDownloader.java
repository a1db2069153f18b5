/*
 * Downloads one URL into a file named fileName inside a temp folder of the target directory, and
 * posts that temp file as the TaskRequest result. The transfer runs on a shared three-thread pool.
 * onStart resumes a partial temp file with an HTTP Range request, except for names containing
 * book.zip. onCancel closes the connection and deletes the temp file. copy yields a fresh,
 * startable instance for another attempt. Progress passes through a relay that updates
 * ProgressRegistry and the caller's listener until the download is cancelled.
 */
package melnevex.lib.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.progress.ProgressRegistry;
import app.support.TaggedLog;

public class FileDownloader extends TaskRequest<File>{
	private URL sourceUrl;
	private String fileName;
	private File tempFile;
	private File directory;
	private HttpURLConnection connection;
	private DownloadQueue.DownloadListener downloadListener;
	private ProgressListener progressListener;
	private ProgressListener progressRelay;
	private InputStream inputStream;
	/**
	 * Only forwarded to ShareAndFileUtils.copyStreamWithProgress; whether a Range header is sent
	 * depends on the temp file and its name, not on this flag.
	 */
	private boolean resume;
	/**
	 * Cleared by onStart and set back to true by the worker on its completion paths.
	 */
	private boolean started = true;
	/**
	 * Starts true and is only ever cleared, by cancellation after a transfer, a 404, any other
	 * unhandled reply or an exception.
	 */
	private boolean succeeded = true;	
	/**
	 * Set by onCancel; the progress relay checks it and stops forwarding callbacks once it is set.
	 */
	private boolean cancelled;
	private Future<?> future;
	private IssueQueueItem sourceInfo;
	
	// Temp file for fileName inside the directory's "temp" folder
	private File getTempFile(){
		
		File temp = directory;
		
		temp = new File(temp,"temp");
		
		// mkdir creates only this one level, so directory itself must already exist for the temp
		// folder to be made.
		if(!temp.exists()){
			temp.mkdir();
		}
		
		return new File(temp, fileName);
		
	}
	
	/**
	 * HTTP 416, sent when a requested byte range is not inside the resource; onStart then posts
	 * the existing temp file as a success.
	 */
	private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;  
	
	/**
	 * One pool shared by every downloader, so at most three transfers run at once and later
	 * submissions wait in its queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * shutdownNow interrupts running downloads and drops queued ones, and a new pool is installed
	 * so later starts still have an executor.
	 */
	public static void shutdownExecutor() {
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(3);
    }
	
	public FileDownloader(String sourceUrl, File directory, String fileName) {
		// Convenience form with no progress listener and resume set to true.
		this(sourceUrl, directory, fileName, null, true);
	}
	public FileDownloader(String sourceUrl, File directory, String fileName, ProgressListener progressListener, boolean resume) {
		this.resume = resume;

		try {
			
			// A null URL is accepted here, and copy passes one. onStart then skips the connection
			// and posts a failure.
			if (sourceUrl != null) {
				this.sourceUrl = new URL(sourceUrl);
			}

            this.directory = directory;
            this.fileName = fileName;

        } catch (MalformedURLException e) {
        	
            e.printStackTrace();
            
        }
		
		// Resolving the temp path here creates the temp folder at construction time, before any
		// download begins.
		tempFile = getTempFile();
		
		this.progressListener = progressListener;
		
        if (progressListener != null) {
            // The relay wraps the caller's listener. It drops callbacks after cancellation and
            // keeps the ProgressRegistry tracker for sourceInfo in step with what the caller sees.
            this.progressRelay = new ProgressListener() {

                @Override
                public void onComplete() {
                	
                	if(cancelled){
                		return;
                	}
                	
                    FileDownloader.this.progressListener.onComplete();
                    
                }
                
                @Override
                public void onProgress(int progress) {
                	
                	if (cancelled) {
                		return;
                	}
                	ProgressRegistry.getInstance().getTracker(sourceInfo).setCurrent(progress);
                    FileDownloader.this.progressListener.onProgress(progress);
                }
                
				// onStart uses this to pass the response's content length, which becomes the
				// tracker maximum. For a 206 reply that is only the remaining byte count.
				@Override
				public void onError(int fileLength) {
					
					if (cancelled) {
                		return;
                	}
					
					ProgressRegistry.getInstance().getTracker(sourceInfo).setMax(fileLength);
                    FileDownloader.this.progressListener.onError(fileLength);
				}

            };
        }
         
    }
	
	/**
	 * A TaskRequest starts only once, so a retry needs this new Idle instance. The URL is copied
	 * over directly because the constructor was given null for it.
	 */
	public FileDownloader copy(){
		FileDownloader other = new FileDownloader(null,this.directory,this.fileName,this.progressListener,this.resume);
		other.sourceUrl = this.sourceUrl;
		other.resume = this.resume;
		other.progressListener = this.progressListener;
		other.sourceInfo = this.sourceInfo;
		other.setListener(listener);
		other.setDownloadListener(downloadListener);
		
		return other;
	}
	
	public boolean isStarted() {
		return started;
	}
	
	public boolean isSucceeded() {
		return succeeded;
	}
	
	public void setSourceInfo(IssueQueueItem sourceInfo) {
		this.sourceInfo = sourceInfo;
	}
	
	public void setDownloadListener(DownloadQueue.DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	@Override
	protected void onCancel() {
				
		TaggedLog.debug("uuu.epub","Download Cancelling");
		
		// Repeat calls return here, so the stream close, disconnect and temp deletion run once.
		if(cancelled){
			return;
		}
		if(isRequesting()){
			cancelled = true;
		}

		// Closing the stream and disconnecting run on a background AsyncTask instead of the
		// calling thread. The partial temp file is deleted in the finally block, so a later
		// attempt finds no temp file and downloads from the start.
		new AsyncTask<HttpURLConnection,Void, Void>(){
			
			File fileToDelete = tempFile;
			
			@Override
			protected Void doInBackground(HttpURLConnection... params) {
				
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
					TaggedLog.debug("uuu.epub","Download success disconnect");
				} catch (Exception e) {
					e.printStackTrace();
					TaggedLog.debug("uuu.epub","Download failt disconnect");
				} finally {
					if (fileToDelete != null) {
						fileToDelete.delete();
					}
				}
				return null;
			}
			
		}.execute(connection);
		
		// cancel(true) interrupts the worker thread if it is still running in the pool.
		if(future != null){
			TaggedLog.debug("uuu.epub","Download future not null");
			future.cancel(true);
			future = null;
		}
		
	}
	
	@Override
	protected void onFinished(){
		
		// Drops the reference to the completed worker so a later cancel does not try to interrupt
		// it.
		future = null;
		
	}
	
	@Override
	protected void onStart() {
		// Marks the download as in flight before the worker is queued.
		started = false;
		Runnable downloader = new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					if(sourceUrl != null){ 
					
						connection = (HttpURLConnection) sourceUrl.openConnection();
						int downloadStartPosition  = 0;
						// Example: a 1000-byte temp file sends Range: bytes=1000- so the server
						// returns only the rest. A book.zip temp file is deleted instead and
						// fetched whole.
						if(tempFile.exists()){
							if(!fileName.contains("book.zip")){
								downloadStartPosition = (int) tempFile.length();
								connection.setRequestProperty("Range", "bytes=" + downloadStartPosition + "-");
							}else{
								tempFile.delete();
							}
						}
						int responseCode = connection.getResponseCode();
						
						// A full 200 and a partial 206 reply are both written to the temp file.
						if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) { 
					         
							inputStream = connection.getInputStream();
							
							if(progressRelay != null){
								progressRelay.onError(connection.getContentLength());
							}
							
							// Appends only when the server answered 206 for a nonzero offset; otherwise
							// the temp file is overwritten.
							ShareAndFileUtils.copyStreamWithProgress(new FileOutputStream(tempFile, responseCode == HttpURLConnection.HTTP_PARTIAL && downloadStartPosition > 0), inputStream, progressRelay, resume,false);
							
							connection.disconnect();
							
							started = true;
							
							// A cancel during the copy leaves the state no longer Requesting. The
							// result is then withheld and only succeeded is cleared.
							if(!isRequesting()){
								
								succeeded = false;
								
								return;
								
							}
							
							TaggedLog.debug("Lyu.CheckDownload", "isscucess"+succeeded);
							
							// The result carries the temp file path, not a file directly in
							// directory.
							postResult(LoadResult.createSuccess(tempFile, "success"));
							
							if(downloadListener != null){
								downloadListener.onDownloadFinished(FileDownloader.this);
							}
							
							return;
							
						} else if (responseCode == HTTP_RANGE_NOT_SATISFIABLE) {
							
							connection.disconnect();
							
							if(!isRequesting()){
								
								succeeded = false;
								
								return;
								
							}
							
							started = true;
							// A 416 on a resumed request is treated as the temp file already
							// holding the whole resource, and it is posted with the message
							// oldtemp.
							postResult(LoadResult.createSuccess(tempFile, "oldtemp"));
							
							TaggedLog.debug("Lyu.CheckDownload", "isscucess"+succeeded);
							
							if(downloadListener != null){
								downloadListener.onDownloadFinished(FileDownloader.this);
							}
							
							return;
							 
						} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
							connection.disconnect();
							// A 404 only clears succeeded here; control then leaves the try and
							// reaches the shared failure path below.
							succeeded = false; 
							TaggedLog.debug("Lyu.CheckDownload", "isscucess"+succeeded);
						} 
						
					}
					
				} catch (Exception e) {
					
					// A failed book.zip transfer removes its partial file, matching onStart, which
					// never resumes that name.
					if(fileName.contains("book.zip")){
						tempFile.delete();
					}		
					succeeded = false;
					started = true;
					TaggedLog.debug("Lyu.CheckDownload", "isscucess"+succeeded);
					
					LoadResult<File> result = LoadResult.createFailure("Error Connection");
					postResult(result);
					
					if(downloadListener != null){
						downloadListener.onDownloadFinished(FileDownloader.this);
					}
					
					e.printStackTrace();
					return;
					
				}
				
				// Reached for a null URL, a 404 or any reply other than 200, 206 and 416. Each of
				// these posts the same failure and notifies the download listener.
				succeeded = false;
				TaggedLog.debug("Lyu.CheckDownload", "isscucess"+succeeded);
				started = true;
				LoadResult<File> result = LoadResult.createFailure("Error Connection");
				postResult(result);
				if(downloadListener != null){
					downloadListener.onDownloadFinished(FileDownloader.this);
				}
			}
		};
		
		// The Future is kept so onCancel can interrupt the worker.
		future = executor.submit(downloader);
		
	}
}
