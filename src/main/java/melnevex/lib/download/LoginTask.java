/*
 * Obtains a login session token for a shared ServiceClient and posts it to this task's listener.
 * onStart branches on the client's session state: Empty starts a login, Starting queues this task
 * behind the login already running, and Active answers at once with the cached token. A login
 * either refreshes a token kept in token.txt or posts the JSON body to the login path and reads
 * the token from the response's "d" field. On success the token is saved, the state becomes Active
 * and queued tasks are released with true; on failure the state returns to Empty and they are
 * released with false.
 */
package melnevex.lib.download;

import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.device.StorageHelper;

public class LoginTask extends TaskRequest<String> {
	private URL baseUrl;
	private String path;
	private String body;
	private ServiceClient sessionManager;

	/**
	 * Numbers embedded in failure messages as "error code : N": 301 when the login followed a
	 * restore attempt and 302 when it was started directly.
	 */
	private static final int ERROR_CODE_NO_SESSION = 301;
	private static final int ERROR_CODE_FAILED = 302;
	private static final int ERROR_CODE_UNKNOWN = 303;

	private String pendingToken;

	public LoginTask(URL _baseUrl, String path, String _body,
			ServiceClient _sessionManager) {
		this.baseUrl = _baseUrl;
		this.path = path;
		this.body = _body;
		this.sessionManager = _sessionManager;
	}

