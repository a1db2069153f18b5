package melnevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import melnevex.lib.debug.serviceurl.model.DebugServiceUrl;
import melnevex.lib.storage.AppPrefs;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.MelnevexApplication;
import melnevex.libv3.ui.base.Splashscreen;
import melnevex.server.FixedHosts;
import melnevex.server.PlayBilling;
import melnevex.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the start command and the start test share: stubs/server with the app's settings pointing
 * at it, the services the app binds (RoboSpice's request service, the Play billing stand-in), and
 * the start from the launcher intent through Splashscreen to the activity it opens.
 */
public final class StartSupport {

    private static StubServer server;
    public static final PlayBilling billing = new PlayBilling();

    private StartSupport() {
    }

    public static synchronized StubServer server() {
        try {
            if (server == null) {
                server = new StubServer().start();
            }
            // the JVM's settings are the process's: they follow the sandbox (its own server) whose test runs
            if (!String.valueOf(server.getProxyAddress().getPort()).equals(System.getProperty("socksProxyPort"))) {
                useFixedHosts(server);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * The hosts the code fixes (no setting of the app switches them) reach the server through the
     * JVM's own settings: its SOCKS proxy for every client, and its certificate trusted for https.
     */
    private static void useFixedHosts(StubServer server) throws Exception {
        System.setProperty("socksProxyHost", server.getProxyAddress().getHostString());
        System.setProperty("socksProxyPort", String.valueOf(server.getProxyAddress().getPort()));
        javax.net.ssl.SSLContext tls = FixedHosts.clientContext();
        javax.net.ssl.SSLContext.setDefault(tls);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Android's Apache client (the analytics SDK's) keeps the default factory it first saw,
        // maybe before this, in an earlier test of the same sandbox: it gets this one too
        java.lang.reflect.Field apache = org.apache.http.conn.ssl.SSLSocketFactory.class.getDeclaredField("socketfactory");
        apache.setAccessible(true);
        apache.set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), tls.getSocketFactory());
    }

    /** The Application of the start: the app's own, with its settings set to stubs/server first. */
    public static class StartApplication extends MelnevexApplication {
        @Override
        public void onCreate() {
            // each test starts on a server of its own: what an earlier test bought, redeemed or
            // deleted there is not this one's
            if (server != null) {
                server.stop();
                server = null;
            }
            useServer(this, server());
            newSession();
            newLibraryCache();
            newFollows();
            newCatalogs();
            newNotifier();
            newFreemiumClock();
            newTaskQueue();
            newViewer();
            deviceStorage();
            // the services are there before anything of the app binds them
            bindServices(this);
            super.onCreate();
        }
    }

    /**
     * The device's storage is the host's disk: Robolectric's StatFs reports no space at all unless
     * told, and the app checks the free space before each download.
     */
    static void deviceStorage() {
        File disk = new File(System.getProperty("java.io.tmpdir"));
        long block = 4096;
        ShadowStatFs.registerStats("/", (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / block),
                (int) Math.min(Integer.MAX_VALUE, disk.getFreeSpace() / block), (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / block));
    }

    /**
     * The free reading countdown (FreemiumManager) runs on in the process: a new process starts
     * without one, and so does each test.
     */
    static void newFreemiumClock() {
        try {
            melnevex.libv3.service.freemium.FreemiumManager.reset();
            java.lang.reflect.Field clock = melnevex.libv3.service.freemium.FreemiumManager.class.getDeclaredField("instance");
            clock.setAccessible(true);
            clock.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ViewerController is static: an earlier test's viewer of the same issue would be refreshed
     * instead of a reader started. A new process has no viewer yet; neither has each test.
     */
    public static void newViewer() {
        try {
            java.lang.reflect.Field current = melnevex.lib.ViewerController.class.getDeclaredField("currentViewer");
            current.setAccessible(true);
            current.set(melnevex.lib.ViewerController.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AsyncTask.execute queues on one serial executor of the process: a task an earlier test left
     * waiting (on a looper or a service that test no longer runs) would hold every later one
     * back. A new process starts with an empty queue; so does each test.
     */
    static void newTaskQueue() {
        try {
            java.lang.reflect.Constructor<?> serial = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredConstructor();
            serial.setAccessible(true);
            java.lang.reflect.Method setDefault = android.os.AsyncTask.class.getDeclaredMethod("setDefaultExecutor", java.util.concurrent.Executor.class);
            setDefault.setAccessible(true);
            setDefault.invoke(null, serial.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the session manager: the app goes on as a guest, as a new process starts. */
    public static void newSession() {
        try {
            java.lang.reflect.Field session = UserSessionManager.class.getDeclaredField("instance");
            session.setAccessible(true);
            session.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Empties the shelf's cache of library items (LibrarySync), which a process keeps from one
     * sign-in to the next: an earlier test's items there would hide this user's buffet items.
     */
    static void newLibraryCache() {
        try {
            java.lang.reflect.Field cache = melnevex.libv3.test.LibrarySync.class.getDeclaredField("libraryInfoCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the app's event notifier (AnalyticsNotifier): a new process starts without the screens
     * an earlier test left open, which would otherwise hear this test's sign-in.
     */
    static void newNotifier() {
        melnevex.lib.analytic.AnalyticsNotifier.getInstance().deleteObservers();
    }

    /**
     * Drops the catalogs a process keeps (CatalogStore's statics), which a new process starts
     * without: an earlier test's catalog names that test's server.
     */
    static void newCatalogs() {
        try {
            for (java.lang.reflect.Field field : melnevex.libv3.catalog.CatalogStore.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getName().equals("instance")) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == java.util.List.class ? new java.util.ArrayList<>()
                            : field.getType() == int.class ? melnevex.lib.ookbeeme.service.membership.MembershipInfo.MembershipKind.PERSONAL.getCode() : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the follows a process keeps (UserFollowManager), which a new process starts without. */
    static void newFollows() {
        try {
            java.lang.reflect.Field follows = melnevex.libv3.service.account.UserFollowManager.class.getDeclaredField("instance");
            follows.setAccessible(true);
            follows.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Points the app's settings at the server: a custom URL (mode 2) for every service of
     * ServiceUrlPrefs, the service URLs the Application reads, and the lane reader's settings.
     */
    public static void useServer(Application app, StubServer server) {
        LinkedHashMap<String, DebugServiceUrl> urls = new LinkedHashMap<>();
        for (String service : StubServer.SERVICES) {
            String key = "key_debug_url_" + service;
            DebugServiceUrl url = new DebugServiceUrl.Builder(service, key).build();
            url.setEnvironment(DebugServiceUrl.ENVIRONMENT_CUSTOM);
            url.setCustomUrl(server.serviceUrl(service));
            url.setHttps(false);
            urls.put(key, url);
        }
        AppPrefs.ServiceUrlPrefs.saveServiceUrlJson(app, new com.google.gson.Gson().toJson(urls));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MelnevexApplication.KEY_BOOK_SERVICE_URL, server.serviceUrl("bookservice_service"))
                .putString(MelnevexApplication.KEY_BOOK_SERVICE_DEV_URL, server.serviceUrl("bookservice_service"))
                .putString(MelnevexApplication.KEY_MELNEVEX_SERVICE_URL, server.serviceUrl("melnevex_service"))
                .putString(MelnevexApplication.KEY_PURCHASE_SERVICE_URL, server.serviceUrl("store_service"))
                .putString(MelnevexApplication.KEY_PURCHASE_SERVICE_DEV_URL, server.serviceUrl("store_service"))
                .commit();
        // the bundled lane reader's own settings: its account API and the first lane of the data set
        String lane = server.getData().lanes.keySet().iterator().next();
        app.getSharedPreferences("ixvavel", 0).edit()
                .putString("api_url", server.serviceUrl("lane_account_service"))
                .putString("lane_url", server.serviceUrl("lane_content_service") + lane + "/")
                .putString("lane_id", lane).commit();
    }

    /** Binds the services the app asks for: RoboSpice's request service and Play billing. */
    public static void bindServices(Application app) {
        JacksonSpringAndroidSpiceService spice = null;
        for (int attempt = 0; spice == null; attempt++) {
            try {
                spice = Robolectric.buildService(JacksonSpringAndroidSpiceService.class).create().get();
            } catch (NullPointerException stale) {
                // a request manager of an earlier test bound late, into this test's main looper,
                // before the service was there: its callback fails and is dropped
                if (attempt == 3) {
                    throw stale;
                }
            }
        }
        IBinder binder = spice.onBind(new Intent(app, JacksonSpringAndroidSpiceService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JacksonSpringAndroidSpiceService.class), binder);
        Intent billingIntent = new Intent(PlayBilling.BIND_ACTION);
        billingIntent.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billingIntent,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    /**
     * Starts the app from the launcher intent: Splashscreen, its delay, then the activity it
     * starts, which is returned running.
     */
    public static Activity startFromLauncher(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return startFromLauncher(app, launch != null && launch.getComponent() != null
                ? launch.getComponent().getClassName() : Splashscreen.class.getName());
    }

    /**
     * Starts one launcher entry of the manifest (the store's Splashscreen, or a bundled module's
     * own) from its MAIN/LAUNCHER intent, runs the main looper past its delay, and follows the
     * activity it starts, which is returned running.
     */
    public static Activity startFromLauncher(Application app, String launcherClass) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, launcherClass);
        Activity first = Robolectric.buildActivity(activityClass(launcherClass), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return first;
        }
        return Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup().get();
    }

    private static Class<? extends Activity> activityClass(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper while the background requests answer, until the visible texts have not
     * changed for a while or the time is up.
     */
    public static List<String> settle(Activity activity, long maxMillis) throws InterruptedException {
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        int stableSteps = 0;
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // counted in steps of the app's clock, not in real time, so a slow machine runs the same posts
        for (long step = 0; step < maxMillis / 100; step++) {
            Thread.sleep(100);
            // a bounded number of tasks a step
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            List<String> now = visibleTexts(activity.getWindow().getDecorView());
            if (!now.equals(texts)) {
                texts = now;
                stableSteps = 0;
            } else if (++stableSteps > 25) {
                break;
            }
        }
        return texts;
    }

    /** The texts of the shown TextViews (buttons, titles, tab labels), in tree order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
