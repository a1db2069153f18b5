package melnevex.libv3.ui.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import melnevex.StartSupport;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.PListLoader;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.libv3.download.FreeBackIssueLauncher;
import melnevex.libv3.download.FreemiumViewerLauncher;
import melnevex.libv3.download.PdfViewerController;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.server.DataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The free readers: InfoDialog (freemium borrow) and ConfirmDialog (free back issue) open an issue
 * through LibraryUtils.viewMagazine(..., viewAsFreemium, viewAsFreeBackissue), whose openBookViewer
 * picks FreemiumViewerLauncher or FreeBackIssueLauncher; a magazine of the data set, its pages on
 * the device, is opened that way and the reader is started with the intent the launcher builds
 * (the controller's readRequested loop does not start by itself).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class FreeViewersTest {

    private static org.robolectric.android.controller.ActivityController<?> opened;

    /** The reader is closed, as its user leaves it: its billing connection and price chain stop. */
    @After
    public void closeTheReader() {
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
    }

    private static final String[] PAGES = {"cover", "contents", "back"};

    /** What the page download leaves: plist, page list, page files and their backgrounds. */
    private static LibraryIssueInfo downloaded(DataSet.Item item) throws Exception {
        LibraryIssueInfo issue = new LibraryIssueInfo(new JSONObject().put("code", item.code).put("title", item.title)
                .put("kind", 0).put("magazineCode", item.publisher).put("magazineName", item.publisher));
        String user = AppContext.getInstance().getApiRequest().getUsername();
        File dir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, issue.getIssueCode(), user);
        StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>Name</key><string>" + item.title + "</string><key>HasSingleCoverPage</key><true/><key>Pages</key><dict>");
        JSONArray list = new JSONArray();
        for (int i = 0; i < PAGES.length; i++) {
            plist.append("<key>").append(i).append("</key><dict><key>PageName</key><string>").append(PAGES[i])
                    .append("</string><key>PageInsets</key><dict><key>Left</key><integer>0</integer><key>Top</key><integer>0</integer>"
                            + "<key>Right</key><integer>0</integer><key>Bottom</key><integer>0</integer></dict></dict>");
            File page = new File(dir, "page" + i + ".pdf");
            ShareAndFileUtils.writeFileAtomic(page, "%PDF-1.4".getBytes(StandardCharsets.UTF_8), false, false);
            try (FileOutputStream out = new FileOutputStream(PdfViewerController.getBackgroundFile(page))) {
                Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            list.put(new JSONObject().put("PresentationPageIndex", i).put("SourcePageIndex", i).put("Width", 60).put("Height", 80)
                    .put("FilePath", page.getPath()).put("PageName", PAGES[i]));
        }
        plist.append("</dict></dict></plist>");
        ShareAndFileUtils.writeFileAtomic(new File(dir, PListLoader.PLIST_FILE_NAME), plist.toString().getBytes(StandardCharsets.UTF_8), false, false);
        ShareAndFileUtils.writeEncryptedFile(new File(dir, "pagelist.ob"), new JSONObject().put("d", list).toString().getBytes(StandardCharsets.UTF_8), true);
        return issue;
    }

    private static <T extends ObViewerMainView> T open(Class<T> reader, boolean freemium, boolean backIssue) throws Exception {
        // a new process has no viewer yet (ViewerController is static; an earlier test's viewer of
        // the same issue would be refreshed instead)
        StartSupport.newViewer();
        if (freemium) {
            // freemium borrowing is for signed-in users (FreemiumBorrowHandler)
            UiSupport.startSignedIn(StartSupport.server().getData().users.get(1));
        } else {
            UiSupport.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        LibraryIssueInfo issue = downloaded(StartSupport.server().getData().items.get("M2001"));
        LibraryUtils.getInstance2().openBookViewer(issue, null, null, ContentFormat2.PDF, freemium, backIssue);
        PdfViewerController controller = (PdfViewerController) ViewerController.getInstance().getCurrentViewer();
        for (int i = 0; i < 50 && controller.getPages().size() < PAGES.length; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(freemium ? FreemiumViewerLauncher.class : FreeBackIssueLauncher.class, controller.getClass());
        assertEquals(PAGES.length, controller.getPages().size());
        // the intent of the launcher's openReader
        Intent intent = new Intent(app, reader).putExtra("buffet", false).putExtra("isForceRTL", false);
        org.robolectric.android.controller.ActivityController<T> built = Robolectric.buildActivity(reader, intent).setup();
        opened = built;
        T viewer = built.get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static ViewPager pager(ObViewerMainView reader) throws ReflectiveOperationException {
        java.lang.reflect.Field pager = ObViewerMainView.class.getDeclaredField("pager");
        pager.setAccessible(true);
        return (ViewPager) pager.get(reader);
    }

    @Test
    public void freemiumBorrowOpensTheIssueInTheFreemiumReader() throws Exception {
        FreemiumViewerMainView reader = open(FreemiumViewerMainView.class, true, false);
        assertFalse(reader.isFinishing());
        assertEquals(PAGES.length, pager(reader).getAdapter().getCount());
        reader.onNextClicked();
        assertEquals(1, pager(reader).getCurrentItem());
        // a freemium member reads with the free-time bar over the pages
        assertEquals(android.view.View.VISIBLE, reader.findViewById(melnevex.libv3.R.id.freemium_time_bar).getVisibility());
    }

    @Test
    public void freeBackIssueOpensInItsReaderAndClosesWhenTheNetworkDrops() throws Exception {
        FreeBackIssueViewerMainView reader = open(FreeBackIssueViewerMainView.class, false, true);
        assertFalse(reader.isFinishing());
        assertEquals(PAGES.length, pager(reader).getAdapter().getCount());
        assertEquals("Free-Backissue", reader.getTrackingLabel());
        reader.onDisconnected();
        assertTrue(reader.isFinishing());
    }
}
