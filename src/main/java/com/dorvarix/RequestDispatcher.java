package com.dorvarix;

import android.content.Context;

import com.dorvarix.service.RequestClient;
import com.dorvarix.model.Request;
import com.dorvarix.model.RequestQueue;
import com.dorvarix.network.Constants;
import com.dorvarix.network.Constants.EventType;
import com.dorvarix.network.Constants.Region;
import com.dorvarix.network.Constants.RequestType;
import com.dorvarix.util.AnalyticLog;
import com.dorvarix.util.DeviceInfo;
import com.dorvarix.util.FileCache;

import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A dispatcher for server requests, queued in a persistent cache and retried
 * in case of failure.
 * 
 */
public class RequestDispatcher {

	/**
	 * Status codes returned by sendToServer; processQueue stops draining on FAILURE.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = -1;
	private RequestQueue queue;
	private Region serverConfig;
	private String appId;
	private RequestClient requestClient;
	private Context context;
	private boolean debug;

	/**
	 * Set by close() or by any DispatchTask.cancel(); checked both when submitting and again when
	 * a task runs.
	 */
	private boolean closed = false;

	private ExecutorService executor;

	public RequestDispatcher(Context context) {
		this(context, null, null, false);
	}

	public RequestDispatcher(Context context, String appId, Region region,
			boolean debug) {
		// A single worker thread, so dispatch tasks run one at a time in submission order.
		executor = Executors.newSingleThreadExecutor();
		this.context = context;
		this.debug = false;
		this.appId = appId;
		serverConfig = region;
		this.debug = debug;
		requestClient = new RequestClient();
		this.closed = false;
	}

	/**
	 * Dispatching requests on a secondary thread.
	 */
	private void submitRequest(Request request, long timestamp) {
		// Requests are silently dropped until both appId and region are set; the one-argument
		// constructor leaves both null.
		if (appId != null && serverConfig != null) {
			if (!closed) {
				if (request != null) {
					QueuedRequest queuedRequest = new QueuedRequest(request,
							timestamp);
					executor.submit(new DispatchTask(queuedRequest));
				}
			}
		} else {
			AnalyticLog.error(Constants.MSG_SESSION_NOT_INITIALIZED);
		}
	}

	public void sendRequest(Request request, long timeStamp) {
		if (request != null) {
			submitRequest(request, timeStamp);
		}
	}

	/**
	 * Adding a new request to the queue list store it on the persistent cache.
	 */
	synchronized void storeRequest(QueuedRequest request) {

		if (queue == null) {
			queue = FileCache.loadState(context);
			if (queue == null) {
				queue = new RequestQueue();
			}
		}
		synchronized (queue) {
			if (queue.add(request.request)) {
				FileCache.saveState(context, queue);
			}
		}
	}

	/**
	 * internal worker class that processes the secondary thread behavior;
	 */
	class DispatchTask implements Runnable {

		private QueuedRequest request;

		DispatchTask(QueuedRequest request) {
			this.request = request;
		}

		/**
		 * Closes the whole dispatcher, not just this task, until reopen() is called.
		 */
		public synchronized void cancel() {
			closed = true;
		}

		@Override
		public void run() {
			try {
				if (!closed) {
					// The request is persisted before the connectivity check, so it survives an
					// offline run and goes out with a later task.
					storeRequest(request);
					if (DeviceInfo.isNetworkConnected(context)) {
						if (queue != null) {
							// need synchronization on the list when two
							// tasks execute.
							synchronized (queue) {
								Stack<Request> requests = queue.getRequests();
								if (requests != null && requests.size() > 0) {
									processQueue(requests);
								}
								if (context != null) {
									// Saved even after a failure so the cache reflects whatever
									// was removed before the failing request.
									FileCache.saveState(context, queue);
								}
							}

						}

					} else {
						AnalyticLog.error(Constants.MSG_CONNECTION_UNAVAILABLE);
					}
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}

		}
	}

	/**
	 * Try to process and send the request to server. If failure (null or error
	 * code different than 200) it stays in the queue. If success remove it
	 * from the queue. Queue is never null, can be empty but can't contain null
	 * element.
	 */
	public void processQueue(Stack<Request> requests) {

		Request request = requests.get(0);
		if (request == null) {
			return;
		}
		int response = sendToServer(request);

		if (response == FAILURE) {
			return;
		}
		try {
			// Only reached after SUCCESS, so index 0 is the request just sent.
			if (requests.size() >= 1) {
				requests.remove(0);
				if (requests.size() > 0) {
					processQueue(requests);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			AnalyticLog.error("Exception :" + e.getStackTrace());
		} catch (Exception e) {
			AnalyticLog.error("Exception :" + e.getStackTrace());
		}
	}

	/**
	 * Sends the request. Returns 1 on success, or -1 if a failure occurred.
	 */
	int sendToServer(Request request) {
		if (request != null) {
			EventType origin = request.getOrigin();
			RequestType type = request.getType();
			Integer responseCode = null;
			HashMap<String, String> headers = request.getHeaders();
			AnalyticLog.debug("Sending request to server: " + type.toString());
			responseCode = requestClient.sendEvent(debug, type, origin, appId,
					serverConfig, headers);
			if (requestClient == null) {
				requestClient = new RequestClient();
			}
			if (responseCode != null) {
				// Only HTTP 200 counts as success; any other code, or a null code, leaves the
				// request queued.
				if (responseCode == 200) {
					return SUCCESS;
				} else {
					AnalyticLog.error("Request failure !");
				}
			}
		} else {
			AnalyticLog.error("Request failure !");
		}
		return FAILURE;
	}

	public synchronized void close() {

		if (executor != null) {
			// Tasks already submitted still run after shutdown, but each one returns at once
			// because closed is set.
			executor.shutdown();
			this.closed = true;
			AnalyticLog.error("Close Service: status:" + closed);
		}
	}

	/**
	 * Clears the closed flag and replaces the executor if close() has shut it down.
	 */
	public synchronized void reopen() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		this.closed = false;

	}

	public Region getServerConfig() {
		return serverConfig;
	}

	public String getAppId() {
		return appId;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setServerConfig(Region serverConfig) {
		this.serverConfig = serverConfig;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * The timestamp is accepted but not kept; only the wrapped request is stored.
	 */
	private class QueuedRequest {
		public Request request;

		public QueuedRequest(Request request, long timestamp) {
			this.request = request;
		}

	}
}
