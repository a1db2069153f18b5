package com.dorvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.StartSupport;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The analytics SDK as README's host-app example starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = S4MHostAppTest.HostApp.class)
public class S4MHostAppTest {

    /** README's host-app example, as written there. */
    public static class HostApp extends S4MApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            SessionTracker.getInstance(this).startSession("API_KEY",
                    com.dorvarix.network.Constants.Region.EU, true, true, null);
            startS4MService();
        }
    }

    /**
     * The service the host app starts sees the app in the foreground and tracks its install: the
     * event goes over https to the region's event host, which reaches stubs/server.
     */
    @Test
    public void theInstallEventReachesTheServer() throws Exception {
        DataSet data = StartSupport.server().getData();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(S4MService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(S4MService.class, started).create().startCommand(0, 1);
        List<Map<String, Object>> events = new ArrayList<>();
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(100);
            events = new ArrayList<>(data.analyticsEvents);
        }
        S4MService.getTimer().cancel();
        assertTrue(events.size() > 0);
        assertEquals("API_KEY", events.get(0).get("appId"));
        assertEquals("install", events.get(0).get("event"));
        assertEquals("Android", events.get(0).get("di"));
    }
}
