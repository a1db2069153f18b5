package com.ixvavel.gapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.library.model.Bookmark;
import app.library.model.Lane;
import app.storage.BookmarkStore;

import com.ixvavel.gapp.LaneSupport;

import core.lane.app.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;
import java.util.Map;

import melnevex.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The article reader as the lane opens it: a section of the launcher's lane, tapped in its list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ArticleReaderActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private ArticleReaderActivity openSection(int position) throws Exception {
        LaneSupport.useServer(application, "L100");
        Activity lane = StartSupport.startFromLauncher(application, LaneHomeActivity.class.getName());
        HListView list = lane.findViewById(R.id.laneList);
        LaneSupport.await(() -> list.getCount() > 2, 5000);
        list.performItemClick(list.getChildAt(position + 1), position + 1, 0);
        Intent article = shadowOf(lane).getNextStartedActivity();
        ArticleReaderActivity reader = Robolectric.buildActivity(ArticleReaderActivity.class, article).setup().get();
        LaneSupport.await(() -> false, 300);
        return reader;
    }

    private static List<Bookmark> bookmarks(ArticleReaderActivity reader) {
        Map<String, List<Bookmark>> map = BookmarkStore.loadBookmarkMap(reader.getBookmarkStoreKey());
        return map.get("L100");
    }

    @Test
    public void theBookmarkItemAddsABookmarkOfTheSectionAndASecondTapRemovesIt() throws Exception {
        ArticleReaderActivity reader = openSection(1);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_bookmark));
        List<Bookmark> marks = bookmarks(reader);
        assertEquals(1, marks.size());
        assertEquals("a2.html", marks.get(0).getSection());

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_bookmark));
        List<Bookmark> after = bookmarks(reader);
        assertTrue(after == null || after.isEmpty());
    }

    @Test
    public void aBookmarkPickedOnTheShelfTurnsTheReaderToItsSection() throws Exception {
        ArticleReaderActivity reader = openSection(2);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_bookmark));
        ((ViewPager) reader.findViewById(R.id.article_pager)).setCurrentItem(0);
        LaneSupport.await(() -> false, 300);

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bookmarks));
        Intent shelfIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(LaneShelfActivity.class.getName(), shelfIntent.getComponent().getClassName());
        LaneShelfActivity shelf = Robolectric.buildActivity(LaneShelfActivity.class, shelfIntent).setup().get();
        LaneSupport.await(() -> false, 1000);
        assertTrue(StartSupport.visibleTexts(shelf.getWindow().getDecorView()).toString(),
                StartSupport.visibleTexts(shelf.getWindow().getDecorView()).contains("A walk in the hills"));

        // the contents tab lists the lane's bookmarks
        android.widget.ListView contents = (android.widget.ListView) shelf.pagerAdapter.getItem(1).getView()
                .findViewById(R.id.list_view);
        contents.performItemClick(contents.getChildAt(0), 0, 0);
        assertTrue(shelf.isFinishing());
        Intent result = shadowOf(shelf).getResultIntent();
        shadowOf(reader).receiveResult(shelfIntent, Activity.RESULT_OK, result);
        LaneSupport.await(() -> false, 700);
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.article_pager)).getCurrentItem());
    }

    @Test
    public void leavingTheReaderKeepsTheReadingPositionForTheSync() throws Exception {
        ArticleReaderActivity reader = openSection(2);
        reader.goBack();
        assertTrue(reader.isFinishing());
        Lane stored = app.database.DatabaseManager.getInstance().getLaneByIsbn("L100");
        assertEquals(2, stored.currentPosition);
        assertFalse(app.database.DatabaseManager.getInstance().getAllCategories().isEmpty());
    }

    @Test
    public void theControlsShowTheReadingOptionsWhoseThemeReachesThePages() throws Exception {
        ArticleReaderActivity reader = openSection(0);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_show_controls));
        LaneSupport.await(() -> false, 300);
        assertEquals(android.view.View.VISIBLE, reader.findViewById(R.id.action_bar_overlay).getVisibility());

        android.widget.Button night = reader.findViewById(R.id.theme_night);
        night.performClick();
        assertEquals(2, application.getSharedPreferences("ixvavel", 0).getInt("reading_theme", 0));
        assertEquals("javascript:app.setTheme(2);",
                shadowOf((android.webkit.WebView) reader.findViewById(R.id.article_web_view)).getLastLoadedUrl());
        assertEquals(R.drawable.segment_right_selected, shadowOf(night.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aQuoteOfThePageOpensTheQuoteScreenWhichSharesIt() throws Exception {
        ArticleReaderActivity reader = openSection(0);
        // the page's script calls its "webApi" bridge when the reader presses a quote
        Object bridge = shadowOf((android.webkit.WebView) reader.findViewById(R.id.article_web_view)).getJavascriptInterface("webApi");
        java.lang.reflect.Method press = bridge.getClass().getMethod("onQuotePress", String.class);
        press.setAccessible(true);
        press.invoke(bridge, "Rain falls softly");
        Intent quote = shadowOf(reader).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), quote.getComponent().getClassName());
        QuoteActivity screen = Robolectric.buildActivity(QuoteActivity.class, quote).setup().get();
        assertEquals("Rain falls softly", ((TextView) screen.findViewById(R.id.quote_text)).getText().toString());
        assertEquals("Morning Lane", ((TextView) screen.findViewById(R.id.quote_author)).getText().toString());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("Rain falls softly", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aQuoteWithoutAnImageStillShowsItsTextAndAuthor() {
        Intent quote = new Intent(application, QuoteActivity.class)
                .putExtra("quote", "Rain falls softly").putExtra("author", "Morning Lane");
        QuoteActivity screen = Robolectric.buildActivity(QuoteActivity.class, quote).setup().get();
        assertEquals("Rain falls softly", ((TextView) screen.findViewById(R.id.quote_text)).getText().toString());
        assertEquals("Morning Lane", ((TextView) screen.findViewById(R.id.quote_author)).getText().toString());
    }

    @Test
    public void aFinishedOnlinePageLeavesNoPoolThreadBehind() throws Exception {
        ArticleReaderActivity reader = openSection(0);
        android.webkit.WebView web = reader.findViewById(R.id.article_web_view);
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        shadowOf(web).getWebViewClient().onPageFinished(web,
                StartSupport.server().serviceUrl("lane_content_service") + "L100/a1.html");
        java.util.List<Thread> started = new java.util.ArrayList<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // a pool thread may already have run its task and ended by the time the threads are listed
        started.removeIf(t -> !t.getName().matches("pool-\\d+-thread-\\d+"));
        for (Thread t : started) {
            t.join(5000);
            assertFalse(t.getName(), t.isAlive());
        }
    }

    @Test
    public void theShelfResumesAtThePageTheReaderTurnedTo() throws Exception {
        ArticleReaderActivity reader = openSection(0);
        ((ViewPager) reader.findViewById(R.id.article_pager)).setCurrentItem(2);
        LaneSupport.await(() -> false, 300);

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bookmarks));
        Intent shelfIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        LaneShelfActivity shelf = Robolectric.buildActivity(LaneShelfActivity.class, shelfIntent).setup().get();
        shelf.onOptionsItemSelected(new RoboMenuItem(R.id.action_resume));

        assertTrue(shelf.isFinishing());
        assertEquals("a3.html", ((Bookmark) shadowOf(shelf).getResultIntent().getSerializableExtra("bookmark")).getSection());
    }
}
