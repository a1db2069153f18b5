package melnevex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.AppResources;
import melnevex.lib.ViewerController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ui.custom.TouchImageView;
import melnevex.lib.ui.interactive.JavaScriptInterface;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class EpubReaderTest {

    /** Runs the loader's background work and the main looper until it starts an activity. */
    static Intent awaitStarted(Application app, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Clicks the menu row that shows the label. */
    private static boolean clickLabel(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickLabel(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void closeTheReader() {
        // as a new process: no reader open
        ViewerController.getInstance().closeViewer();
    }

    @Test
    public void libraryItemOpensTheDownloadedBookInTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        Activity tabs = StartSupport.startFromLauncher(app);
        shadowOf(app).clearNextStartedActivities();
        DataSet.Item item = StartSupport.server().getData().items.get("B1003");
        LibraryIssueInfo issue = ReaderBooks.libraryItem(item, false);
        ReaderBooks.downloaded(issue, ReaderBooks.epub(item, false, "The lantern was lit at dusk.", "The river rose."));

        LibraryUtils.getInstance2().openBookViewer(issue, null, null, ContentFormat2.Epub, false, false);
        Intent intent = awaitStarted(app, 10000);
        assertNotNull(intent);
        assertEquals(EPUBActivity.class.getName(), intent.getComponent().getClassName());
        EPUBActivity reader = Robolectric.buildActivity(EPUBActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = reader.findViewById(AppResources.ViewIds.webViewEpub);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertNotNull(page);
        assertTrue(page.data, page.data.contains("The lantern was lit at dusk."));

        // the table of contents lists the book's chapters; picking one loads it
        reader.findViewById(AppResources.ViewIds.imgToc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog toc = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(toc instanceof melnevex.lib.ui.dialog.TocDialog);
        android.widget.ListView list = toc.findViewById(AppResources.ViewIds.tocList);
        List<String> chapters = StartSupport.visibleTexts(toc.getWindow().getDecorView());
        assertTrue(chapters.toString(), chapters.containsAll(Arrays.asList("Chapter 1", "Chapter 2")));
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains("The river rose."));
        toc.dismiss();

        // a font picked from the font menu restyles the chapter
        reader.findViewById(AppResources.ViewIds.imgFont).performClick();
        clickLabel(shadowOf(app).getLatestPopupWindow().getContentView(), "Serif");
        shadowOf(Looper.getMainLooper()).idle();
        page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains("font-family : serif !important") && page.data.contains("The river rose."));

        // a bookmark on the page is kept with the book and listed in the bookmark tab when the
        // reader opens again
        reader.findViewById(AppResources.ViewIds.imgBookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EPUBActivity again = Robolectric.buildActivity(EPUBActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(AppResources.ViewIds.imgToc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toc = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) toc.findViewById(AppResources.ViewIds.bookmarkTab)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> bookmarks = StartSupport.visibleTexts(toc.getWindow().getDecorView());
        assertTrue(bookmarks.toString(), bookmarks.contains("Chapter 2"));

        // in edit mode a tap removes the bookmark, from the list and from the book's file
        toc.findViewById(AppResources.ViewIds.editButton).performClick();
        shadowOf((android.widget.ListView) toc.findViewById(AppResources.ViewIds.tocList)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StartSupport.visibleTexts(toc.getWindow().getDecorView()).contains("Chapter 2"));
        toc.dismiss();
        EPUBActivity third = Robolectric.buildActivity(EPUBActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        third.findViewById(AppResources.ViewIds.imgToc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog thirdToc = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) thirdToc.findViewById(AppResources.ViewIds.bookmarkTab)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((android.widget.ListView) thirdToc.findViewById(AppResources.ViewIds.tocList)).getAdapter().getCount());
        thirdToc.dismiss();

        // a tapped picture of the page opens full screen; a path leaving the book opens nothing
        WebView againWeb = again.findViewById(AppResources.ViewIds.webViewEpub);
        JavaScriptInterface page2 = (JavaScriptInterface) shadowOf(againWeb).getJavascriptInterface("ookbeeinterface");
        shadowOf(app).clearNextStartedActivities();
        page2.onClicImage("../../../../outside.png");
        assertNull(shadowOf(app).getNextStartedActivity());
        page2.onClicImage("images/lantern.png");
        Intent picture = shadowOf(app).getNextStartedActivity();
        assertEquals(EpubImageViewer.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getStringExtra(EpubImageViewer.KEY_PATH), picture.getStringExtra(EpubImageViewer.KEY_PATH).endsWith("/source/images/lantern.png"));
        EpubImageViewer viewer = Robolectric.buildActivity(EpubImageViewer.class, picture).setup().get();
        assertTrue(viewer.imagePath, viewer.imagePath.startsWith("file:///") && viewer.imagePath.endsWith("/source/images/lantern.png"));
        ViewGroup layout = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof TouchImageView);
        layout.getChildAt(1).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aLinkToAnotherChapterOpensThatChapter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        StartSupport.startFromLauncher(app);
        shadowOf(app).clearNextStartedActivities();
        DataSet.Item item = StartSupport.server().getData().items.get("B1003");
        LibraryIssueInfo issue = ReaderBooks.libraryItem(item, false);
        ReaderBooks.downloaded(issue, ReaderBooks.epub(item, false, "The lantern was lit at dusk.", "The river rose."));
        LibraryUtils.getInstance2().openBookViewer(issue, null, null, ContentFormat2.Epub, false, false);
        EPUBActivity reader = Robolectric.buildActivity(EPUBActivity.class, awaitStarted(app, 10000)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // a link of chapter 1 to chapter2.html, as the WebView reports it once followed
        WebView web = reader.findViewById(AppResources.ViewIds.webViewEpub);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl + "chapter2.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reader.isFinishing());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("The river rose."));
    }
}
