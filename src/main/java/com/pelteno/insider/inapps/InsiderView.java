/*
 * A WebView that renders HTML on a transparent background and, after each draw, erases its own
 * pixels outside a rounded rectangle. loadContent configures the view and loads the HTML. The
 * page-finished hook and the first invalidate after the content has height report through the
 * Callbacks given to setCallbacks. Link taps go to a UrlCallback instead of navigating.
 * onSizeChanged must run before clipping can work, because it creates the path and bounds, and
 * setRadius must supply the corner radii.
 */
package com.pelteno.insider.inapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelteno.insider.Insider;

import java.lang.reflect.Method;

/**
 * webview that clears everything outside of its rounded corners on its own canvas.
 */
public class InsiderView extends WebView {
    private float width = 0;
    private float height = 0;
    /**
     * Path.addRoundRect expects eight values here, an x and y radius for each corner clockwise
     * from top-left.
     */
    private float[] radius;
    private RectF bounds;
    private Path clipPath;
    interface Callbacks {
        void onPageLoaded();

        void onContentReady();
    }
    private Callbacks callbacks;
    /**
     * Set once and never reset, so onContentReady is posted at most once per view instance.
     */
    private boolean scheduled = false;

    public InsiderView(Context context) {
        super(context);
    }

    public InsiderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public InsiderView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }


    /**
     * creates clear paint and anti alias to remove web view layer
     *
     * @return clear paint
     */
    private Paint createClearPaint() {
        Paint paint = new Paint();

        try {
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // CLEAR mode zeroes the destination pixels wherever the path fills.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return paint;
    }

    public void loadContent(String html, UrlCallback urlCallback) {
        try {
            // A hardware layer gives the view its own offscreen buffer, so the CLEAR paint in
            // onDraw erases only this view's pixels and not what lies behind it.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            setBackgroundColor(Color.TRANSPARENT);
            WebSettings webSettings = getSettings();
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            webSettings.setJavaScriptEnabled(true);
            setWebChromeClient(new WebChromeClient());
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // setCallbacks must be called before the page finishes loading; this call sits
                    // outside any try block.
                    callbacks.onPageLoaded();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every non-null navigation is handed to urlCallback with the same two fixed
                    // codes and then cancelled, so the WebView stays on the loaded HTML.
                    if (url != null) {
                        urlCallback.onUrlClicked(6, 3, url);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        try {
            // notify once, shortly after the content got a height
            if (getContentHeight() > 0 && !scheduled) {
                scheduled = true;
                // Runs onContentReady 100 ms later on the view's thread. An exception from it,
                // including a null callbacks, is caught and logged there.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callbacks.onContentReady();
                        } catch (Exception e) {
                            Insider.Instance.putLog(e);
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Calls WebView.onPause through reflection when the view leaves its window. Any
            // failure is only logged.
            Class clazz = Class.forName("android.webkit.WebView");
            Method method = clazz.getMethod("onPause", (Class[]) null);
            method.invoke(this, (Object[]) null);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The web content is drawn first, and the clear path is painted over it, so only the
        // corners outside the rounded rectangle lose their pixels.
        super.onDraw(canvas);
        try {
            // The path is reset on every draw, so it holds only this draw's rect.
            clipPath.reset();
            // INVERSE_WINDING makes the path fill everything outside the rounded shape, which is
            // the region the clear paint erases.
            clipPath.setFillType(Path.FillType.INVERSE_WINDING);

            clipPath.addRoundRect(bounds, radius, Path.Direction.CW);

            // A new Paint is created on every draw. Before the first onSizeChanged, clipPath is
            // null and the draw only logs the exception.
            canvas.drawPath(clipPath, createClearPaint());
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        try {
            this.width = w;
            this.height = h;

            // A fresh path and bounds are built on every size change, so the clip always matches
            // the current size.
            this.clipPath = new Path();

            // Bounds start at the current scroll offset to match the canvas coordinates used in
            // onDraw. For example, scrollY 40 and height 300 give a top of 40 and a bottom of 340.
            bounds = new RectF(0, getScrollY(), width, getScrollY() + height);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The array is stored as passed and read on every draw, so it must hold eight values before
     * the first draw.
     */
    public void setRadius(float[] radius) {
        this.radius = radius;
    }
}
