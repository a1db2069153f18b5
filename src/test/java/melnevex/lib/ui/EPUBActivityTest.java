package melnevex.lib.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import melnevex.lib.AppResources;
import melnevex.lib.EpubLoader;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.device.StorageHelper;
import melnevex.StartSupport;
import melnevex.lib.download.AppContext;

import nl.siegmann.epublib.epub.EpubReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EPUBActivityTest {

    private static final String CHAPTER = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head>"
            + "<body><p>It was a bright cold day in April.</p></body></html>";

    /** A one-chapter EPUB 2 book, zipped the way a store file is. */
    private static byte[] tinyEpub() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Tiny</dc:title><dc:identifier id=\"id\">tiny-1</dc:identifier></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"chapter1.html\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<head/><docTitle><text>Tiny</text></docTitle><navMap><navPoint id=\"p1\" playOrder=\"1\">"
                    + "<navLabel><text>One</text></navLabel><content src=\"chapter1.html\"/></navPoint></navMap></ncx>");
            put(zip, "OEBPS/chapter1.html", CHAPTER);
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** What the app sets up before a reader opens, and the request service it binds. */
    @Before
    public void setUpAsTheApplicationDoes() {
        Context app = RuntimeEnvironment.getApplication();
        StartSupport.newSession(); // a guest, as in a new process
        AppConfig.init(app);
        StorageHelper.initialize(AppConfig.defaultName);
        AppContext.init();
        JacksonSpringAndroidSpiceService spice = Robolectric.buildService(JacksonSpringAndroidSpiceService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, JacksonSpringAndroidSpiceService.class), spice.onBind(new Intent(app, JacksonSpringAndroidSpiceService.class)));
    }

    /** Starts the reader the way EpubLoader does, with or without the chapter extracted. */
    private static ActivityController<EPUBActivity> openReader(String code, boolean extracted) throws Exception {
        Context app = RuntimeEnvironment.getApplication();

        // What EpubLoader leaves behind: the parsed book on the current viewer and the chapter
        // extracted, as an encrypted .ob page, under <targetFolder>/source.
        EpubLoader loader = new EpubLoader(null, new MagazineIssueInfo(code), null);
        loader.book = new EpubReader().readEpub(new ByteArrayInputStream(tinyEpub()));
        File target = new File(app.getFilesDir(), code);
        File source = new File(target, "source");
        assertTrue(source.mkdirs());
        if (extracted) {
            assertTrue(ShareAndFileUtils.writeFileAtomic(new File(source, "chapter1.ob"), CHAPTER.getBytes(StandardCharsets.UTF_8), true, false));
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ViewerController.getInstance().startViewerOrQueue(loader, false);

        Intent intent = new Intent(app, EPUBActivity.class)
                .putExtra("targetFolder", target.getPath())
                .putExtra("isJuststart", true);
        ActivityController<EPUBActivity> controller = Robolectric.buildActivity(EPUBActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void openedBookShowsItsFirstChapter() throws Exception {
        try (ActivityController<EPUBActivity> controller = openReader("epub-1", true)) {
            EPUBActivity activity = controller.get();
            assertFalse(activity.isFinishing());
            WebView web = activity.findViewById(AppResources.ViewIds.webViewEpub);
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
            assertNotNull(page);
            assertTrue(page.data, page.data.contains("It was a bright cold day in April."));
            assertTrue(page.baseUrl, page.baseUrl.endsWith("/source/"));
        }
    }

    @Test
    public void unreadableChapterClosesTheReaderAndDropsTheCachedInfo() throws Exception {
        File info = new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, "epub-2",
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()), "epInfo.ob");
        assertTrue(info.createNewFile());
        try (ActivityController<EPUBActivity> controller = openReader("epub-2", false)) {
            assertTrue(controller.get().isFinishing());
            assertFalse(info.exists());
        }
    }
}
