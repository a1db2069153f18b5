package com.dorvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    public void stopPolling() {
        S4MService.getTimer().cancel();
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
}
