package melnevex.lib.v3.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.time.Duration;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.audio.download.OfflineAudioHelper;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.servicemanager.ApiUrls;
import melnevex.libv3.ui.base.dialog.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Audiobook playback (job 32): a library audiobook opens the player bound to MusicService, the
 * bookmark list opens from it, and the sleep timer counts down and stops the book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class PlaybackActivityTest {

    /** Signs the user in from the side menu's sign-in dialog, then leaves the main screen. */
    public static void signIn(int userId) throws Exception {
        melnevex.libv3.ui.UiSupport.startSignedIn(StartSupport.server().getData().users.get(userId)).finish();
    }

    /** Signs out as ResetDataDialog does (a guest session), so no later test starts signed in. */
    @After
    public void signOut() {
        UserSessionManager.getInstance().login(new UserInfo("Guest"), new AuthorizeInfo(), false);
    }

    private Application app;
    private MusicService service;

    /**
     * Opens a library audiobook as the shelf's tap does (OfflineAudioHelper.openAudioBook with the
     * item's URLs): the file and chapter lists come from the audio user service, then the player
     * starts and binds MusicService. The host is a plain activity.
     */
    private PlaybackActivity openPlayer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        StartSupport.server().getData().users.get(1).library.add("3001");
        signIn(1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // no FragmentTabs in this host: the sign-in's one stays SettingManager's listener
        melnevex.libv3.ui.base.setting.SettingManager.getInstance().setListener(null);
        // the book opens where it was left: no last-seen chapter of an earlier test
        for (melnevex.lib.v3.audio.model.ObAudioLastseen seen : melnevex.lib.v3.audio.model.ObAudioLastseen.findAll(app)) {
            seen.delete(app);
        }
        UserLibraryInfo info = new UserLibraryInfo();
        info.setItemType(UserLibraryInfo.TYPE_AUDIO);
        info.setIssueCode("3001");
        info.setMagazineName("The River Lantern (audio)");
        info.setDisplayTitleReader("The River Lantern (audio)");
        JsonErrorSpiceRequest spice = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        spice.start(host);
        OfflineAudioHelper.openAudioBook(host, ApiUrls.getCdnUrl(info.isBeBuffet()), ApiUrls.getServerUrl(info.isBeBuffet()), info, spice, new LoadingDialog(host));
        StartSupport.settle(host, 8000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PlaybackActivity.class.getName(), next.getComponent().getClassName());

        // PlaybackActivity binds MusicService with BIND_AUTO_CREATE: the bound service is the created one.
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
                new ComponentName(app, MusicService.class), service.onBind(new Intent(app, MusicService.class)));
        // the user has granted the storage permissions the player asks for
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(PlaybackActivity.class, next).setup().get();
    }

    @Test
    public void libraryAudiobookOpensThePlayerBoundToMusicService() throws Exception {
        PlaybackActivity player = openPlayer();
        List<String> texts = StartSupport.settle(player, 4000);

        assertSame(service, MusicService.getInstance());
        assertEquals(3, service.getTracks().size());
        assertTrue(texts.toString(), texts.contains("The River Lantern (audio)"));
        assertTrue(texts.toString(), texts.contains("Chapter 1"));
        assertTrue(texts.toString(), texts.contains("3"));
    }

    /** The player's next and previous buttons go from chapter to chapter, within the book. */
    @Test
    public void nextAndPreviousButtonsChangeTheChapter() throws Exception {
        PlaybackActivity player = openPlayer();
        StartSupport.settle(player, 3000);
        View next = player.findViewById(melnevex.lib.AppResources.ViewIds.next_button);
        View previous = player.findViewById(melnevex.lib.AppResources.ViewIds.previous_button);
        assertFalse(previous.isClickable());
        next.performClick();
        List<String> texts = StartSupport.settle(player, 4000);
        assertEquals(1, service.getChapterIndex());
        assertTrue(texts.toString(), texts.contains("Chapter 2"));
        assertTrue(previous.isClickable());
        previous.performClick();
        texts = StartSupport.settle(player, 4000);
        assertEquals(0, service.getChapterIndex());
        assertTrue(texts.toString(), texts.contains("Chapter 1"));
    }

    @Test
    public void bookmarkListOpensFromThePlayer() throws Exception {
        PlaybackActivity player = openPlayer();
        StartSupport.settle(player, 3000);
        player.findViewById(melnevex.lib.AppResources.ViewIds.bookmark_list_text).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), next.getComponent().getClassName());
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, next).setup().get();
        assertNotNull(bookmarks.findViewById(melnevex.lib.AppResources.ViewIds.bookmark_list));
        assertFalse(bookmarks.isFinishing());
    }

    @Test
    public void sleepTimerCountsDownInSecondsThenStopsTheBook() throws Exception {
        PlaybackActivity player = openPlayer();
        StartSupport.settle(player, 3000);
        // what the options' "sleep timer" entry (id 5) builds and shows
        new SleepTimerDialog(player, service, player).buildDialog();
        Dialog timer = ShadowDialog.getLatestDialog();
        ListView labels = timer.findViewById(melnevex.lib.AppResources.ViewIds.sleepTimerList);
        shadowOf(labels).populateItems();
        assertEquals("30 secs", labels.getItemAtPosition(1));
        shadowOf(labels).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TextView remaining = player.findViewById(melnevex.lib.AppResources.ViewIds.timer_text);
        assertTrue(remaining.getText().toString(), remaining.getText().toString().matches("00:(19|20)"));
        assertEquals("30 secs", SleepTimerDialog.selectedLabel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("Sleep Timer is finished", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.findViewById(melnevex.lib.AppResources.ViewIds.overlay_view).getVisibility());
        assertEquals("OFF", SleepTimerDialog.selectedLabel);
    }
}
