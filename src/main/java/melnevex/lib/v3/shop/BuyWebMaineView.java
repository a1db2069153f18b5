/*
 * Shows a payment page in a WebView and returns its outcome to the caller. The page URL and
 * optional post data come from the launching intent's extras. TitleWebChromeClient watches page
 * titles and, when one contains the payment-result marker, stores the text after it. On back press
 * that stored text is returned as the result extra, otherwise back behaves normally. WebView state
 * is saved and restored across recreation.
 */
package melnevex.lib.v3.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import melnevex.lib.analytic.ObAppCompatActivity;

import org.apache.http.util.EncodingUtils;

public class BuyWebMaineView extends ObAppCompatActivity {

	// Variables
	private WebView webView;
	private String pendingUrl;
	private static final String PAYMENT_RESULT_TITLE = "Melnevex Paymant Result";
	private String resultText;
	class PageCheckBridge {

		public void checkContent(String html) {
			boolean isFount = html.contains("html");
			Toast.makeText(getApplicationContext(), "isFount=" + isFount, Toast.LENGTH_SHORT).show();

		}

	}

	class TitleWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The result is whatever follows the marker, trimmed. For example, the marker followed
			// by " SUCCESS " yields "SUCCESS". A later matching title replaces an earlier result.
			if (title.indexOf(PAYMENT_RESULT_TITLE) > -1) {
				resultText = title.substring(title.indexOf(PAYMENT_RESULT_TITLE) + PAYMENT_RESULT_TITLE.length());
				resultText = resultText.trim();
			}
			super.onReceivedTitle(view, title);
		}

	}

	/**
	 * Maps screen density to a WebView default zoom. High density and any unlisted density use
	 * FAR, medium uses MEDIUM, and low uses CLOSE.
	 */
	private WebSettings.ZoomDensity computeZoomDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			return WebSettings.ZoomDensity.FAR;

		case DisplayMetrics.DENSITY_MEDIUM:
			return WebSettings.ZoomDensity.MEDIUM;

		case DisplayMetrics.DENSITY_LOW:
			return WebSettings.ZoomDensity.CLOSE;
		}
		return WebSettings.ZoomDensity.FAR;
	}

	private void initComponent() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setDefaultZoom(computeZoomDensity());

		webView.setWebViewClient(new WebViewClient() {
		});
		// ProgressWebChromeClient extends TitleWebChromeClient, so title capture and progress
		// updates both run through this one client.
		webView.setWebChromeClient(new ProgressWebChromeClient(this));
	}

	@Override
	public void onBackPressed() {
		String title = webView.getTitle();

		// Only a captured result ends the activity, with result code 64 and the text under the
		// "result" key. Without one, the default back handling runs.
		if (resultText != null) {
			Intent intent = new Intent();
			intent.putExtra("result", resultText);
			setResult(64, intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress window feature has to be requested before setContentView, so these calls
		// come first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		setContentView(melnevex.libv3.ResourceIds.LayoutIds.activityBuyWebView);
		webView = (WebView) findViewById(melnevex.libv3.ResourceIds.ViewIds.buyWebView);

		// On recreation the saved WebView state is restored instead of loading the intent URL
		// again. Settings are applied in both branches before any page loads.
		if (savedInstanceState != null) {
			initComponent();
			webView.restoreState(savedInstanceState);
		} else {
			initComponent();

			String url = getIntent().getExtras().getString("url");
			String postData = getIntent().getExtras().getString("postData");
			webView.requestFocus(View.FOCUS_DOWN);

			// Non-empty post data is sent as a POST to the URL. Null or empty post data loads the
			// URL with a plain GET.
			if (postData != null && !postData.equals("")) {
				webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			} else {
				webView.loadUrl(url);
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the WebView's state here is what lets the recreation branch of onCreate restore
		// the page.
		webView.saveState(outState);
	}

	@Override
	protected String getGoogleAnalyticsScreenName() {
		return null;
	}

	@Override
	protected void restoreCore() {

	}

}
