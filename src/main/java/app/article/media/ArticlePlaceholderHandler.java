/*
 * Draws overlays on an article WebView from messages handled on the main thread, so any thread can
 * post work that touches views. The message handler dispatches on the what code. One path adds,
 * advances and repositions progress wheels for loading elements. Another asks the page's script to
 * swap in a lazy image. A third places play-button images over media entries and refreshes their
 * video viewers. Overlay views are found again by numeric ids built by joining a fixed prefix
 * ("55555" for wheels, "1111" for images, "2222" for video viewers) with an element index or page
 * id. Only the most recently added wheel is kept in a field for progress updates.
 */
package app.article.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import app.ixvavel.api.R2;
import app.library.model.PageEntry;
import app.library.model.ReaderSettings;
import app.util.Logger;

import com.ixvavel.gapp.audio.VideoViewer;
import com.ixvavel.gapp.ui.views.ArticleWebView;
import com.ixvavel.gapp.ui.widget.ProgressWheel;
import com.ixvavel.gapp.ui.widget.ViewPager;

import java.util.ArrayList;

/**
 * Every view lookup and insertion goes into the WebView given to the constructor.
 */
public class ArticlePlaceholderHandler extends Handler {
    public static final int MSG_ADD_PROGRESS = 0;
    public static final int MSG_SET_PROGRESS = 1;
    public static final int MSG_REPLACE_IMAGE = 2;
    public static final int MSG_SHOW_MEDIA = 3;
    public static final int MSG_RELAYOUT = 4;

    Context context;

    WebView webView;
    ProgressWheel progressWheel;
    private ArticleWebView.Listener clickListener;

    public ArticlePlaceholderHandler(Context context, WebView webView) {
        // Bound to the main looper so handleMessage always runs on the UI thread, whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.context = context;
        this.webView = webView;
    }

    /**
     * Updates each video viewer already present for the given entries; entries with no viewer are
     * skipped.
     */
    private void refreshVideos(PageEntry[] evs) {
        if (evs == null)
            return;
        for (int i = 0; i < evs.length; i++) {
            // The id is the decimal string "2222" plus the page id, so page id 7 gives view id
            // 22227.
            VideoViewer videoViewer = (VideoViewer) webView.findViewById((int) Long.parseLong("2222" + evs[i].getPageId()));
            if (videoViewer != null) {
                videoViewer.setElm(evs[i]);
                videoViewer.setEventChanged();
                videoViewer.setLayoutParams();
                videoViewer.scrollToElement(true);

                // nudge the scroll position by one pixel and back
                webView.scrollTo(webView.getScrollX() + 1, webView.getScrollY() + 1);
                webView.scrollTo(webView.getScrollX() - 1, webView.getScrollY() - 1);
            }
        }
    }

    /**
     * Elements 60 units or smaller in either dimension get no wheel, and relayoutProgressWheels
     * skips the same ones.
     */
    private void showProgressWheel(ReaderSettings ev) {
        if (ev.getWidth() <= 60 || ev.getHeight() <= 60)
            return;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Bar width is 4.5 dp in pixels, so 9 px at density 2; the rim below is 0.75 dp, truncated
        // to 1 px.
        int pixel = (int) ((metrics.density * 4.5f));

        // Overwrites the field, so later MSG_SET_PROGRESS updates reach only this newest wheel.
        progressWheel = new ProgressWheel(context, null);
        progressWheel.setId(Integer.parseInt("55555" + ev.getIndex()));
        progressWheel.setBarColor(context.getResources().getColor(R2.ColorRes.progress_bar));
        progressWheel.setBarWidth(pixel);
        progressWheel.setRimColor(context.getResources().getColor(R2.ColorRes.progress_rim));
        progressWheel.setRimWidth((int) ((metrics.density * 0.75f)));
        int fontCoeficient = 0;
        if (ev.getWidth() > 0)
            fontCoeficient = (int) (ev.getWidth() * metrics.density / 2);
        int topCoeficient = 0;
        if (ev.getHeight() > 0)
            topCoeficient = (int) (ev.getHeight() * metrics.density / 2);

        // The wheel is 60 dp square and centered on the element: at density 2, x 10, y 20, width
        // 100, height 80, the size is 120, left = 20 - 60 + 100 = 60 and top = 40 - 60 + 80 = 60.
        final int wheelSize = (int) (60 * metrics.density);
        AbsoluteLayout.LayoutParams addParams =
                new AbsoluteLayout.LayoutParams(
                        wheelSize, wheelSize,
                        (int) (ev.getX() * metrics.density) - wheelSize / 2 + fontCoeficient,
                        (int) (ev.getY() * metrics.density) - wheelSize / 2 + topCoeficient);
        progressWheel.setLayoutParams(addParams);
        webView.addView(progressWheel);
    }

