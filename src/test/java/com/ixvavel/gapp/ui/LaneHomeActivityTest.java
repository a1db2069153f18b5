package com.ixvavel.gapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.database.ContentStore;
import app.library.model.ContentSection;
import app.library.model.Issue;

import com.sun.net.httpserver.HttpServer;

import core.lane.app.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaneHomeActivityTest {

    private static final String INDEX = "{\"meta\":{\"title\":\"Lane One\",\"subtitle\":\"Two sections\"},\"sections\":["
            + "{\"type\":\"public\",\"name\":\"a.html\",\"title\":\"First article\",\"layout\":\"article\"},"
            + "{\"type\":\"@\",\"name\":\"b.html\",\"title\":\"Second article\",\"layout\":\"article\"}]}";

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile boolean serveIndex = true;
    private volatile String secondType = "public";
    private volatile String permission = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String text = path.endsWith("/index.json") && serveIndex ? INDEX.replace("@", secondType)
                    : path.endsWith("/permission") ? "{\"permission\":\"" + permission + "\"}"
                    : path.endsWith(".html") ? "<p id=\"1\">Hello</p>" : null;
            byte[] body = text != null ? text.getBytes(StandardCharsets.UTF_8) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base.ApplicationHolder.initialize(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("ixvavel", 0).edit().putString("api_url", serverUrl() + "api/").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private LaneHomeActivity openLane(String isbn) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaneHomeActivity.class)
                .putExtra("url", laneUrl()).putExtra("isbn", isbn);
        LaneHomeActivity lane = Robolectric.buildActivity(LaneHomeActivity.class, intent).setup().get();
        TextView title = lane.findViewById(R.id.title_text);
        for (int i = 0; i < 100 && !requests.contains("/api/lanes/" + isbn + "/permission") && !":(".contentEquals(title.getText()); i++) {
            settle(50);
        }
        settle(300);
        return lane;
    }

    private String serverUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    private String laneUrl() {
        return serverUrl() + "lane1/";
    }

    private static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void launcherOpensTheLaneOfTheSettingsAndASectionOpensItsArticlePages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ixvavel", 0).edit().putString("lane_url", laneUrl()).putString("lane_id", "lane1").commit();

        LaneHomeActivity lane = Robolectric.buildActivity(LaneHomeActivity.class).setup().get();
        HListView list = lane.findViewById(R.id.laneList);
        for (int i = 0; i < 100 && list.getCount() < 3; i++) {
            settle(50);
        }
        assertEquals("Lane One", ((TextView) lane.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Two sections", ((TextView) lane.findViewById(R.id.status_text)).getText().toString());
        assertEquals("First article", ((ContentSection) list.getItemAtPosition(1)).title);
        assertEquals("Second article", ((ContentSection) list.getItemAtPosition(2)).title);
        assertTrue(new File(new ContentStore(app).getLaneDirectory("lane1"), "index.json").isFile());

        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent article = shadowOf(lane).getNextStartedActivity();
        assertEquals(ArticleReaderActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1, article.getIntExtra("position", -1));
        assertEquals("Second article", ((Issue) article.getSerializableExtra("laneIndex")).sections.get(1).title);

        ArticleReaderActivity reader = Robolectric.buildActivity(ArticleReaderActivity.class, article).setup().get();
        settle(500);
        ViewPager pager = reader.findViewById(R.id.article_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void aPrivateSectionOpensOnlyWithThePermissionTheServiceGrants() throws Exception {
        secondType = "private";
        LaneHomeActivity withoutPermission = openLane("lane3");
        HListView list = withoutPermission.findViewById(R.id.laneList);
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertNull(shadowOf(withoutPermission).getNextStartedActivity());

        permission = "purchased";
        LaneHomeActivity purchased = openLane("lane4");
        list = purchased.findViewById(R.id.laneList);
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(1, shadowOf(purchased).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void aLaneWhoseIndexFailsToLoadShowsTheFailureOnce() throws Exception {
        serveIndex = false;
        LaneHomeActivity lane = openLane("lane2");
        assertEquals(":(", ((TextView) lane.findViewById(R.id.title_text)).getText().toString());
        assertEquals(lane.getString(R.string.lane_load_failed), ((TextView) lane.findViewById(R.id.status_text)).getText().toString());
        assertEquals(1, requests.stream().filter(path -> path.endsWith("/index.json")).count());
    }
}
