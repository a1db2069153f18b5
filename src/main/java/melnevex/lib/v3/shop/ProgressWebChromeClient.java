/*
 * Extends the title-watching client so it also drives the activity's window progress bar and title
 * while a page loads.
 */
package melnevex.lib.v3.shop;

import android.webkit.WebView;

class ProgressWebChromeClient extends BuyWebMaineView.TitleWebChromeClient {
    final BuyWebMaineView activity;

    ProgressWebChromeClient(BuyWebMaineView activity) {
        // The outer-instance super call is required because TitleWebChromeClient is an inner class
        // of BuyWebMaineView.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.setTitle("Loading...");
        // Window progress runs from 0 to 10000, so WebView progress of 0 to 100 is scaled by 100.
        // At 100 the title switches from the loading text to the payment title.
        activity.setProgress(newProgress * 100);
        if (newProgress == 100) {
            activity.setTitle("Readmore Payment");
        }
    }
}
