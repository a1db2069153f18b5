/*
 * WebViewClient whose page-finished handling only calls the default implementation.
 */
package melnevex.lib.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPageClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

}
