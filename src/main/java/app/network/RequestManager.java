/*
 * Holds one app-wide RequestQueue and ImageLoader, both built lazily from the context given to
 * setContext, so setContext must run before any request, image load or
 * DatabaseManager.getInstance. The queue sends through ApiClient's HttpClient wrapped in
 * HttpClientStack, and requests are tagged when added so that cancelRequests can drop them as a
 * group.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import app.ixvavel.api.ApiClient;
import app.util.BitmapLruCache;
import app.util.Logger;

import org.apache.http.client.HttpClient;

/**
 * Manage Volley requests.
 */
public class RequestManager {

  public static final String TAG = Logger.tagFor(RequestManager.class);

  private Context context;
  private boolean cacheEnabled;
  private boolean debugEnabled;

  private RequestQueue requestQueue;
  private ImageLoader imageLoader;

  private static RequestManager instance;

  /**
   * Single instance throughout this app.
   */
  public static synchronized RequestManager getInstance() {
    if (instance == null) {
      instance = new RequestManager();
    }
    return instance;
  }

  public boolean getDebugEnabled() {
    return debugEnabled;
  }

  public boolean getCacheEnabled() {
    return cacheEnabled;
  }

  public <T> void addRequest(Request<T> request) {
    // Every request added here shares TAG, so cancelRequests(TAG) cancels all of them;
    // addRequestWithTag also falls back to TAG when the tag is null or empty.
    request.setTag(TAG);
    getRequestQueue().add(request);
  }

  public <T> void addRequestWithTag(Request<T> request, String tag) {
    request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
    getRequestQueue().add(request);
  }

  public void cancelRequests(final Object tag) {
    if (requestQueue != null) {
      requestQueue.cancelAll(tag);
    }
  }

  public Context getContext() {
    return context;
  }

  public ImageLoader getImageLoader() {
    // Called for its side effect: the requestQueue field is read directly below, so it must
    // already exist.
    getRequestQueue();
    if (imageLoader == null) {
      imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
    }
    return imageLoader;
  }

  public RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      HttpClient httpClient = ApiClient.getInstance().getHttpClient();
      // Volley.newRequestQueue uses the context for its disk cache, so the context must already be
      // set.
      requestQueue = Volley.newRequestQueue(context, new HttpClientStack(httpClient));
    }
    return requestQueue;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setDebugEnabled(boolean enable) {
    debugEnabled = enable;
  }

  public void enableCache(boolean cacheEnabled) {
    this.cacheEnabled = cacheEnabled;
  }

}
