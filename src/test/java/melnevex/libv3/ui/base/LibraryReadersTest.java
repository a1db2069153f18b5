package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.ViewerController;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.progress.ProgressRegistry;
import melnevex.lib.progress.ProgressTracker;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.DisneyActivity;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.ui.ScrollPager;
import melnevex.lib.ui.downloadqueue.DownloadQueueFragment;
import melnevex.lib.ui.interactive.SlideshowPopupView;
import melnevex.libv3.R;
import melnevex.libv3.download.PdfViewerController;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.ui.base.setting.HelpFragment;
import melnevex.libv3.ui.base.setting.QuickSettingDialog;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/**
 * A signed-in user's shelf: a tap downloads the item from stubs/server and opens its reader; the
 * download queue, the storage use with its delete and reset, and the new-issue check the shelf's
 * sync schedules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class LibraryReadersTest {

    private final DataSet.User reader = StartSupport.server().getData().users.get(1);

    @After
    public void restoreTheReadersLibrary() {
        reader.library.removeAll(LibraryShelfTest.OWNED);
        // as a new process: no reader open, nothing queued
        ViewerController.getInstance().closeViewer();
        DownloadQueueManager.getInstance().clearAll();
    }

    /** Signs in, with the items owned on stubs/server, and opens the library tab. */
    private FragmentTabs openShelf(String... owned) throws Exception {
        reader.library.addAll(Arrays.asList(owned));
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, reader);
        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        UiBaseSupport.settle(tabs, 10000);
        return tabs;
    }

    /** Taps the shelf's row of the title, the storage permission given as the user gives it. */
    private static void tap(FragmentTabs tabs, String title) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).clearNextStartedActivities();
        Fragment shelf = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_all_my_library_tag));
        RecyclerView list = shelf.getView().findViewById(R.id.recycler_view);
        // the shelf may still be loading its rows: look again while it does
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; UiBaseSupport.settle(tabs, 500)) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                UiBaseSupport.idle(100);
                for (int c = 0; c < list.getChildCount(); c++) {
                    if (StartSupport.visibleTexts(list.getChildAt(c)).contains(title)) {
                        list.getChildAt(c).performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no shelf row shows " + title + ": " + StartSupport.visibleTexts(tabs.getWindow().getDecorView()));
    }

    /** Runs the downloads and the main looper until the app starts the reader, which is returned running. */
    private static Activity awaitReader(Class<? extends Activity> expected) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().startsWith("melnevex.lib.ui.")) {
                assertEquals(expected.getName(), next.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(expected, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(expected.getSimpleName() + " did not start");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aBookTappedOnTheShelfDownloadsIntoTheEpubReader() throws Exception {
        FragmentTabs tabs = openShelf("B1001");
        tap(tabs, "The River Lantern");
        Activity book = awaitReader(EPUBActivity.class);

        // the chapter is the one of the file stubs/server made for the book
        WebView page = book.findViewById(R.id.webViewEpub);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
        assertNotNull(shown);
        assertTrue(shown.data, shown.data.contains("Where The River Lantern begins."));
    }

    @Test
    public void aReadAlongBookOpensInTheReadAlongReaderWithItsNarration() throws Exception {
        // the device plays the book's narration
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        FragmentTabs tabs = openShelf("D5001");
        tap(tabs, "The Lantern Fox");
        Activity book = awaitReader(DisneyActivity.class);

        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) book.findViewById(R.id.epub_web_view)).getLastLoadDataWithBaseURL();
        assertTrue(shown.data, shown.data.contains("Where The Lantern Fox begins."));
        assertEquals(View.VISIBLE, book.findViewById(R.id.narration_button).getVisibility());
    }

    @Test
    public void aMagazineDownloadsItsPagesAndSlideshowIntoTheMagazineReader() throws Exception {
        FragmentTabs tabs = openShelf("M2001");
        tap(tabs, "Travel Monthly, May");
        ObViewerMainView magazine = (ObViewerMainView) awaitReader(ObViewerMainView.class);

        ScrollPager pages = find(magazine.getWindow().getDecorView(), ScrollPager.class);
        assertEquals(3, pages.getAdapter().getCount());
        magazine.onPageLink("back");
        assertEquals(2, pages.getCurrentItem());
        // the contents page's slideshow, whose pictures came with the pages
        PdfViewerController issue = (PdfViewerController) ViewerController.getInstance().getCurrentViewer();
        SlideshowButton slideshow = (SlideshowButton) issue.getInfo().getPage(1).getListWidget().get(0);
        assertEquals(Arrays.asList("slide1.png", "slide2.png"), slideshow.getImageFileNames());
        // the page's file may still be on its way on a busy machine
        for (long end = System.currentTimeMillis() + 15000; issue.getPages().get(1).getFilePath() == null && System.currentTimeMillis() < end; ) {
            UiBaseSupport.settle(magazine, 200);
        }
        magazine.showSlideshow(slideshow, issue.getPages().get(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SlideshowPopupView);
    }

    /** Settings → the download queue row, as the user opens it. */
    private static Fragment openDownloadQueue(FragmentTabs tabs) throws Exception {
        QuickSettingDialog settings = UiBaseSupport.openSettings(tabs);
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.j2));
        return settings.getChildFragmentManager().findFragmentById(R.id.dr);
    }

    @Test
    public void theDownloadQueueScreenListsTheShelfsMagazines() throws Exception {
        FragmentTabs tabs = openShelf("M2001");
        Fragment queue = openDownloadQueue(tabs);
        assertTrue(queue instanceof DownloadQueueFragment);

        List<String> texts = StartSupport.visibleTexts(queue.getView());
        assertTrue(texts.toString(), texts.contains("Travel Monthly, May (PDF)"));
    }

    @Test
    public void theDownloadQueueScreenShowsProgressAgainWhenTheUserComesBack() throws Exception {
        FragmentTabs tabs = openShelf("M2001");
        Fragment queue = openDownloadQueue(tabs);

        // the user leaves the app and comes back to the queue screen, then the issue's progress moves
        UiBaseSupport.leaveAndComeBack(tabs);
        ProgressTracker progress = ProgressRegistry.getInstance().getTracker(DownloadQueueManager.getInstance().getCompletedList().get(0));
        progress.setMax(4);
        progress.setCurrent(3);
        UiBaseSupport.settle(tabs, 3000);
        List<String> texts = StartSupport.visibleTexts(queue.getView());
        assertTrue(texts.toString(), texts.contains("75.0%"));
    }

    @Test
    public void storageUseListsTheDownloadedBookDeletesItAndAsksBeforeAReset() throws Exception {
        FragmentTabs tabs = openShelf();
        tap(tabs, "Stars over Chiang Mai");
        awaitReader(EPUBActivity.class);
        File download = BookFileStorage.getEpubDir("B1003", false);
        assertTrue(download.list().length > 0);

        // the settings' storage-use row (its storage permission given before, with the download)
        QuickSettingDialog settings = UiBaseSupport.openSettings(tabs);
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.q9));
        HelpFragment storage = (HelpFragment) settings.getChildFragmentManager().findFragmentById(R.id.nt);
        // the usage header fills the screen: the user scrolls to the downloads
        ListView rows = storage.getView().findViewById(R.id.listView);
        rows.setSelection(1);
        UiBaseSupport.idle(300);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        assertTrue(StartSupport.visibleTexts(row).toString() + rows.getFirstVisiblePosition() + "/" + rows.getChildCount() + rows.isLayoutRequested(), StartSupport.visibleTexts(row).contains("Stars over Chiang Mai (ePub)"));

        row.findViewById(R.id.usage_info_layout).performClick();
        UiBaseSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_first_button).performClick();
        UiBaseSupport.settle(tabs, 3000);
        assertFalse(download.exists() && download.list().length > 0);

        // the reset asks the user to type Yes, and refuses anything else
        storage.getView().findViewById(R.id.action_reset_data).performClick();
        UiBaseSupport.idle(300);
        Dialog reset = ((androidx.fragment.app.DialogFragment) storage.getChildFragmentManager().getFragments().get(0)).getDialog();
        EditText confirm = reset.findViewById(R.id.confirmInput);
        confirm.setText("yes");
        reset.findViewById(R.id.confirmButton).performClick();
        assertNotNull(confirm.getError());
        assertTrue(reset.isShowing());
    }

    @Test
    public void theShelfsSyncSchedulesTheNewIssueCheck() throws Exception {
        FragmentTabs tabs = openShelf();
        AlarmManager alarms = (AlarmManager) tabs.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(check);
        Intent started = shadowOf(check.operation).getSavedIntent();
        assertEquals(AutoDownloadService.class.getName(), started.getComponent().getClassName());

        // the alarm starts the service, which checks the library and posts its notice
        Robolectric.buildService(AutoDownloadService.class, started).create().startCommand(0, 1);
        UiBaseSupport.settle(tabs, 3000);
        NotificationManager notifications = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
