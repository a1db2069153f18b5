package com.ixvavel.gapp.audio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebView;

import app.article.media.ArticlePlaceholderHandler;
import app.library.model.PageEntry;

import melnevex.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class VideoViewerTest {

    /** A page whose id has six digits shows its video, which the page's media refresh then finds. */
    @Test
    public void theVideoOfAPageWithASixDigitIdIsShownAndFoundAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        PageEntry entry = new PageEntry("123456;c;t;0,0;0,0,0,0;true;/video.mp4", 1f);
        VideoViewer viewer = new VideoViewer(activity, webView, "key", entry);
        viewer.setActivityController(activity);
        viewer.display();

        new ArticlePlaceholderHandler(activity, webView).handleMessage(Message.obtain(null,
                ArticlePlaceholderHandler.MSG_SHOW_MEDIA, new PageEntry[] {entry}));
        assertTrue(viewer.isEventChanged());
    }
}
