package com.ixvavel.gapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.database.ContentStore;
import app.library.model.Bookmark;
import app.library.model.ContentSection;
import app.library.model.Issue;
import app.library.model.Lane;
import app.lane.LaneDownloadManager;
import app.storage.DeviceCrypto;

import com.ixvavel.gapp.LaneSupport;

import core.lane.app.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.nio.file.Files;

import melnevex.StartSupport;
import melnevex.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class LaneHomeActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private LaneHomeActivity openFromLauncher(String laneId) throws Exception {
        LaneSupport.useServer(application, laneId);
        Activity activity = StartSupport.startFromLauncher(application, LaneHomeActivity.class.getName());
        LaneHomeActivity lane = (LaneHomeActivity) activity;
        TextView title = lane.findViewById(R.id.title_text);
        HListView list = lane.findViewById(R.id.laneList);
        LaneSupport.await(() -> list.getCount() > 2 || ":(".contentEquals(title.getText()), 5000);
        LaneSupport.await(() -> false, 300);
        return lane;
    }

    /** Taps an entry of the toolbar's overflow menu. */
    private static void menu(LaneHomeActivity lane, int id) {
        Toolbar toolbar = lane.findViewById(R.id.toolbar);
        toolbar.showOverflowMenu();
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void launcherOpensTheLaneOfTheSettingsAndASectionOpensItsArticlePages() throws Exception {
        LaneHomeActivity lane = openFromLauncher("L100");
        StubServer server = StartSupport.server();
        HListView list = lane.findViewById(R.id.laneList);
        assertEquals(server.getData().lanes.get("L100").sections.size() + 2, list.getCount()); // with the spacers at both ends
        assertEquals("Morning Lane", ((TextView) lane.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Three short reads", ((TextView) lane.findViewById(R.id.status_text)).getText().toString());
        assertEquals("The night market", ((ContentSection) list.getItemAtPosition(2)).title);
        assertTrue(new File(new ContentStore(application).getLaneDirectory("L100"), "index.json").isFile());
        // the stylesheet the lane's contents page (archive.html) names is kept with the lane
        assertTrue(LaneSupport.await(() -> new File(new ContentStore(application).getLaneDirectory("L100"), "Styles/lane.css").isFile(), 3000));
        // the sections are drawn below the lane's header, not squeezed out by it
        View row = list.getChildAt(1);
        assertTrue(row.getWidth() > 0 && row.getHeight() > 0 && list.getHeight() > 0);
        assertTrue(lane.findViewById(R.id.section_title).getHeight() > 0);

        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent article = shadowOf(lane).getNextStartedActivity();
        assertEquals(ArticleReaderActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1, article.getIntExtra("position", -1));

        ArticleReaderActivity reader = Robolectric.buildActivity(ArticleReaderActivity.class, article).setup().get();
        LaneSupport.await(() -> false, 500);
        ViewPager pager = reader.findViewById(R.id.article_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aPrivateSectionOpensOnlyOnceTheSignedInUserOwnsTheLane() throws Exception {
        LaneHomeActivity withoutPermission = openFromLauncher("L200");
        HListView list = withoutPermission.findViewById(R.id.laneList);
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertNull(shadowOf(withoutPermission).getNextStartedActivity());

        StubServer server = StartSupport.server();
        LaneSupport.signIn(application, server, 1);
        server.getData().users.get(1).library.add("L200");
        try {
            LaneHomeActivity owned = openFromLauncher("L200");
            list = owned.findViewById(R.id.laneList);
            list.performItemClick(list.getChildAt(2), 2, 0);
            assertEquals(1, shadowOf(owned).getNextStartedActivity().getIntExtra("position", -1));
        } finally {
            server.getData().users.get(1).library.remove("L200");
        }
    }

    @Test
    public void aLaneTheServiceDoesNotKnowShowsTheFailure() throws Exception {
        LaneHomeActivity lane = openFromLauncher("L999");
        assertEquals(":(", ((TextView) lane.findViewById(R.id.title_text)).getText().toString());
        assertEquals(lane.getString(R.string.lane_load_failed), ((TextView) lane.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void downloadSavesEverySectionAndALaterSyncFetchesOnlyTheMissingOne() throws Exception {
        LaneHomeActivity lane = openFromLauncher("L100");
        String dir = new ContentStore(application).getLaneDirectory("L100");
        // the pages are kept encrypted under a hashed name
        File[] pages = new File[3];
        for (int i = 0; i < 3; i++) {
            pages[i] = new File(DeviceCrypto.encodeFileName(dir + "/a" + (i + 1) + ".html"));
        }

        lane.findViewById(R.id.downloadButton).performClick();
        assertTrue(LaneSupport.await(() -> pages[0].isFile() && pages[1].isFile() && pages[2].isFile(), 5000));
        assertTrue(LaneSupport.await(() -> LaneDownloadManager.getInstance().getLane("L100") == null, 3000));

        Files.write(pages[0].toPath(), "kept".getBytes());
        Files.write(pages[2].toPath(), "kept".getBytes());
        pages[1].delete();
        lane.findViewById(R.id.downloadButton).performClick();
        assertTrue(LaneSupport.await(() -> pages[1].isFile(), 5000));
        assertEquals("kept", new String(Files.readAllBytes(pages[0].toPath())));
        assertEquals("kept", new String(Files.readAllBytes(pages[2].toPath())));
    }

    @Test
    public void recentlyReadOpensTheShelfOfTheLane() throws Exception {
        LaneHomeActivity lane = openFromLauncher("L100");
        menu(lane, R.id.lane_recently_read);
        Intent shelf = shadowOf(lane).getNextStartedActivity();
        assertEquals(LaneShelfActivity.class.getName(), shelf.getComponent().getClassName());
        assertEquals("L100", ((Lane) shelf.getSerializableExtra("LaneInfo")).isbn);
        assertFalse(((Issue) shelf.getSerializableExtra("LaneIndex")).sections.isEmpty());
    }

    @Test
    public void theShelfStillListsTheSectionsAfterTurningAndATapOpensOne() throws Exception {
        LaneHomeActivity lane = openFromLauncher("L100");
        menu(lane, R.id.lane_recently_read);
        ActivityController<LaneShelfActivity> shelf = Robolectric.buildActivity(LaneShelfActivity.class, shadowOf(lane).getNextStartedActivity()).setup();
        shelf.recreate();
        LaneSupport.await(() -> false, 300);
        assertTrue(StartSupport.visibleTexts(shelf.get().getWindow().getDecorView()).contains("The night market"));

        ListView sections = shelf.get().findViewById(R.id.list_view);
        sections.performItemClick(sections.getChildAt(1), 1, 0);
        assertTrue(shelf.get().isFinishing());
        assertEquals("a2.html", ((Bookmark) shadowOf(shelf.get()).getResultIntent().getSerializableExtra("bookmark")).getSection());
    }

    /** Types a query in the toolbar's search field, opened from its icon, and submits it as the keyboard does. */
    private static void search(LaneHomeActivity lane, String query) {
        SearchView search = lane.findViewById(R.id.toolbar).findViewById(R.id.lane_search);
        EditText field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        if (!field.isShown()) {
            search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        }
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aSearchInTheToolbarKeepsTheMatchingSectionsAndItsResultOpensAtItsPlaceInTheLane() throws Exception {
        LaneHomeActivity lane = openFromLauncher("L100");
        HListView list = lane.findViewById(R.id.laneList);
        search(lane, "  NIGHT ");
        LaneSupport.await(() -> list.getCount() == 3, 1000);
        assertEquals("The night market", ((ContentSection) list.getItemAtPosition(1)).title);

        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(1, shadowOf(lane).getNextStartedActivity().getIntExtra("position", -1));

        // another word with as many matches replaces the result
        search(lane, "hills");
        LaneSupport.await(() -> false, 300);
        assertEquals(3, list.getCount());
        assertEquals("A walk in the hills", ((ContentSection) list.getItemAtPosition(1)).title);

        // a word no section has leaves only the spacers
        search(lane, "zebra");
        LaneSupport.await(() -> list.getCount() == 2, 1000);
        assertEquals(2, list.getCount());
    }

    @Test
    public void detailsInTheToolbarsMenuShowTheLanesDescription() throws Exception {
        LaneHomeActivity lane = openFromLauncher("L200");
        assertTrue(LaneSupport.await(() -> app.database.DatabaseManager.getInstance().getLaneByIsbn("L200") != null, 3000));
        menu(lane, R.id.lane_details);

        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Weekend Lane", shadowOf(details).getTitle().toString());
        assertEquals(StartSupport.server().getData().lanes.get("L200").description, shadowOf(details).getMessage().toString());
    }

    @Test
    public void deletingTheLaneRemovesItsFilesAndRecordAndClosesIt() throws Exception {
        LaneHomeActivity lane = openFromLauncher("L100");
        File dir = new File(new ContentStore(application).getLaneDirectory("L100"));
        assertTrue(new File(dir, "index.json").isFile());
        assertTrue(LaneSupport.await(() -> app.database.DatabaseManager.getInstance().getLaneByIsbn("L100") != null, 3000));

        menu(lane, R.id.lane_delete);

        assertFalse(new File(dir, "index.json").exists());
        assertNull(app.database.DatabaseManager.getInstance().getLaneByIsbn("L100"));
        assertTrue(lane.isFinishing());
    }

    private File[] downloadL200() throws Exception {
        LaneHomeActivity lane = openFromLauncher("L200");
        LaneSupport.await(() -> app.database.DatabaseManager.getInstance().getLaneByIsbn("L200") != null, 3000);
        String dir = new ContentStore(application).getLaneDirectory("L200");
        File[] pages = {new File(DeviceCrypto.encodeFileName(dir + "/b1.html")), new File(DeviceCrypto.encodeFileName(dir + "/b2.html"))};
        lane.findViewById(R.id.downloadButton).performClick();
        assertTrue(LaneSupport.await(() -> LaneDownloadManager.getInstance().getLane("L200") == null, 5000));
        return pages;
    }

    @Test
    public void theDownloadFetchesAPrivateSectionOnlyForTheLanesOwner() throws Exception {
        File[] withoutPermission = downloadL200();
        assertTrue(withoutPermission[0].isFile());
        assertFalse(withoutPermission[1].exists());

        StubServer server = StartSupport.server();
        LaneSupport.signIn(application, server, 1);
        server.getData().users.get(1).library.add("L200");
        try {
            File[] owned = downloadL200();
            assertTrue(owned[0].isFile());
            assertTrue(owned[1].isFile());
        } finally {
            server.getData().users.get(1).library.remove("L200");
        }
    }
}
