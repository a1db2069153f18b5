/*
 * Forwards page-load progress from the WebView to the owning V3_BuyWebView's progress bar, while
 * the inherited TitleChromeClient behaviour still captures the payment result title.
 */
package melnevex.libv3.older;

import android.webkit.WebView;

class ProgressChromeClient extends V3_BuyWebView.TitleChromeClient {

    final V3_BuyWebView buyWebView;

    ProgressChromeClient(V3_BuyWebView buyWebView) {

        // TitleChromeClient is an inner class of V3_BuyWebView, so its constructor must be called
        // on an enclosing instance using this qualified form.
        buyWebView.super();
        this.buyWebView = buyWebView;

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        buyWebView.updateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

}
