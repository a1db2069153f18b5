/*
 * Hosts a web page from the intent's url extra and intercepts two kinds of links. A lane code link
 * sends the code to the API in the background; on a 200 response it shows a dialog whose
 * confirmation returns the reply's url as this activity's result and opens it. An sms link, once
 * the user confirms, sends a text tagged with a fresh transaction id, then polls a server for that
 * id until a non-empty reply arrives, which is handled like a code link. The pull-to-refresh
 * header serves only as a progress indicator, and the resumed flag keeps API results from opening
 * dialogs while the screen is stopped.
 */
package com.ixvavel.gapp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import app.ixvavel.api.ApiClient;
import app.ixvavel.api.HttpResult;
import app.lib.core.R;
import app.network.RequestManager;
import app.util.AppUtils;
import app.util.Analytics;
import app.util.Logger;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class WebViewActivity extends BaseSwipeActivity implements OnRefreshListener {
	private static final int REQUEST_CODE = 1;
	private static final String TAG = Logger.tagFor(WebViewActivity.class);
	private PullToRefreshLayout pullToRefresh;
	private WebView webView;
	/**
	 * Set each time an sms link matches; it is appended to the text message and sent as trans_id
	 * when polling, so the server reply can be matched to this message.
	 */
	private String transactionId;
	private ProgressDialog progressDialog;
	/**
	 * Number of polling requests made for the current transaction; reset to 0 when the user
	 * confirms the SMS.
	 */
	private int retryCount;
	private Handler handler;
	/**
	 * True between onStart and onStop; checked before a code lookup result may show its dialog.
	 */
	private boolean resumed;

	/**
	 * Requests the given code from the API and shows the returned title in a dialog.
	 * @param url the code to request
	 */
	private void loadRemoteUrl(final String url) {
		pullToRefresh.setRefreshing(true);
		new AsyncTask<Void, Void, HttpResult>() {
			@Override
			protected HttpResult doInBackground(Void... params) {
				return ApiClient.getInstance().fetchCode(url);
			}

			// Uses the thread pool executor where the API level provides it and plain execute
			// otherwise.
			public void executeTask() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					super.executeOnExecutor(THREAD_POOL_EXECUTOR);
				} else {
					super.execute();
				}
			}

			@Override
			protected void onPostExecute(final HttpResult result) {
				// The indicator is cleared first, so it stops even when the result is then dropped
				// because the activity is stopped or the status is not 200.
				pullToRefresh.setRefreshing(false);
				if (!resumed) {
					return;
				}
				if (result.statusCode != 200) {
					return;
				}

				try {
					// The body must hold title and url; a missing key throws JSONException, which
					// is only printed, so no dialog appears.
					JSONObject json = new JSONObject(result.readContent());
					String title = "Bookhaven - " + getString(R.string.purchase_title);
					String message = json.getString("title");
					final String url = json.getString("url");

					DialogUtils.showAlertDialog(WebViewActivity.this, title, message,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									returnResult(url);
								}
							}
					);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.executeTask();
	}


	private void sendSmsRequest() {
		retryCount++;
		String url = "https://store.example/store/sms.php?trans_id=" + transactionId;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.debug(TAG, response);
						// A null or blank body is handled like an error and leads to another
						// attempt; only a non-empty body closes the progress dialog and is looked
						// up as a code.
						if (response == null || response.trim().length() == 0) {
							scheduleRetry();
							return;
						}
						progressDialog.dismiss();
						loadRemoteUrl(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error(TAG, error.getMessage());
				scheduleRetry();
			}
		}
		);
		RequestManager.getInstance().addRequestWithTag(stringRequest, url);
	}

	private void scheduleRetry() {
		// retryCount already counts the request that just failed, so after the reset to 0 and the
		// increment in sendSmsRequest there are at most 4 requests, 5 seconds apart.
		if (retryCount >= 4) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendSmsRequest();
			}
		}, 5000);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.goBack();
		}
		return true;
	}

	protected void returnResult(String url) {
		Intent data = new Intent();
		data.putExtra("url", url);
		setResult(RESULT_OK, data);
		finish();

		AppUtils.openUrl(this, url);
	} 

	@Override
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		setContentView(R.layout.activity_webview);
		Analytics.trackScreen("WebView Screen");
		AppUtils.showErrorIfOffline(this);

		// Bound to the main looper, so delayed retries run on the UI thread, where the progress
		// dialog is used.
		handler = new Handler(this.getMainLooper());
		progressDialog = DialogUtils.createProgressDialog(this, "Proccessing...");

		// Now find the PullToRefreshLayout to setup
		pullToRefresh = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(this)
				// Make all children pullable
				.allChildrenArePullable()
				// Set this activity as the refresh listener
				.listener(this)
				// Finally commit the setup to our PullToRefreshLayout
				.setup(pullToRefresh);

		// Removes the text view from the pull-to-refresh header and clears its background, so only
		// the header's remaining content shows while refreshing.
		ViewGroup transView = (ViewGroup) pullToRefresh.getHeaderView()
				.findViewById(R.id.ptr_content);
		View indicatorView = transView.findViewById(R.id.ptr_text);
		transView.removeView(indicatorView);
		transView.setBackgroundColor(Color.TRANSPARENT);
		
		webView = (WebView) findViewById(R.id.web_view);
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				// Replaces the WebView's error page with a blank page.
				webView.loadUrl("about:blank");
			}
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				Pattern pattern;
				Matcher matcher;
				if (url.startsWith("lane")) {
					pattern = Pattern.compile("lane(\\d*?)://code/([\\w\\s]+)");
					matcher = pattern.matcher(url);
					if (matcher.find()) {
						String platform = matcher.group(1);
						String code = matcher.group(2);
						loadRemoteUrl(code);
					}
					// Lane links are always consumed, even when the pattern does not match, so the
					// WebView never tries to load them.
					return true;
				} else if (url.startsWith("sms:")) {
					if (!AppUtils.isSmsAppAvailable(WebViewActivity.this)) {
						// Without an SMS app the link is swallowed with no feedback.
						return true;
					}

					pattern = Pattern.compile("sms:(\\d+)&body=([\\w\\s]+)");
					matcher = pattern.matcher(url);
					if (matcher.find()) {
						// A random UUID without hyphens, 32 hex characters, so a body such as JOIN
						// NOW becomes JOIN NOW/ followed by that id.
						transactionId = UUID.randomUUID().toString().replace("-", "");

						final String number = matcher.group(1);
						final String message = matcher.group(2) + "/" + transactionId;

						new AlertDialog.Builder(WebViewActivity.this)
								.setTitle(getString(R.string.sms_confirm_title) + " " + number)
								.setMessage(Html.fromHtml(
										getString(R.string.sms_confirm_send) + " <b>" + message +
										"</b> " + getString(R.string.sms_confirm_to) +
										" <b>" + number + "</b>?"
								))
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												progressDialog.show();
												retryCount = 0;
												android.telephony.SmsManager.getDefault()
														.sendTextMessage(number, null,
																message, null, null);
												sendSmsRequest();
											}
										}
								)
								.setNegativeButton(android.R.string.no, null).show();
					}

					return true;
				}
				return false;
			}
		});
		webView.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				// Every JavaScript confirm is accepted at once, without showing a dialog.
				result.confirm();
				return true;
			};

			public void onProgressChanged(WebView view, int newProgress) {
				try {
					int screenHeight = getResources().getDisplayMetrics().heightPixels;
					// When the toolbar and WebView already fill the screen height, less 2 px, the
					// indicator is left as it is.
					if (getToolbar().getHeight() + webView.getHeight() >= screenHeight - 2) {
						return;
					}

					// Shows the indicator below 80% progress and hides it from 80% on.
					if (newProgress < 80) {
						pullToRefresh.setRefreshing(true);
					} else {
						pullToRefresh.setRefreshing(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onReceivedTitle(WebView webView, String title) {
				getToolbar().setTitle(title);
			}
		});

		String url = getIntent().getStringExtra("url");
		Analytics.logEvent("WebView", "OPEN_WEBVIEW", url);
		webView.loadUrl(url);
		Analytics.logEvent("", "OPEN_WEBVIEW", url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		Toolbar toolbar = getToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		Crashlytics.log("Starting WebViewActivity");
		resumed = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		Crashlytics.log("Stopping WebViewActivity");
		resumed = false;
	}

	/**
	 * A pull triggers nothing here; the indicator is driven only by page progress and code
	 * lookups.
	 */
	@Override
	public void onRefreshStarted(View view) {

	}
}