    static public ArrayList<ReaderSettings> pendingItems;

    /**
     * Entries with a null or empty note get no play image. An existing image with the same id is
     * reused, with its click handler and position reset, so repeated MSG_SHOW_MEDIA messages do
     * not stack images.
     */
    private void addImageViews(final PageEntry[] evs) {

        if (evs == null)
            return;

        for (int i = 0; i < evs.length; i++) {

            final PageEntry ev = evs[i];
            ImageView plb = (ImageView) webView.findViewById((int) Long.parseLong("1111" + evs[i].getPageId()));
            if (evs[i].getNote() == null || evs[i].getNote().equals(""))
                continue;

            if (plb == null) {
                ImageView image = new ImageView(context);
                image.setId((int) Long.parseLong("1111" + evs[i].getPageId()));
                image.setImageResource(R2.IntegerRes.media_play);
                // The listener is read at click time, so a listener set after the images exist
                // still receives clicks. Without one, a tap only logs.
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.debug("123", "You touch on image view1");
                        if (clickListener != null) {
                            //hiding other video
                            hideOtherVideos(evs, ev);

                            clickListener.shouldOverrideUrl(webView, ev.getNote(), ev);
                        }
                    }
                });

                AbsoluteLayout.LayoutParams addParams = layoutParamsFor(ev);
                image.setLayoutParams(addParams);
                webView.addView(image);
            } else {
                plb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.debug("123", "You touch on image view1");
                        if (clickListener != null) {

                            //hiding other video
                            hideOtherVideos(evs, ev);

                            clickListener.shouldOverrideUrl(webView, ev.getNote(), ev);
                        }
                    }
                });
                AbsoluteLayout.LayoutParams addParams = layoutParamsFor(ev);
                plb.setLayoutParams(addParams);
            }
        }
    }

    /**
     * Pager pages are found by their tag, which must equal the page position.
     */
    private ArticleWebView findPageWebView(ViewPager pager, int position) {
        View v = pager.findViewWithTag(position);
        ArticleWebView webView = null;
        if (v != null)
            webView = (ArticleWebView) v.findViewById(R2.IdRes.article_web_view);
        return webView;
    }

    /**
     * Once progress reaches 360 the wheel is removed and the field cleared, so later updates
     * return early until a new wheel is added.
     */
    private void updateProgressWheel(int progress, ReaderSettings obj) {
        if (progressWheel == null || webView == null)
            return;
        progress = progress * 360 / 360;
        progressWheel.setProgress(progress);
        if (progress == 360) {
            webView.removeView(progressWheel);
            progressWheel = null;
        }
    }

    /**
     * Centers a 60 dp square on the entry's margins rectangle. The margins are used without
     * density scaling: with left 100 and width 200 at density 2, x = 100 - 60 + 100 = 140.
     */
    private AbsoluteLayout.LayoutParams layoutParamsFor(PageEntry ev) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int fontCoeficient = ev.margins.getWidth() / 2;
        int topCoeficient = ev.margins.getHeight() / 2;

        final int wheelSize = (int) (60 * metrics.density);

        return new AbsoluteLayout.LayoutParams(wheelSize, wheelSize,
                ev.margins.getLeft() - wheelSize / 2 + fontCoeficient,
                ev.margins.getTop() - wheelSize / 2 + topCoeficient);
    }

    private void replaceLazyImage(ReaderSettings obj) {
        if (webView == null)
            return;

        // Strips the ".___.svg" suffix and the "Images/" folder, so "Images/pic.jpg.___.svg"
        // becomes "pic.jpg", which is passed to the page's app.replaceLazyImage with a second
        // argument of 0.
        String replace = obj.getSrc().replace(".___.svg", "");
        replace = replace.replace("Images/", "");

        webView.loadUrl("javascript:app.replaceLazyImage('" + replace + "', 0);");
    }


    /**
     * Removes the video viewer of at most one other entry, namely the first one found. It then
     * makes that entry's play image visible again so the entry can be restarted.
     */
    private void hideOtherVideos(PageEntry[] evs, PageEntry ev) {
        for (int i = 0; i < evs.length; i++) {
            if (evs[i].getNote() == null || evs[i].equals("") || evs[i].getNote() == ev.getNote())
                continue;

            VideoViewer videoViewer = (VideoViewer) webView.findViewById((int) Long.parseLong("2222" + evs[i].getPageId()));
            if (videoViewer != null) {
                webView.removeView(videoViewer);
                ImageView iv = (ImageView) webView.findViewById((int) Long.parseLong("1111" + evs[i].getPageId()));
                if (iv != null) {
                    iv.setVisibility(View.VISIBLE);
                }
                break;
            }

        }
    }

    /**
     * For every entry of the given page that has a video viewer, removes the viewer and shows its
     * play image again.
     */
    private void restorePageImages(ArticleWebView webView) {
        if (webView == null)
            return;
        PageEntry[] evs = webView.getLazyElements();

        for (int i = 0; i < evs.length; i++) {
            if (evs[i].getNote() == null || evs[i].equals(""))
                continue;

            VideoViewer videoViewer = (VideoViewer) webView.findViewById((int) Long.parseLong("2222" + evs[i].getPageId()));
            if (videoViewer != null) {
                webView.removeView(videoViewer);
                ImageView iv = (ImageView) webView.findViewById((int) Long.parseLong("1111" + evs[i].getPageId()));
                if (iv != null) {
                    iv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Looks up the pager through the article view's activity and restores the video placeholders
     * on the pages on either side of the current one.
     */
    private void restoreAdjacentPages() {
        Activity activity =
                ((ArticleWebView) webView).getParentActivity();
        if (activity == null)
            return;
        ViewPager pagerView = (ViewPager) activity.findViewById(R2.IdRes.view_pager);
        if (pagerView == null)
            return;
        ArticleWebView webView;
        if (pagerView.getCurrentItem() > 1) {
            webView = findPageWebView(pagerView, pagerView.getCurrentItem() - 1);
            restorePageImages(webView);
        }
        if (pagerView.getCurrentItem() < pagerView.getAdapter().getCount() - 1) {
            webView = findPageWebView(pagerView, pagerView.getCurrentItem() + 1);
            restorePageImages(webView);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ADD_PROGRESS:
                showProgressWheel((ReaderSettings) msg.obj);
                break;
            case MSG_SET_PROGRESS:
                updateProgressWheel(msg.arg1, (ReaderSettings) msg.obj);
                break;
            case MSG_REPLACE_IMAGE:
                replaceLazyImage((ReaderSettings) msg.obj);
                break;
            case MSG_SHOW_MEDIA:
                // Images are placed before the videos are refreshed.
                PageEntry[] evs = (PageEntry[]) msg.obj;
                addImageViews(evs);
                refreshVideos(evs);
                break;
            case MSG_RELAYOUT:
                // The cast is unchecked; a list of another element type would fail only when an
                // element is read.
                ArrayList<ReaderSettings> svgCorrectionList = (ArrayList<ReaderSettings>) msg.obj;
                relayoutProgressWheels(svgCorrectionList);
                break;
            default:
                super.handleMessage(msg);
        }
    }

    public void setClickListener(ArticleWebView.Listener l) {
        clickListener = l;
    }

    /**
     * Recomputes the position of each existing wheel with the same centering formula as
     * showProgressWheel. Items without a wheel in the view, or too small to have received one, are
     * skipped. Called directly rather than through MSG_RELAYOUT, it runs on the caller's thread.
     */
    public void relayoutProgressWheels(ArrayList<ReaderSettings> items) {
        if (items == null || items.size() < 1)
            return;
        ProgressWheel plb = null;
        for (ReaderSettings ev : items) {
            if (ev.getWidth() <= 60 || ev.getHeight() <= 60)
                continue;

            plb = (ProgressWheel) webView.findViewById(Integer.parseInt("55555" + ev.getIndex()));
            if (plb == null)
                continue;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            int fontCoeficient = 0;
            if (ev.getWidth() > 0)
                fontCoeficient = (int) (ev.getWidth() * metrics.density / 2);
            int topCoeficient = 0;
            if (ev.getHeight() > 0)
                topCoeficient = (int) (ev.getHeight() * metrics.density / 2);

            final int wheelSize = (int) (60 * metrics.density);

            AbsoluteLayout.LayoutParams addParams = new AbsoluteLayout.LayoutParams(
                    wheelSize, wheelSize,
                    (int) (ev.getX() * metrics.density) - wheelSize / 2 + fontCoeficient,
                    (int) (ev.getY() * metrics.density) - wheelSize / 2 + topCoeficient);
            plb.setLayoutParams(addParams);
        }
    }
}
