/*
 * Exposes methods that script in a WebView can call once an instance is registered with it. Each
 * method forwards its arguments to one ReaderEventListener callback and does nothing when the
 * listener is null. The pairings are fixed here: for example, pageCount calls onRetry,
 * getHeaderBarHeight calls onProgress and onClickElementId calls onError. The WebView and context
 * are stored at construction but never read again.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.support.TaggedLog;

import melnevex.lib.ui.progress.ReaderEventListener;
import melnevex.lib.ui.progress.ReaderMessageListener;

public class JavaScriptInterface {

    private WebView webView;
    private ReaderEventListener listener;
    private Context context;

    public JavaScriptInterface(WebView webView, ReaderEventListener listener) {
        this.webView = webView;
        this.context = webView.getContext();
        this.listener = listener;
    }

    /**
     * Calls from JavaScript arrive on the WebView's bridge thread, not the main thread, so
     * listener code that touches views must post to the main thread.
     */
    @JavascriptInterface
    public void readyDocument() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @JavascriptInterface
    public void finishHtml(String str){
        if(listener != null){
            listener.onInfo(str);
        }
    }

    @JavascriptInterface
    public void getContentWidth(int contentWidth, int scale){
        if (this.listener != null) {
            this.listener.onRangeChanged(contentWidth, scale);
        }
    }

    @JavascriptInterface
    public void getHeaderBarHeight(int headerBarHeight){
        if(this.listener != null){
            this.listener.onProgress(headerBarHeight);
        }
    }

    @JavascriptInterface
    public void pageCount(int pageCount){
        if(this.listener != null){
            this.listener.onRetry(pageCount);
        }
    }

    /**
     * Logs every message, but forwards it only when the listener also implements
     * ReaderMessageListener.
     */
    @JavascriptInterface
    public void collageHtmlText(String msg) {
        TaggedLog.debug("Reader.Web", "collageHtml " + msg);
        if ((listener != null) && (listener instanceof ReaderMessageListener)) {
            ((ReaderMessageListener) listener).onMessage(msg);
        }
    }

    @JavascriptInterface
    public void onClickElementId(String id){
        if(this.listener != null){
            this.listener.onError(id);
        }
    }

    @JavascriptInterface
    public void onClicImage(String src){
        if(this.listener != null){
            this.listener.onWarning(src);
        }
    }

    @JavascriptInterface
    public void cacheTextColor(String headerHTML){
        if(this.listener != null){
            this.listener.onTitleSet(headerHTML);
        }
    }
}
