package melnevex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import melnevex.StartSupport;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.ui.PageViewInfo;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.PListLoader;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.ui.custom.ScrollPageController;
import melnevex.lib.ui.interactive.SlideshowPopupView;
import melnevex.libv3.download.PdfViewerController;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.server.DataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A downloaded magazine of the data set reopens from the library without network; the
 * controller loads its plist and page list from the device, and the reader pages through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class PdfReaderTest {

    private static final int PAGES = 3;

    /** What the page download leaves: plist, page list, page files and their backgrounds. */
    private static void downloaded(LibraryIssueInfo issue, String[] pageNames) throws Exception {
        String user = AppContext.getInstance().getApiRequest().getUsername();
        File dir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, issue.getIssueCode(), user);
        StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>Name</key><string>" + issue.getTitle() + "</string><key>HasSingleCoverPage</key><true/><key>Pages</key><dict>");
        JSONArray list = new JSONArray();
        for (int i = 0; i < pageNames.length; i++) {
            plist.append("<key>").append(i).append("</key><dict><key>PageName</key><string>").append(pageNames[i])
                    .append(i == 1 ? "</string><key>Widgets</key><array><dict><key>WidgetType</key><string>SlideshowButton</string>"
                            + "<key>Frame</key><string>{10, 10, 40, 40}</string><key>ImageFileNames</key><array>"
                            + "<string>one.png</string><string>two.png</string></array></dict></array>" : "</string>")
                    .append("<key>PageInsets</key><dict><key>Left</key><integer>0</integer><key>Top</key><integer>0</integer>"
                            + "<key>Right</key><integer>0</integer><key>Bottom</key><integer>0</integer></dict></dict>");
            File page = new File(dir, "page" + i + ".pdf");
            ShareAndFileUtils.writeFileAtomic(page, "%PDF-1.4".getBytes(StandardCharsets.UTF_8), false, false);
            try (FileOutputStream out = new FileOutputStream(PdfViewerController.getBackgroundFile(page))) {
                Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            list.put(new JSONObject().put("PresentationPageIndex", i).put("SourcePageIndex", i).put("Width", 60).put("Height", 80)
                    .put("FilePath", page.getPath()).put("PageName", pageNames[i]));
        }
        plist.append("</dict></dict></plist>");
        ShareAndFileUtils.writeFileAtomic(new File(dir, PListLoader.PLIST_FILE_NAME), plist.toString().getBytes(StandardCharsets.UTF_8), false, false);
        ShareAndFileUtils.writeEncryptedFile(new File(dir, "pagelist.ob"), new JSONObject().put("d", list).toString().getBytes(StandardCharsets.UTF_8), true);
    }

    /** Opens the magazine from the library offline and starts the reader as the controller does. */
    private static ObViewerMainView openMagazine(String code, boolean forceRtl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        StartSupport.startFromLauncher(app);
        DataSet.Item item = StartSupport.server().getData().items.get(code);
        LibraryIssueInfo issue = new LibraryIssueInfo(new JSONObject().put("code", item.code).put("title", item.title)
                .put("kind", 0).put("magazineCode", item.publisher).put("magazineName", item.publisher));
        downloaded(issue, new String[]{"cover", "contents", "back"});
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        LibraryUtils.getInstance2().openBookViewer(issue, null, null, ContentFormat2.PDF, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        PdfViewerController controller = (PdfViewerController) ViewerController.getInstance().getCurrentViewer();
        assertSame(issue, controller.getIssueListener());
        assertEquals(PAGES, controller.getPages().size());

        // the intent of PdfViewerController.openReader
        Intent intent = new Intent(app, ObViewerMainView.class).putExtra("buffet", false).putExtra("isForceRTL", forceRtl);
        ObViewerMainView reader = Robolectric.buildActivity(ObViewerMainView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    @Test
    public void downloadedMagazineOpensInTheReaderAndPagesThrough() throws Exception {
        ObViewerMainView reader = openMagazine("M2001", false);
        assertFalse(reader.isFinishing());
        assertEquals(PAGES, reader.pager.getAdapter().getCount());
        assertEquals(0, reader.pager.getCurrentItem());
        reader.onNextClicked();
        reader.onNextClicked();
        assertEquals(2, reader.pager.getCurrentItem());
        reader.onPageLink("contents");
        assertEquals(1, reader.pager.getCurrentItem());

        // page turns stop at the first and the last page
        reader.onPrevClicked();
        reader.onPrevClicked();
        assertEquals(0, reader.pager.getCurrentItem());
        for (int i = 0; i < PAGES + 2; i++) {
            reader.onNextClicked();
        }
        assertEquals(PAGES - 1, reader.pager.getCurrentItem());

        // the slideshow widget of the contents page shows its pictures one by one
        PdfViewerController controller = (PdfViewerController) ViewerController.getInstance().getCurrentViewer();
        SlideshowButton slideshow = (SlideshowButton) controller.getInfo().getPage(1).getListWidget().get(0);
        assertEquals(Arrays.asList("one.png", "two.png"), slideshow.getImageFileNames());
        reader.showSlideshow(slideshow, controller.getPages().get(1));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof SlideshowPopupView);
        View picture = ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        picture.performClick();
        assertTrue(popup.isShowing());
        picture.performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void rightToLeftMagazineStartsAtTheRightEndAndLinksFromThere() throws Exception {
        ObViewerMainView reader = openMagazine("M2002", true);
        assertEquals(PAGES - 1, reader.pager.getCurrentItem());
        reader.onPageLink("back");
        assertEquals(0, reader.pager.getCurrentItem());
        reader.onPageLink("cover");
        assertEquals(PAGES - 1, reader.pager.getCurrentItem());
    }

    /** The page gallery, paging as it does by default, shows the page view its creator makes. */
    @Test
    public void thePageGalleryShowsTheCreatedPage() {
        Context app = RuntimeEnvironment.getApplication();
        ScrollPageController gallery = new ScrollPageController(app, null);
        final View page = new View(app);
        gallery.setViewerListener(new PageViewCreator() {
            @Override public View createView(PageViewInfo info) { return page; }
            @Override public void onRecycle() { }
        });
        gallery.setDataList(null, true, PAGES, true);
        assertSame(page, gallery.getAdapter().getView(0, null, gallery));
    }
}
