package melnevex.lib.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.PListInfo;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.test.LibrarySync;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An issue's files through ServiceClient's legacy GetAssetFiles as the download tasks ask
 * them: the page list (PListLoader's task, which downloads and parses the plist) and the page
 * files fetched by CoverDownloader; an item the user does not own is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class DownloadTest {

    @After
    public void signOut() {
        SpiceTestSupport.signOut();
    }

    private static <E> LoadResult<E> run(TaskRequest<E> task) throws Exception {
        final List<LoadResult<E>> results = new ArrayList<>();
        task.setListener(new RequestCallback<E>() {
            @Override
            public void onResult(LoadResult<E> result) {
                results.add(result);
            }

            @Override
            public void onCancelled() {
            }
        });
        task.start(RuntimeEnvironment.getApplication());
        SpiceTestSupport.await(() -> !results.isEmpty());
        return results.get(0);
    }

    /** Signs in and starts the download service as LibrarySync.startDownloadService does. */
    private static void signInAndStartDownloads(Application app) throws Exception {
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");
        LibrarySync.startDownloadService(app);
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(AutoDownloadService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(AutoDownloadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void anOwnedIssuesPageListAndPagesDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signInAndStartDownloads(app);
        StartSupport.server().getData().setPaid(1, "M2001", true);
        try {
            PListLoader store = new PListLoader(new MagazineIssueInfo("M2001"), 0, "reader");
            LoadResult<PListInfo> plist = run(store.createTask());
            assertTrue(plist.getMessage(), plist.isSuccess());
            assertEquals(3, plist.getData().getPageCount());
            assertEquals(StartSupport.server().getData().items.get("M2001").title, plist.getData().getName());
            assertEquals(3, store.loadPList().getPageCount());

            ServiceClient client = AppContext.getInstance().getServiceClient();
            List<JSONObject> asked = Collections.singletonList(
                    client.buildImageRequest(Arrays.asList("M2001-p1", "M2001-p2"), "JPG", "M2001", 1));
            LoadResult<List<FileInfo>> files = run(client.getAssetFiles("M2001", asked));
            assertTrue(files.getMessage(), files.isSuccess());
            assertEquals(2, files.getData().size());
            LoadResult<byte[]> page = run(new CoverDownloader(files.getData().get(1).getPrimaryUrl(), false));
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(page.getData(), 4));
        } finally {
            StartSupport.server().getData().setPaid(1, "M2001", false);
        }
    }

    @Test
    public void aPageLeftPartOnDiskIsFetchedWholeWhenTheServerSendsItAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signInAndStartDownloads(app);
        StartSupport.server().getData().setPaid(1, "M2001", true);
        try {
            ServiceClient client = AppContext.getInstance().getServiceClient();
            LoadResult<List<FileInfo>> files = run(client.getAssetFiles("M2001", Collections.singletonList(
                    client.buildImageRequest(Collections.singletonList("M2001-p1"), "JPG", "M2001", 1))));
            // a download of the page that was cut off left its first bytes in the temp folder
            File partial = new File(app.getFilesDir(), "temp/p1.png");
            partial.getParentFile().mkdirs();
            Files.write(partial.toPath(), new byte[]{(byte) 0x89, 'P'});

            // the server answers the range request with the whole file (200)
            LoadResult<File> page = run(new FileDownloader(files.getData().get(0).getPrimaryUrl(), app.getFilesDir(), "p1.png", null, false));
            byte[] bytes = Files.readAllBytes(page.getData().toPath());
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        } finally {
            StartSupport.server().getData().setPaid(1, "M2001", false);
        }
    }

    @Test
    public void cancelledDownloadsOfAFileListPostNoResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            FileInfo listed = new FileInfo("cover.png");
            listed.setPrimaryUrl("http://127.0.0.1:" + server.getLocalPort() + "/cover.png");
            FileListTask task = new FileListTask(new TaskRequest<List<FileInfo>>() {
                @Override
                protected void onStart() {
                    postResult(LoadResult.createSuccess(Collections.singletonList(listed), ""));
                }

                @Override
                protected void onCancel() {
                }
            }, new File(app.getFilesDir(), "cover.ob"), null, 0);
            final List<Boolean> fileResults = new ArrayList<>();
            task.setListener(new FileListTask.DownloadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFileResult(boolean success) {
                    fileResults.add(success);
                }
            });
            final List<LoadResult<List<FileInfo>>> results = new ArrayList<>();
            task.setListener(new RequestCallback<List<FileInfo>>() {
                @Override
                public void onResult(LoadResult<List<FileInfo>> result) {
                    results.add(result);
                }

                @Override
                public void onCancelled() {
                }
            });
            task.start(app);
            shadowOf(Looper.getMainLooper()).idle();

            // the file's download waits for the server's answer when the downloads are cancelled
            try (Socket download = server.accept()) {
                task.cancelDownloads();
                BufferedReader request = new BufferedReader(new InputStreamReader(download.getInputStream(), StandardCharsets.ISO_8859_1));
                while (!request.readLine().isEmpty()) {
                }
                download.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\nConnection: close\r\n\r\nPNG!"
                        .getBytes(StandardCharsets.ISO_8859_1));
            }
            SpiceTestSupport.await(() -> !fileResults.isEmpty());
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(results.isEmpty());
        }
    }

    @Test
    public void aSessionTheServerRefusesIsAFailure() throws Exception {
        signInAndStartDownloads(RuntimeEnvironment.getApplication());

        LoadResult<String> session = run(new LoginTask(new URL(ServiceUrls.getMelnevexServiceUrl()),
                "NoSuchCall", new JSONObject().toString(), new ServiceClient()));

        assertFalse(session.isSuccess());
        assertNull(session.getData());
    }

    @Test
    public void aRefusedEpubFileInfoEndsTheDownloadAsFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");
        melnevex.libv3.download.EpubFileTask epub = new melnevex.libv3.download.EpubFileTask(null, new MagazineIssueInfo("B1001"));
        epub.setSpiceManager(spice);

        assertFalse(run(epub).isSuccess());
    }

    @Test
    public void theFilesOfAnItemNotOwnedAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signInAndStartDownloads(app);
        ServiceClient client = AppContext.getInstance().getServiceClient();

        LoadResult<List<FileInfo>> files = run(client.getAssetFiles("M2002",
                Collections.singletonList(client.buildImageRequest(Collections.singletonList("0"), "PLIST", "XML", 0))));

        assertFalse(files.isSuccess());
    }
}
