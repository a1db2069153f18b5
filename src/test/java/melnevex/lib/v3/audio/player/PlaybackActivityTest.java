package melnevex.lib.v3.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.AppResources.ViewIds;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Audiobook playback, from the start: a signed-in owner taps the audiobook on the shelf,
 * the player opens bound to MusicService with the server's chapters, and its controls (chapters,
 * bookmarks, speed, sleep timer), its notification and the media button act on the book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PlaybackActivityTest {

    private static final String AUDIO = "3001";

    private Application app;
    private FragmentTabs tabs;
    private MusicService service;

    /** Signs the user in from the side menu's sign-in dialog, then leaves the main screen. */
    public static void signIn(int userId) throws Exception {
        UiSupport.startSignedIn(StartSupport.server().getData().users.get(userId)).finish();
    }

    /** Signs out as ResetDataDialog does (a guest session), so no later test starts signed in. */
    @After
    public void signOut() {
        // the player closed as its stop does: the shared player is released for the next book
        MusicService.releaseService();
        // and its chapter files go, so the next test's book streams as on a new device
        for (java.io.File file : RuntimeEnvironment.getApplication().getDir("obaudio", Context.MODE_PRIVATE).listFiles()) {
            file.delete();
        }
        StartSupport.server().getData().users.get(1).library.remove(AUDIO);
        UserSessionManager.getInstance().login(new UserInfo("Guest"), new AuthorizeInfo(), false);
    }

    /** Taps the nearest clickable view that shows the text. */
    private static boolean tap(View root, String text) {
        View found = find(root, text);
        while (found != null && !found.isClickable()) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        if (found != null) {
            found.performClick();
        }
        return found != null;
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Starts the app, signs in the owner of the audiobook, opens the library tab and taps the
     * audiobook's row; the player the row starts is opened with the service it binds.
     */
    private PlaybackActivity openPlayer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        reader.library.add(AUDIO);
        tabs = UiSupport.startSignedIn(reader);
        // the book opens where it was left: no last-seen chapter of an earlier test
        for (melnevex.lib.v3.audio.model.ObAudioLastseen seen : melnevex.lib.v3.audio.model.ObAudioLastseen.findAll(app)) {
            seen.delete(app);
        }
        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(melnevex.libv3.R.id.bottom_bar), "Library"));
        UiSupport.settle(tabs);
        // the device: storage granted to the app, and free space on it
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        shadowOf(app).clearNextStartedActivities();
        assertTrue(tap(tabs.getWindow().getDecorView(), "The River Lantern (audio)"));
        StartSupport.settle(tabs, 8000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PlaybackActivity.class.getName(), next.getComponent().getClassName());

        // the system's part: PlaybackActivity binds MusicService with BIND_AUTO_CREATE
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
                new ComponentName(app, MusicService.class), service.onBind(new Intent(app, MusicService.class)));
        PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class, next).setup().get();
        StartSupport.settle(player, 4000);
        return player;
    }

    /**
     * Goes on to chapter 2, which the player fetched ahead and so plays from its file (the first
     * chapter streams, and streamed chapters are not decrypted: README).
     */
    private void playChapterTwo(PlaybackActivity player) throws Exception {
        player.findViewById(ViewIds.next_button).performClick();
        StartSupport.settle(player, 4000);
        assertEquals(1, service.getChapterIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void shelfAudiobookOpensThePlayerWithTheServersChapters() throws Exception {
        PlaybackActivity player = openPlayer();
        List<String> texts = StartSupport.settle(player, 2000);

        assertSame(service, MusicService.getInstance());
        assertEquals(3, service.getTracks().size());
        assertTrue(texts.toString(), texts.contains("The River Lantern (audio)"));
        assertTrue(texts.toString(), texts.contains("Chapter 1"));
        assertTrue(texts.toString(), texts.contains("Opening"));
        // the player's controls are drawn
        for (int id : new int[]{ViewIds.play_button, ViewIds.next_button, ViewIds.seek_bar, ViewIds.speed_text}) {
            assertTrue(player.findViewById(id).getWidth() > 0 && player.findViewById(id).getHeight() > 0);
        }
    }

    @Test
    public void openingTheShelfAudiobookKeepsTheMainThreadsPriority() throws Exception {
        openPlayer();
        assertEquals(android.os.Process.THREAD_PRIORITY_DEFAULT, android.os.Process.getThreadPriority(android.os.Process.myTid()));
    }

    /** The owner's link to the audiobook opens its detail, whose listen bar, with its label, opens the player. */
    @Test
    public void theDetailsListenBarOpensThePlayer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartSupport.server().getData().users.get(1).library.add(AUDIO);
        UiSupport.startSignedIn(StartSupport.server().getData().users.get(1));
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        android.app.Activity home = melnevex.libv3.PartSupport.startWithLink(app, "melnevex://shop/audio?id=" + AUDIO);
        StartSupport.settle(home, 8000);
        View listen = null;
        for (androidx.fragment.app.Fragment f : ((FragmentTabs) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof melnevex.libv3.detail.dialog.BaseDetailDialog) {
                listen = ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(melnevex.libv3.R.id.bottomBar);
            }
        }
        assertTrue(listen.getHeight() > 0);
        assertEquals(java.util.Collections.singletonList(app.getString(melnevex.libv3.R.string.button_send_gift_audio_text)),
                StartSupport.visibleTexts(listen));
        shadowOf(app).clearNextStartedActivities();
        listen.performClick();
        StartSupport.settle(home, 8000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, melnevex.lib.audio.download.AudioBook.getInstance().getChapters().size());
    }

    /** The player's next and previous buttons go from chapter to chapter, within the book. */
    @Test
    public void nextAndPreviousButtonsChangeTheChapter() throws Exception {
        PlaybackActivity player = openPlayer();
        View next = player.findViewById(ViewIds.next_button);
        View previous = player.findViewById(ViewIds.previous_button);
        assertFalse(previous.isClickable());
        next.performClick();
        List<String> texts = StartSupport.settle(player, 4000);
        assertEquals(1, service.getChapterIndex());
        assertTrue(texts.toString(), texts.contains("Chapter 2") && texts.contains("The Lantern"));
        assertTrue(previous.isClickable());
        previous.performClick();
        texts = StartSupport.settle(player, 4000);
        assertEquals(0, service.getChapterIndex());
        assertTrue(texts.toString(), texts.contains("Chapter 1") && texts.contains("Opening"));
    }

    /**
     * The chapter list shows every chapter in a row of its own height; the last chapter, not yet
     * fetched, is fetched from stubs/server by its row's download button and then plays when picked.
     */
    @Test
    public void aChapterDownloadedFromTheListPlays() throws Exception {
        PlaybackActivity player = openPlayer();
        assertTrue(tap(player.getWindow().getDecorView(), "Chapters"));
        androidx.recyclerview.widget.RecyclerView list = ShadowDialog.getLatestDialog().findViewById(ViewIds.chapterList);
        StartSupport.settle(player, 1000);
        assertEquals(3, list.getChildCount());
        View last = list.getChildAt(2);
        View download = last.findViewById(ViewIds.chapterDownloadButton);
        assertTrue(download.isShown() && download.getHeight() > 0);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(ViewIds.chapterDownloadButton).getVisibility());

        download.performClick();
        StartSupport.settle(player, 6000);
        assertTrue(service.getTracks().get(2).getEncryptedFile().length() >= service.getTracks().get(2).getExpectedSize());
        list.getChildAt(2).findViewById(ViewIds.chapterPlayIcon).performClick();
        StartSupport.settle(player, 4000);
        assertEquals(2, service.getChapterIndex());
        assertTrue(service.isPlaying());
    }

    /**
     * The chapter list's own controls show: next and previous change the chapter, the edit toggle,
     * with its label, shows a fetched chapter's remove button, and close closes the list.
     */
    @Test
    public void theChapterListsControlsShowAndAct() throws Exception {
        PlaybackActivity player = openPlayer();
        assertTrue(tap(player.getWindow().getDecorView(), "Chapters"));
        Dialog chapters = ShadowDialog.getLatestDialog();
        StartSupport.settle(player, 1000);
        for (int id : new int[]{ViewIds.chapterDialogClose, ViewIds.playerPrevButton, ViewIds.playerNextButton}) {
            View control = chapters.findViewById(id);
            assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        }
        chapters.findViewById(ViewIds.playerNextButton).performClick();
        StartSupport.settle(player, 4000);
        assertEquals(1, service.getChapterIndex());
        assertTrue(chapters.findViewById(ViewIds.playerPrevButton).isClickable());
        chapters.findViewById(ViewIds.playerPrevButton).performClick();
        StartSupport.settle(player, 4000);
        assertEquals(0, service.getChapterIndex());

        assertTrue(tap(chapters.getWindow().getDecorView(), app.getString(melnevex.lib.AppResources.StringIds.editModeOffLabel)));
        StartSupport.settle(player, 1000);
        androidx.recyclerview.widget.RecyclerView list = chapters.findViewById(ViewIds.chapterList);
        assertTrue(list.getChildAt(1).findViewById(ViewIds.chapterRemoveButton).isShown());
        chapters.findViewById(ViewIds.chapterDialogClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chapters.isShowing());
    }

    @Test
    public void anAddedBookmarkIsListedWithItsChapter() throws Exception {
        PlaybackActivity player = openPlayer();
        player.findViewById(ViewIds.add_bookmark_text).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(ViewIds.dialog_edit_text)).setText("Where the lantern floats");
        add.findViewById(ViewIds.dialog_second_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isShowing());

        player.findViewById(ViewIds.bookmark_list_text).performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), list.getComponent().getClassName());
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, list).setup().get();
        ListView rows = bookmarks.findViewById(ViewIds.bookmark_list);
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getCount());
        List<String> texts = StartSupport.visibleTexts(rows.getChildAt(0));
        assertTrue(texts.toString(), texts.contains("Opening") && texts.contains("Where the lantern floats"));
    }

    @Test
    public void thePickedSpeedIsShown() throws Exception {
        PlaybackActivity player = openPlayer();
        player.findViewById(ViewIds.speed_text).performClick();
        Dialog speeds = ShadowDialog.getLatestDialog();
        assertTrue(tap(speeds.getWindow().getDecorView(), "1.5x"));
        List<String> texts = StartSupport.settle(player, 1000);
        assertFalse(speeds.isShowing());
        assertTrue(texts.toString(), texts.contains("Speed 1.5x"));
    }

    @Test
    public void sleepTimerCountsDownThenStopsTheBook() throws Exception {
        PlaybackActivity player = openPlayer();
        playChapterTwo(player);
        player.findViewById(ViewIds.share_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow options = shadowOf(app).getLatestPopupWindow();
        ListView entries = (ListView) ((ViewGroup) options.getContentView()).getChildAt(0);
        assertEquals("Sleep timer", String.valueOf(((TextView) entries.getAdapter().getView(0, null, entries)).getText()));
        entries.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView labels = ShadowDialog.getLatestDialog().findViewById(ViewIds.sleepTimerList);
        shadowOf(labels).populateItems();
        assertEquals("30 secs", labels.getItemAtPosition(1));
        shadowOf(labels).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TextView remaining = player.findViewById(ViewIds.timer_text);
        assertTrue(remaining.getText().toString(), remaining.getText().toString().matches("00:(19|20)"));
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("Sleep Timer is finished", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.findViewById(ViewIds.overlay_view).getVisibility());
        assertFalse(service.isPlaying());
    }

    /** The playing book's notification opens NotificationPlayer with the book and its chapter. */
    @Test
    public void thePlayerNotificationOpensNotificationPlayer() throws Exception {
        playChapterTwo(openPlayer());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationPlayer screen = Robolectric.buildActivity(NotificationPlayer.class, open).setup().get();
        List<String> texts = StartSupport.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The River Lantern (audio)") && texts.contains("The Lantern"));
        assertEquals(0, shadowOf(manager).size());
    }

    /** A headset button's release (RemoteControlReceiver) pauses the book, the next one plays it. */
    @Test
    public void theMediaButtonPausesAndPlaysTheBook() throws Exception {
        playChapterTwo(openPlayer());
        List<Boolean> playing = new ArrayList<>();
        for (int press = 0; press < 2; press++) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
            }
            shadowOf(Looper.getMainLooper()).idle();
            playing.add(service.isPlaying());
        }
        assertEquals("[false, true]", playing.toString());
    }
}
