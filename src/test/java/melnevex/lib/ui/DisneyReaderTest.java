package melnevex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import melnevex.StartSupport;
import melnevex.lib.content.ContentFormat2;
import melnevex.libv3.R;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Disney books open in the read-along reader (fixed layout) or the list-span reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class DisneyReaderTest {

    private static Activity openDisneyBook(String code, boolean fixedLayout, Class<? extends Activity> expected) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        StartSupport.startFromLauncher(app);
        shadowOf(app).clearNextStartedActivities();
        DataSet.Item item = StartSupport.server().getData().items.get(code);
        LibraryIssueInfo issue = ReaderBooks.libraryItem(item, true);
        ReaderBooks.downloaded(issue, ReaderBooks.epub(item, fixedLayout, "Once upon a time a lantern glowed.", "The end."));

        LibraryUtils.getInstance2().openBookViewer(issue, null, null, ContentFormat2.Epub, false, false);
        Intent intent = EpubReaderTest.awaitStarted(app, 10000);
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity reader = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    private static void assertShows(Activity reader, int webViewId, String text) {
        android.webkit.WebView web = reader.findViewById(webViewId);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertNotNull(page);
        assertTrue(page.data, page.data.contains(text));
        assertTrue(StartSupport.visibleTexts(reader.getWindow().getDecorView()).contains("Chapter 1"));
    }

    @Test
    public void fixedLayoutDisneyBookOpensTheReadAlongReader() throws Exception {
        Activity reader = openDisneyBook("B1001", true, DisneyActivity.class);
        assertFalse(reader.isFinishing());
        assertShows(reader, R.id.epub_web_view, "Once upon a time a lantern glowed.");
        // the page has its narration, so the read-along controls show
        assertEquals(android.view.View.VISIBLE, reader.findViewById(R.id.narration_button).getVisibility());
    }

    @Test
    public void stoppingTheReadAlongReaderSavesItsChapterAndPage() throws Exception {
        DisneyActivity reader = (DisneyActivity) openDisneyBook("B1003", true, DisneyActivity.class);
        reader.findViewById(R.id.btn_next_chapter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        melnevex.lib.ui.custom.ObEpubWebView web = reader.findViewById(R.id.epub_web_view);
        reader.onStop();
        java.io.File savePoint = new java.io.File(melnevex.lib.storage.LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, "B1003",
                melnevex.lib.ookbeeme.service.UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()),
                DisneyActivity.SAVE_POINT_FILE);
        // the second chapter, at the page its view shows
        assertEquals("1," + web.getCurrentPage() + ",2",
                new String(melnevex.lib.ShareAndFileUtils.readFileDecrypted(savePoint, true)));
    }

    @Test
    public void reflowableDisneyBookOpensTheListSpanReader() throws Exception {
        Activity reader = openDisneyBook("B1002", false, EPUBUseListSpanActivity.class);
        assertFalse(reader.isFinishing());
        assertShows(reader, R.id.epub_web_view, "Once upon a time a lantern glowed.");
        // its table of contents lists the pages
        reader.findViewById(R.id.btn_toc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog toc = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(toc instanceof melnevex.lib.ui.dialog.ReaderTocDialog);
        java.util.List<String> texts = StartSupport.visibleTexts(toc.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Chapter 1", "Chapter 2")));
    }
}
