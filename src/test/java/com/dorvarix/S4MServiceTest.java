package com.dorvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvarix.model.Request;
import com.dorvarix.model.RequestQueue;
import com.dorvarix.network.Constants;
import com.dorvarix.util.FileCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class S4MServiceTest {

    @After
    public void stopPolling() throws Exception {
        S4MService.getTimer().cancel();
        // the tracker is process-wide; the next test's app gets its own
        java.lang.reflect.Field tracker = SessionTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
    }

    /** The device is offline, so the tracked event stays in the request queue instead of going to the S4M hosts. */
    @Test
    public void aStartedSessionStartsTheServiceWhichQueuesTheInstallEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SessionTracker.getInstance(app).startSession("app-key", Constants.Region.EU, false, false, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(S4MService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(S4MService.class, started).create().startCommand(0, 1);
        RequestQueue queue = null;
        for (int i = 0; i < 100 && queue == null; i++) {
            Thread.sleep(50);
            queue = FileCache.loadState(app);
        }
        assertNotNull(queue);
        Request install = queue.getRequests().get(0);
        assertEquals(Constants.EventType.install, install.getOrigin());
        assertEquals(app.getSharedPreferences("S4M_Shared_Prefs", 0).getString("crm_app_id", null), install.getHeaders().get("u"));
    }

    /** As README's host app does: its Application extends S4MApplication and calls startS4MService. */
    @Test
    @org.robolectric.annotation.Config(application = S4MApplication.class)
    public void theHostAppsServicePollStampsTheSessionWhileTheAppIsInFront() throws Exception {
        S4MApplication app = (S4MApplication) RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningAppProcessInfo front = new android.app.ActivityManager.RunningAppProcessInfo();
        front.processName = app.getPackageName();
        front.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(front));
        com.dorvarix.service.UserPreferences prefs = new com.dorvarix.service.UserPreferences(app);
        assertEquals(-1, prefs.getSessionTimeStamp());

        app.startS4MService();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(S4MService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(S4MService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 60 && prefs.getSessionTimeStamp() == -1; i++) {
            Thread.sleep(50);
        }
        assertTrue(prefs.getSessionTimeStamp() > 0);
    }

    /** The host app's stopS4MService ends the poll: the session is stamped no more. */
    @Test
    @org.robolectric.annotation.Config(application = S4MApplication.class)
    public void stoppingTheHostAppsServiceEndsItsPoll() throws Exception {
        S4MApplication app = (S4MApplication) RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningAppProcessInfo front = new android.app.ActivityManager.RunningAppProcessInfo();
        front.processName = app.getPackageName();
        front.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(front));
        com.dorvarix.service.UserPreferences prefs = new com.dorvarix.service.UserPreferences(app);
        app.startS4MService();
        Robolectric.buildService(S4MService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 60 && prefs.getSessionTimeStamp() == -1; i++) {
            Thread.sleep(50);
        }

        app.stopS4MService();
        Thread.sleep(300);
        long stamped = prefs.getSessionTimeStamp();
        assertTrue(stamped > 0);
        Thread.sleep(2500);
        assertEquals(stamped, prefs.getSessionTimeStamp());
    }
}
