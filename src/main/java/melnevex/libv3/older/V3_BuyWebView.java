/*
 * Shows a payment web page in an Android activity and hands a result back to whoever started it.
 * onCreate either restores saved WebView state or loads the "url" extra, using a POST when a
 * non-empty "postData" extra is given. While pages load, the page client and ProgressChromeClient
 * drive the progress bar, and TitleChromeClient keeps any page title that contains the result
 * marker. When the user presses back, that title, or "noresult", is returned in the result intent,
 * and the activity finishes.
 */
package melnevex.libv3.older;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import melnevex.lib.ui.WebPageClient;
import melnevex.libv3.ResourceIds;

import org.apache.http.util.EncodingUtils;

public class V3_BuyWebView extends Activity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Stays null until a received page title contains PAYMENT_RESULT_TITLE; after that each later
     * matching title replaces it, so the last match is what gets returned.
     */
    private String resultTitle;
    private static final String PAYMENT_RESULT_TITLE = "Melnevex Paymant Result";

    /**
     * Picks the WebView default zoom from the screen density: 240 dpi (HIGH) gives FAR, 160 gives
     * MEDIUM and 120 gives CLOSE, and any other density, such as 320, also falls back to FAR.
     */
    private ZoomDensity zoomForDensity() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                return ZoomDensity.FAR;
            case DisplayMetrics.DENSITY_MEDIUM:
                return ZoomDensity.MEDIUM;
            case DisplayMetrics.DENSITY_LOW:
                return ZoomDensity.CLOSE;
            default:
                return ZoomDensity.FAR;
        }

    }

    /**
     * Must run before updateProgress or any page callback, because it assigns webView and
     * progressBar, which those methods use.
     */
    private void initWebView() {

        webView = (WebView) findViewById(ResourceIds.ViewIds.buyWebView);
        progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.buyProgressBar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultZoom(zoomForDensity());

        webView.setWebViewClient(new WebPageClient());
        // This one client does two jobs: it sends progress updates to updateProgress and, through
        // its superclass, records the result title.
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at 10 so there is visible progress before the first
                // onProgressChanged value arrives.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(10);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden once the page finishes, so it only appears while a page is
                // loading.
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
                super.onPageFinished(view, url);

            }

        });

    }

    /**
     * Receives values from ProgressChromeClient, which the WebView reports on a 0–100 scale.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Every back press ends the payment screen; the WebView never navigates back through its
     * history. The result code is always 64, and the "result" extra carries either the trimmed
     * matching title or "noresult".
     */
    @Override
    public void onBackPressed() {
        // Check the Result through the title

        Intent resultIntent = new Intent();

        if (resultTitle != null) {
            resultIntent.putExtra("result", resultTitle);
        } else {
            resultIntent.putExtra("result", "noresult");
        }

        setResult(64, resultIntent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; requesting one
        // after the content is set throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(ResourceIds.LayoutIds.activityBuyWebView);

        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);

        // On recreation, the WebView history and page come from the bundle written in
        // onSaveInstanceState, so the original request is not sent again.
        if (savedInstanceState != null) {
            initWebView();
            webView.restoreState(savedInstanceState);
        } else {

            initWebView();

            // The launching intent must carry extras; getExtras() returns null when there are
            // none, and the call chain would then throw.
            String url = getIntent().getExtras().getString("url");
            String postData = getIntent().getExtras().getString("postData");

            webView.requestFocus(View.FOCUS_DOWN);
            // A null or empty postData gives a plain GET of url. Any other value is turned into
            // bytes by EncodingUtils and sent as a POST body.
            if(postData == null){
                webView.loadUrl(url);
            }else if(postData.isEmpty()){
                webView.loadUrl(url);
            }else{
                webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));

            }

        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the WebView state in the same bundle that onCreate later passes to restoreState.
		webView.saveState(outState);
	}

    /**
     * Non-static, so it can write the activity's resultTitle; subclasses such as
     * ProgressChromeClient need an enclosing activity instance.
     */
    class TitleChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The marker may appear anywhere in the title: "  Melnevex Paymant Result: OK "
            // matches and is stored as "Melnevex Paymant Result: OK".
            if (title.indexOf(PAYMENT_RESULT_TITLE) > -1) {
                resultTitle = title.trim();
            }
            super.onReceivedTitle(view, title);
        }

    }

}
