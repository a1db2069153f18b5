/*
 * Downloads one cover image over HTTP on a shared pool of three threads and posts the bytes as the
 * task's result. On a 200 response it reads the whole body, reporting length and progress to an
 * optional listener. It then posts success and the subscription callback through the background
 * handler. Any other status, a missing URL or an exception posts a failure and calls the
 * subscription callback directly on the worker thread.
 */
package melnevex.lib.download;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.data.listener.ProgressListener;

public class CoverDownloader extends TaskRequest<byte[]> {
	private URL url;
	private Future<?> task;

	/**
	 * Shared by all instances, so at most three covers download at once.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3);

	private boolean decodeUrl;
	private ProgressListener progressListener;

	public CoverDownloader(String url, boolean decode) {
		this(url, decode, null);
	}

	/**
	 * True until start, and true again once the worker is done, whichever way it ends.
	 */
	private boolean finished = true;

	@Override
	protected void onCancel() {
		task.cancel(true);
		task = null;
	}

	@Override
	protected void onFinished() {
		task = null;
	}

	/**
	 * Holds this instance for the inner runnables, where this would name the runnable itself.
	 */
	private CoverDownloader self;

	@Override
	protected void onStart() {
		finished = false;
		task = executor.submit(new Runnable() {

			@Override
			public void run() {
				try {
					if (url != null) {
						if (decodeUrl) {
							// Rebuilds the URL from protocol, host (with its port) and decoded path;
							// any query string is dropped.
							String path = URLDecoder.decode(url.getProtocol() + "://" + url.getAuthority() + url.getPath());
							url = new URL(path);
						}

						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						// Only HTTP 200 counts as success; any other code falls through to the
						// failure path.
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream inputStream = connection.getInputStream();

							if (progressListener != null) {
								// getContentLength returns -1 when the server sends no length.
								progressListener.onContentLength(connection.getContentLength());
							}

							final byte[] cover = ShareAndFileUtils.readAllBytes(inputStream, progressListener);
							inputStream.close();
							connection.disconnect();

							finished = true;

							ViewerController.getInstance().getBackgroundHandler().post(new Runnable() {
								@Override
								public void run() {
									postResult(LoadResult.createSuccess(cover, "coversuccess"));
									if (finishListener != null)
										post(new Runnable() {
											@Override
											public void run() {
												finishListener.onSubscription(self);
											}
										});
								}
							});

							// Returning here skips the failure code below.
							return;

						} else {
							connection.disconnect();

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finished = true;

				LoadResult<byte[]>result=LoadResult.createFailure("Error Connection");
				postResult(result);
				// Called without a null check, so a callback must be set through
				// setSubscriptionCallback before start for this path.
				finishListener.onSubscription(self);
			}
		});
	}

	public boolean isFinished() {
		return finished;
	}

	private CoverSubscriptionCallback finishListener;

	public void setSubscriptionCallback(CoverSubscriptionCallback listener) {
		this.finishListener = listener;
	}

	/**
	 * A malformed URL is printed and leaves url null, so the download goes straight to the failure
	 * path when started.
	 */
	public CoverDownloader(String url, boolean decode, ProgressListener pl) {
		decodeUrl = decode;
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		self = this;
		this.progressListener = pl;

	}
}
