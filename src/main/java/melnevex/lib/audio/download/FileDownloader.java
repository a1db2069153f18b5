/*
 * Downloads one audio file over HTTP into the source's encrypted file, as a shared singleton. The
 * download runs on an AsyncTask and resumes with a Range request from the bytes already on disk.
 * prepare() must come before beginDownload: it sets the URL, the target file and the expected size
 * from the AudioDownloader. Each chunk, completion, cancel, error and failure goes to
 * DownloadListeners, and completion and progress also go to the QueueEventListener callback. A
 * read error in the middle of the stream is reported, and the download resumes at once from the
 * new file length.
 */
package melnevex.lib.audio.download;

import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import app.support.TaggedLog;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class FileDownloader {
	private static FileDownloader instance;

	/**
	 * Clears active first, which also ends a running download loop at its next check. The first
	 * close that throws skips the rest, including disconnect.
	 */
	private void closeStreams() {
		try {
			active = false;
			if(inputStream != null) {
				inputStream.close();
			}
			if(outputStream != null) {
				outputStream.close();
			}
			connection.disconnect();
		} catch (Exception e) {
		}
	}

	/**
	 * The on-disk length is compared with the expected size from prepare, which must be non-zero
	 * because it is the divisor. The result is capped, so 1100 of 1000 bytes (110) reports 100.
	 */
	public int getPercent() {
		int percent = (int) (getDownloadedSize() * 100 / totalLength);
		return percent > 100 ? 100 : percent;
	}

	/**
	 * Also refreshes downloadedSize from the file's current length.
	 */
	public long getDownloadedSize() {
		return downloadedSize = file.length();
	}

	public File getFile() {
		return file;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public ArrayList<DownloadListener> getListeners() {
		return listeners;
	}

	/**
	 * Returns 0 while there is no connection or the server sent no Content-Length (-1).
	 */
	public float getProgress() {
		if(completed) {
			return 1;
		}
		if(connection != null && connection.getContentLength() != -1) {
			return (float) downloadedSize / connection.getContentLength();
		}
		return 0;
	}

	public URL getUrl() {
		return url;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isActive() {
		return active;
	}

	public void notifyCompleted() {
		for(DownloadListener listener : listeners) {
			listener.onComplete(this);
		}
		if(callback != null) {
			callback.onChapterCompleted(requestedSource);
		}
	}

	/**
	 * Sent once per chunk from onProgressUpdate: listeners get onProgress and the callback gets
	 * onChapterStarted for the requested source.
	 */
	public void notifyStopped() {
		for(DownloadListener listener : listeners) {
			listener.onProgress(this);
		}
		if(callback != null) {
			callback.onChapterStarted(requestedSource);
		}
	}

	/**
	 * Silent when the running download belongs to a source other than the requested one.
	 */
	public void notifyError(int responseCode) {
		if(!progressEnabled) {
			return;
		}
		for(DownloadListener listener : listeners) {
			listener.onError(this, responseCode);
		}
	}

	public void notifyFail() {
		if(!progressEnabled) {
			return;
		}
		for(DownloadListener listener : listeners) {
			listener.onFail(this);
		}
	}

	public void notifyCancel() {
		for(DownloadListener listener : listeners) {
			listener.onCancel(this);
		}
	}

	public DownloadListener removeListenerAt(int which) {
		return this.listeners.remove(which);
	}

	public void clearListeners() {
		try {
			listeners.clear();
		} catch (Exception e) {
		}
	}

	public boolean removeListener(DownloadListener d) {
		return this.listeners.remove(d);
	}

	public boolean unregisterListener(DownloadListener listener) {
		return this.listeners.remove(listener);
	}

	public void setCallback(QueueEventListener callback) {
		this.callback = callback;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public void setConnection(java.net.HttpURLConnection connection) {
		this.connection = connection;
	}

	/**
	 * Closes the current transfer and makes the requested source current, so the next
	 * beginDownload treats it as the same source with reporting enabled.
	 */
	public void restart(DownloadListener listener) {
		closeStreams();
		clearListeners();
		addListener(listener);
		currentSource = requestedSource;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setListeners(ArrayList<DownloadListener> listeners) {
		this.listeners = listeners;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	private URL url;
	private File file;
	private boolean completed = false;
	private boolean active = false;
	private long totalLength;
	private int chunkSize = 1024;
	private boolean progressEnabled = true;
	private java.net.HttpURLConnection connection;
	private ArrayList<DownloadListener> listeners = new ArrayList<>();
	private AudioDownloader requestedSource;
	private AudioDownloader currentSource;
	private QueueEventListener callback;

	/**
	 * The cancel flag makes a running loop exit after its current chunk. currentSource is kept, so
	 * beginDownload can tell that the source changed.
	 */
	public void prepare(URL url, AudioDownloader audioSource) {
		requestCancel();
		this.url = url;
		this.requestedSource = audioSource;
		this.file = requestedSource.getEncryptedFile();
		this.totalLength = requestedSource.getExpectedSize();
	}

	public void requestCancel() {
		this.cancelRequested = true;
	}

	public void addListener(DownloadListener listener) {
		this.listeners.add(listener);
	}

	public void registerListener(DownloadListener listener) {
		this.listeners.add(listener);
	}

	private FileDownloader() {
	}

	/**
	 * One lazily created instance, so all callers share its listeners and state.
	 */
	public static synchronized FileDownloader getInstance() {
		if(instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}

	private boolean cancelRequested = false;
	private long startOffset;
	private long downloadedSize = 0;
	private FileOutputStream outputStream;
	private InputStream inputStream;
	private byte[] buffer;
	private AsyncTask<Void, Void, Integer> downloadTask;

	/**
	 * Writes only singleReadSize bytes, since a read can fill less than the buffer. currentSize is
	 * startOffset on the first chunk and 0 after that.
	 */
	protected void writeChunk(byte[] buffer, long singleReadSize, long totalReadSize, long currentSize) throws Exception {
		outputStream.write(buffer, 0, (int) singleReadSize);
	}

	public void resume() {
		beginDownload(true);
	}

	/**
	 * With isResume false, an existing file is recreated empty and the download starts at byte 0.
	 * Otherwise its length becomes the resume point: 4096 bytes on disk sends "bytes=4096-".
	 */
	public void beginDownload(boolean isResume) {
		if(currentSource == null) {
			currentSource = requestedSource;
		}
		// A second call for the source that is already downloading does nothing.
		if(currentSource == requestedSource) {
			if(active) {
				TaggedLog.debug("tmoss.Audio", "noting to do coz same file is downloading");
				return;
			}
			progressEnabled = true;
		} else {
			progressEnabled = false;
		}
		TaggedLog.debug("KRen.Audio", "onDownloading");
		active = true;
		// Stays set until the task accepts a response, where it is cleared just before the read
		// loop.
		cancelRequested = true;
		downloadedSize = 0;
		if(file.exists()) {
			if(!isResume) {
				try {
					file.delete();
					file.createNewFile();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			startOffset = downloadedSize = file.length();
		} else {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Exceptions are ignored, for example when there is no earlier connection or task.
		try {
			connection.disconnect();
			if(downloadTask.isCancelled()) {
				downloadTask.cancel(true);
			}
		} catch (Exception e1) {
		}
		progressEnabled = currentSource == requestedSource;
		downloadTask = new AsyncTask<Void, Void, Integer>() {
			boolean ioFailed = false;
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
				try {
					notifyStopped();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int responseCode = 0;
				try {
					TaggedLog.debug("Download.Audio", "Just Download It(" + url.toString() + ")");
					connection = (java.net.HttpURLConnection) url.openConnection();
					if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
						connection.setRequestProperty("Connection", "close");
					}
					// resume from the bytes already on disk
					if(downloadedSize > 0) {
						String byteRange = "bytes=" + downloadedSize + "-";
						TaggedLog.debug("Download.Audio", "Resume (" + byteRange + ")");
						connection.setRequestProperty("Range", byteRange);
					}
					responseCode = connection.getResponseCode();
					if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_PARTIAL) {
						TaggedLog.debug("Download.Audio", "Response - " + responseCode);
						inputStream = connection.getInputStream();
						// A server that ignores the range answers 200 with the whole file: overwrite then.
						if (responseCode == HttpsURLConnection.HTTP_OK) {
							startOffset = 0;
						}
						// Appends only for 206; a 200 response rewrites the file from the start.
						outputStream = new FileOutputStream(file, responseCode == HttpsURLConnection.HTTP_PARTIAL);
						buffer = new byte[chunkSize];
						byte[] buffer2 = new byte[chunkSize];
						long singleReadSize;
						long totalReadSize = 0;
						long currentSize = startOffset;
						active = true;
						cancelRequested  = false;
						try {
							// Ends at the end of the stream, when closeStreams clears active, or
							// when a cancel is requested.
							while ((singleReadSize = inputStream.read(buffer2)) > 0 && active && !cancelRequested) {
								totalReadSize += singleReadSize;
								writeChunk(buffer2, singleReadSize, totalReadSize, currentSize);
								startOffset += singleReadSize;
								publishProgress();
								currentSize = 0;
							}
						} catch (Exception e) {
							TaggedLog.debug("Download.Audio", "While Error");
							ioFailed = true;
						  e.printStackTrace();
						}
						TaggedLog.debug("Download.Audio", "Out of while");
						closeStreams();
						// A cancelled loop is reported as a cancel, never as completion.
						if(cancelRequested) {
							TaggedLog.debug("Download.Audio", "Stop!");
							notifyCancel();
							return responseCode;
						}
						TaggedLog.debug("Download.Audio", "Finish!");
						// After an I/O error, resume() starts a new task that continues from the
						// bytes now on disk.
						if(!ioFailed) {
							completed = true;
							notifyCompleted();
							return responseCode;
						} else {
							notifyError(responseCode);
							resume();
							return responseCode;
						}
					} else if(responseCode == 416) {
						// range not satisfiable: the file is already complete
						completed = true;
						notifyCompleted();
						return null;
					} else {
						TaggedLog.debug("Download.Audio", "Response : " + responseCode);
						notifyError(responseCode);
						return responseCode;
					}
				} catch (Exception e) {
					// The file may already be full-size even though the request failed. In that
					// case completion is reported, and notifyFail still follows.
					if(getPercent() == 100) {
						completed = true;
						notifyCompleted();
					}
					TaggedLog.debug("Download.Audio", "You are just not there yet");
					e.printStackTrace();
					notifyFail();
					closeStreams();
					return responseCode;
				} finally {
					active = false;
				}
			}
		};
		// The thread-pool executor lets this task run beside other AsyncTasks instead of waiting
		// in the serial queue.
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public java.net.HttpURLConnection getConnection() {
		return connection;
	}

	public AudioDownloader getRequestedSource() {
		return requestedSource;
	}
}
