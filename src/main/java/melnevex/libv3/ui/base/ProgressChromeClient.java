/*
 * Chrome client for BuyWebMainView that forwards load progress to its progress bar while keeping
 * TitleChromeClient's title capture.
 */
package melnevex.libv3.ui.base;

import android.webkit.WebView;

class ProgressChromeClient extends BuyWebMainView.TitleChromeClient {
    final BuyWebMainView activity;

    ProgressChromeClient(BuyWebMainView activity) {
        // The inner superclass needs an enclosing BuyWebMainView, supplied by this qualified super
        // call.
        activity.super();
        this.activity = activity;
    }

    public void onProgressChanged(WebView view, int progress) {
        this.activity.updateProgress(progress);
        super.onProgressChanged(view, progress);
    }
}
