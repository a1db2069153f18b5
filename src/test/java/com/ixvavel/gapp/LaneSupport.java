package com.ixvavel.gapp;

import android.app.Application;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import melnevex.StartSupport;
import melnevex.server.StubServer;

/**
 * What the lane reader's tests share: its "ixvavel" settings pointed at stubs/server (the account
 * API of ApiClient and the lane of the launcher), fresh process-wide singletons, and the main
 * looper run until a condition holds.
 */
public final class LaneSupport {

    private LaneSupport() {
    }

    /** Points the lane reader at stubs/server and opens the given lane from the launcher. */
    public static StubServer useServer(Application application, String laneId) throws Exception {
        for (Class<?> c : new Class<?>[] {app.database.DatabaseManager.class, app.network.RequestManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) instanceof app.database.DatabaseManager) {
                ((app.database.DatabaseManager) f.get(null)).releaseHelper();
            }
            f.set(null, null);
        }
        base.ApplicationHolder.initialize(application);
        app.network.RequestManager.getInstance().setContext(application);
        StubServer server = StartSupport.server();
        application.getSharedPreferences("ixvavel", 0).edit()
                .putString("api_url", server.serviceUrl("lane_account_service"))
                .putString("lane_url", server.serviceUrl("lane_content_service") + laneId + "/")
                .putString("lane_id", laneId).commit();
        return server;
    }

    /** Signs the data set's user in as the reader's sign-in would, keeping the token in the settings. */
    public static void signIn(Application application, StubServer server, int userId) {
        String token = server.getData().openSession(server.getData().users.get(userId)).accessToken;
        application.getSharedPreferences("ixvavel", 0).edit().putString("access_token", token).commit();
    }

    /**
     * Runs the main looper until the condition holds or the time is up; the looper's clock moves
     * as much as the real one, however slow the machine, so posts delayed within the time run.
     */
    public static boolean await(BooleanSupplier done, long maxMillis) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + maxMillis;
        while (!done.getAsBoolean() && last < end) {
            Thread.sleep(30);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
