package com.ixvavel.gapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import app.database.DatabaseManager;
import app.library.model.Lane;
import app.model.action.SaveRecentPositionAction;
import app.storage.ConnectivityNotifier;
import app.storage.SyncHelper;

import com.ixvavel.gapp.LaneSupport;
import com.ixvavel.gapp.ui.ArticleReaderActivity;
import com.ixvavel.gapp.ui.LaneHomeActivity;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import melnevex.StartSupport;
import melnevex.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class LaneServicesTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private static SaveRecentPositionAction position(String isbn, String section, int element) {
        SaveRecentPositionAction action = new SaveRecentPositionAction();
        action.setIsbn(isbn);
        action.setSection(section);
        action.setPosition(element);
        return action;
    }

    private Intent nextStartedSync() {
        for (Intent i = shadowOf(application).getNextStartedService(); i != null; i = shadowOf(application).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(SyncService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The reader's start and a regained connection start SyncService, which sends what reading queued. */
    @Test
    public void theReaderStartsTheSyncAndARegainedConnectionSendsTheQueuedPosition() throws Exception {
        StubServer server = LaneSupport.useServer(application, "L100");
        LaneSupport.signIn(application, server, 1);
        Activity lane = StartSupport.startFromLauncher(application, LaneHomeActivity.class.getName());
        assertNotNull(nextStartedSync());
        HListView list = lane.findViewById(core.lane.app.R.id.laneList);
        LaneSupport.await(() -> list.getCount() > 2, 5000);
        list.performItemClick(list.getChildAt(2), 2, 0);
        ArticleReaderActivity reader = Robolectric.buildActivity(ArticleReaderActivity.class,
                shadowOf(lane).getNextStartedActivity()).setup().get();
        reader.goBack();
        assertEquals(1, DatabaseManager.getInstance().getAllCategories().size());

        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent sync = nextStartedSync();
        assertNotNull(sync);
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        assertTrue(LaneSupport.await(() -> DatabaseManager.getInstance().getAllCategories().isEmpty(), 5000));
    }

    /** SyncService.syncAll has no caller in the code; it is called as the reader's sync would. */
    @Test
    public void syncSendsTheQueuedActionsThenStoresTheLanesOfTheUsersHomeCollection() throws Exception {
        StubServer server = LaneSupport.useServer(application, "L100");
        LaneSupport.signIn(application, server, 1);
        SyncHelper.queueForSync(Arrays.asList(position("L100", "a2.html", 3)));
        AtomicBoolean done = new AtomicBoolean();

        SyncService.syncAll(() -> done.set(true));

        assertTrue(LaneSupport.await(done::get, 8000));
        DatabaseManager db = DatabaseManager.getInstance();
        assertTrue(db.getAllCategories().isEmpty());
        assertEquals("HOME_COLLECTION", db.getAllCollections().get(0).getName());
        List<String> isbns = new ArrayList<>();
        for (Lane lane : db.getAllLanes()) {
            isbns.add(lane.isbn);
        }
        assertEquals(new ArrayList<>(server.getData().lanes.keySet()), isbns);
        assertEquals(server.serviceUrl("lane_content_service") + "L200/", db.getLaneByIsbn("L200").url);
    }

    @Test
    public void aLaneAlreadyStoredKeepsItsReadingPositionThroughTheSync() throws Exception {
        StubServer server = LaneSupport.useServer(application, "L100");
        LaneSupport.signIn(application, server, 3);
        Lane stored = new Lane("L200", "old-url", "/lanes/L200");
        stored.currentPosition = 1;
        DatabaseManager.getInstance().saveLane(stored);
        AtomicBoolean done = new AtomicBoolean();

        SyncService.syncAll(() -> done.set(true));

        assertTrue(LaneSupport.await(done::get, 8000));
        Lane kept = DatabaseManager.getInstance().getLaneByIsbn("L200");
        assertEquals(1, kept.currentPosition);
        assertEquals("/lanes/L200", kept.path);
        assertNotNull(DatabaseManager.getInstance().getLaneByIsbn("L100"));
    }

    @Test
    public void actionsTheServiceRefusesStayQueuedAndNoLanesAreStored() throws Exception {
        LaneSupport.useServer(application, "L100");
        SyncHelper.queueForSync(Arrays.asList(position("L100", "a1.html", 0)));
        AtomicBoolean done = new AtomicBoolean();

        SyncService.syncAll(() -> done.set(true));

        assertFalse(LaneSupport.await(done::get, 1500));
        assertEquals(1, DatabaseManager.getInstance().getAllCategories().size());
        assertTrue(DatabaseManager.getInstance().getAllLanes().isEmpty());
    }

    /** PlaybackController (which the media key reaches) starts and binds PlayerService for a file. */
    @Test
    public void aPlayedFileRunsInThePlayerServiceAndTheMediaKeyPausesIt() throws Exception {
        java.lang.reflect.Field instance = PlaybackController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        File track = new File(application.getFilesDir(), "narration.mp3");
        Files.write(track.toPath(), new byte[] {1, 2, 3});

        PlaybackController controller = PlaybackController.getInstance(application);
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PlayerService.class), service.get().onBind(null));
        controller.play(track.getPath(), "Narration", "Morning Lane");
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        LaneSupport.await(() -> false, 100);
        assertTrue(controller.isPlaying());

        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        new PlayerButtonReceiver().onReceive(application, key);
        assertFalse(controller.isPlaying());
        new PlayerButtonReceiver().onReceive(application, key);
        assertTrue(controller.isPlaying());
    }

    @Test
    public void aLostConnectionIsPassedToTheListeners() {
        List<Boolean> heard = new ArrayList<>();
        ConnectivityNotifier.Listener listener = heard::add;
        ConnectivityNotifier.getInstance().addListener(listener);
        try {
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(false), heard);
        } finally {
            ConnectivityNotifier.getInstance().removeListener(listener);
        }
    }

    @Test
    public void aListenerThatStopsListeningOnTheReturnedConnectionLeavesTheOthersToHearIt() {
        List<Boolean> heard = new ArrayList<>();
        ConnectivityNotifier notifier = ConnectivityNotifier.getInstance();
        ConnectivityNotifier.Listener once = new ConnectivityNotifier.Listener() {
            @Override
            public void onConnectivityChanged(boolean value) {
                notifier.removeListener(this);
            }
        };
        ConnectivityNotifier.Listener listener = heard::add;
        notifier.addListener(once);
        notifier.addListener(listener);
        try {
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(true), heard);
        } finally {
            notifier.removeListener(once);
            notifier.removeListener(listener);
        }
    }
}
