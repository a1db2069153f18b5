package melnevex.lib.ookbeeme.service.catalogapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.FileInfo;
import melnevex.lib.download.CoverDownloader;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.FileList;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.test.LibrarySync;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Whether an item has sample pages, asked as BookPreviewDialog asks it (previewurls),
 * and a sample page fetched by the app's CoverDownloader (with its URL decoding) as the
 * preview gallery and the cover loaders fetch images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SampleTest {

    @After
    public void signOut() {
        SpiceTestSupport.signOut();
    }

    private static List<FileInfo> previews(JsonErrorSpiceRequest spice, String code) throws Exception {
        PreviewCore core = SpiceTestSupport.load(spice,
                UserSessionManager.getInstance().getUserClient().getCatalogApi().requestPreviewPage(code)).ok();
        return ((FileList) core.getData()).getList();
    }

    @Test
    public void aBookHasSamplePagesThatDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);

        List<FileInfo> pages = previews(spice, "B1001");
        assertEquals(3, pages.size());

        // the download service as LibrarySync.startDownloadService starts it for a signed-in
        // user: it sets up the shared download handlers the downloaders report on
        SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");
        LibrarySync.startDownloadService(app);
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(AutoDownloadService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(AutoDownloadService.class, start).create().startCommand(0, 1);

        final List<LoadResult<byte[]>> results = new ArrayList<>();
        CoverDownloader downloader = new CoverDownloader(pages.get(0).getPrimaryUrl(), true);
        downloader.setListener(new RequestCallback<byte[]>() {
            @Override
            public void onResult(LoadResult<byte[]> result) {
                results.add(result);
            }

            @Override
            public void onCancelled() {
            }
        });
        downloader.start(app);
        SpiceTestSupport.await(() -> !results.isEmpty());
        assertTrue(results.get(0).getMessage(), results.get(0).isSuccess());
        byte[] png = results.get(0).getData();
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
    }

    @Test
    public void anAudiobookHasNoSamplePagesAndAnUnknownCodeFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);

        assertTrue(previews(spice, "3001").isEmpty());
        assertEquals(404, SpiceTestSupport.load(spice, UserSessionManager.getInstance().getUserClient()
                .getCatalogApi().requestPreviewPage("X0000")).error.getCode());
    }
}