	/**
	 * The path is appended to the base URL text with no separator added, so one of the two must
	 * supply the slash between them.
	 */
	private HttpPost buildJsonPost(String json) {
		HttpPost httpPost = new HttpPost(baseUrl.toString() + path);
		StringEntity se = null;
		try {
			se = new StringEntity(json, "UTF-8");
			// Set HTTPEntity attributes
			se.setContentEncoding("UTF-8");
			se.setContentType("application/json");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		return httpPost;
	}

	/**
	 * Puts this task on the session manager's pending list; whichever login is in progress later
	 * calls clearPendingRequests with its outcome.
	 */
	private void waitSession() {

		sessionManager.addPendingRequest(this);

	}

	/**
	 * Overwrites token.txt in the app directory; restoreSession reads the same file back through
	 * readFile("token").
	 */
	private void saveToken(byte[] token) {
		File tokenFile = new File(StorageHelper.getAppDir(), "token.txt");
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(tokenFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			stream.write(token);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void deleteToken() {
		File tokenFile = new File(StorageHelper.getAppDir(), "token.txt");
		tokenFile.delete();
	}

	private boolean hasStoredUser() {
		File file = new File(StorageHelper.getAppDir(), "user.txt");
		return file.exists();
	}

	/**
	 * The name gets ".txt" appended, so "token" reads token.txt; a missing file or read error
	 * returns null, which restoreSession treats as no stored token.
	 */
	private String readFile(String name) {
		File file = new File(StorageHelper.getAppDir(), name + ".txt");
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			byte[] tokenBytes = ShareAndFileUtils.readAllBytes(stream);
			stream.close();
			return new String(tokenBytes, "UTF-8");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Succeeds only when the status is 200 and the JSON body has a "d" key; any other status, a
	 * missing key, a parse error or any exception falls through to the failure handling below. The
	 * flag changes only the toast and the error code.
	 */
	private void requestSession(final boolean appActiveAfterLogin) {
		try {

			DefaultHttpClient httpClient = new DefaultHttpClient(
					sessionManager.getConnectionManager(),
					sessionManager.getHttpParams());

			HttpPost httpPost = buildJsonPost(body);

			HttpResponse response = httpClient.execute(httpPost);

			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream in;
				in = entity.getContent();
				byte[] data = ShareAndFileUtils.readAllBytes(in);
				in.close();
				String responseString = new String(data, "UTF-8");

				try {
					JSONObject json = new JSONObject(responseString);
					if (json.has("d")) {
						// Hands this client's cookies to the session manager so later requests
						// carry the login cookies.
						CookieStore cookies = httpClient.getCookieStore();
						sessionManager.setCookieStore(cookies);
						String token = json.getString("d");

						saveToken(token.getBytes("UTF-8"));
						sessionManager.setSessionState(ServiceClient.SessionState.Active);
						sessionManager.setSessionToken(token);
						if (appActiveAfterLogin) {
							Toast.makeText(context,
									"Please signout and signin again", Toast.LENGTH_SHORT).show();
							postResult(LoadResult.createSuccess(token, "session"));
							sessionManager.clearPendingRequests(true);
							return;
						}
						LoadResult<String> result = LoadResult.createSuccess(
								token, "session");
						postResult(result);
						sessionManager.clearPendingRequests(true);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// Consuming the entity releases the connection back to the shared connection
				// manager so it can be reused.
				httpClient.clearResponseInterceptors();
				httpClient.clearRequestInterceptors();
				if (entity != null) {
					entity.consumeContent();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when neither success branch returned.
		sessionManager.setSessionState(ServiceClient.SessionState.Empty);

		if (appActiveAfterLogin) {
			LoadResult<String> failed = new LoadResult<String>(null,
					"error code : " + ERROR_CODE_NO_SESSION, false);
			postResult(failed);
		} else {
			LoadResult<String> failed = new LoadResult<String>(null,
					"error code : " + ERROR_CODE_FAILED, false);
			postResult(failed);
		}
		sessionManager.clearPendingRequests(false);
	}

	/**
	 * With a stored token, a refresh request runs asynchronously and its callback decides the
	 * outcome; with none, a full login starts immediately.
	 */
	private void restoreSession() {
		String oldToken = readFile("token");
		System.out.println("old sessionID " + (oldToken != null ? "found" : "none"));
		if (oldToken != null) {
			TaskRequest<String> request = AppContext.getInstance()
					.getServiceClient().refreshToken(oldToken);
			request.setListener(new RequestCallback<String>() {

				@Override
				public void onResult(LoadResult<String> r) {
					if (r.isSuccess()) {
						try {
							JSONObject json = new JSONObject(r.getData());
							String newToken = json.getString("d");
							// A "d" that reads as the text "null" means the old token was not
							// accepted, so the stored copy is deleted and a full login runs
							// instead.
							if (newToken.equals("null")) {

								deleteToken();
								requestSession(true);
							} else {
								StorageHelper.setOfflineMode(true);
								saveToken(newToken
										.getBytes("UTF-8"));

								sessionManager.setSessionToken(newToken);
								sessionManager
										.setSessionState(ServiceClient.SessionState.Active);
								System.out.println("Restore Success");
								LoadResult<String> restoreSuccess = LoadResult
										.createSuccess(
												sessionManager.getSessionToken(),
												"session");
								postResult(restoreSuccess);
								sessionManager.clearPendingRequests(true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// A failed refresh request takes the same fallback as a rejected token.
						deleteToken();
						requestSession(true);

					}
				}

				@Override
				public void onCancelled() {

				}

			});

			request.start(context);
		} else {
			requestSession(true);
		}
	}

	@Override
	protected void onStart() {
		// Moving to Starting before any network work makes later tasks that arrive during the
		// login wait in the pending list instead of starting a second login.
		if (sessionManager.getSessionState() == ServiceClient.SessionState.Empty) {
			sessionManager.setSessionState(ServiceClient.SessionState.Starting); // flag means session is starting

			// Setting multiUser before restoring means a restore is tried only once while the flag
			// stays true; later logins from the Empty state go straight to requestSession.
			if (hasStoredUser() && !StorageHelper.multiUser) {
				StorageHelper.multiUser = true;
				restoreSession();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						requestSession(false);
					}
				}).start();
			}
		} else if (sessionManager.getSessionState() == ServiceClient.SessionState.Starting) {

			waitSession();

		} else if (sessionManager.getSessionState() == ServiceClient.SessionState.Active) {
			// Active state needs no network call and replies with the cached token.
			LoadResult<String> result = LoadResult.createSuccess(
					sessionManager.getSessionToken(), "session");
			postResult(result);
		}

	}

	/**
	 * The third constructor argument sits where the failure results pass false, so calling this
	 * with resumeApp false posts the cached token as a failed result.
	 */
	public void publishSession(boolean resumeApp) {
		LoadResult<String> result = new LoadResult<String>(
				sessionManager.getSessionToken(), "session", resumeApp);
		postResult(result);
	}

	@Override
	protected void onCancel() {
		// No Implement
	}

}
