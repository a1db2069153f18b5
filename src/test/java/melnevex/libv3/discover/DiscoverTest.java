package melnevex.libv3.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.MeClientCatalogAPIService;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The discover tabs of FragmentTabs, opened by their TabManager tags: the catalog of the
 * discover-magazine tab and the freemium list of the discover tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class DiscoverTest {

    public static void swipeRowsToTheirEnd(View view) {
        swipeRows(view, 1);
    }

    /** Swipes each horizontal row until its item at that share of the row (1: its last) is on screen. */
    static void swipeRows(View view, double share) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) ((RecyclerView) view).getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL) {
            ((RecyclerView) view).scrollToPosition((int) Math.round((((RecyclerView) view).getAdapter().getItemCount() - 1) * share));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                swipeRows(((ViewGroup) view).getChildAt(i), share);
            }
        }
    }

    @Test
    public void discoverTabShowsATabPerContentTypeWithTheServersItemsByCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startTabs(app);
        StartSupport.settle(tabs, 5000);

        Fragment tab = PartSupport.openTab(tabs, R.string.str_nav_discover_magazine_tag, "");
        List<String> texts = StartSupport.settle(tabs, 10000);

        assertTrue(tab instanceof DiscoverMainTabFragment);
        // the catalog's fixed host (CatalogApi) is answered by stubs/server: no failure toast
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.shownToastCount() == 0);
        assertTrue(texts.toString(), texts.containsAll(List.of(
                app.getString(R.string.magazine), app.getString(R.string.book), app.getString(R.string.audio))));
        DataSet.Item magazine = StartSupport.server().getData().items.get("M2001");
        assertTrue(texts.toString(), texts.contains(magazine.title));
        assertTrue(texts.toString(), texts.contains(magazine.category));

        androidx.viewpager.widget.ViewPager pager = tab.getView().findViewById(R.id.pager);
        pager.setCurrentItem(texts.indexOf(app.getString(R.string.book)) - texts.indexOf(app.getString(R.string.magazine)));
        texts = StartSupport.settle(tabs, 10000);
        DataSet.Item book = StartSupport.server().getData().items.get("B1002");
        assertTrue(texts.toString(), texts.contains(book.title));
    }

    @Test
    public void freemiumTabListsTheServersItemsInARowPerContentType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startTabs(app);
        StartSupport.settle(tabs, 5000);

        Fragment tab = melnevex.libv3.freemium.FreemiumTest.freemiumTab(tabs);
        List<String> texts = new ArrayList<>(StartSupport.settle(tabs, 2000));
        // each row shows what fits the screen's width; the user swipes it through to its end for the rest
        for (double share : new double[] {0.5, 1}) {
            swipeRows(tab.getView(), share);
            texts.addAll(StartSupport.settle(tabs, 2000));
        }

        assertTrue(tab instanceof FreemiumFragment);
        assertTrue(texts.toString(), texts.contains("Books"));
        for (DataSet.Item book : StartSupport.server().getData().itemsOfType(DataSet.BOOK)) {
            assertTrue(texts.toString(), texts.contains(book.title));
        }
    }

    /**
     * A catalog reload that can't reach the server fails, and the catalog saved by the last load
     * stays for the tab's offline fallback (CatalogFragment's onRequestFailure reads it).
     */
    @Test
    public void aCatalogReloadWithoutTheServerFailsAndKeepsTheSavedCatalog() throws Exception {
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(RuntimeEnvironment.getApplication());
        MeClientCatalogAPIService api = UserSessionManager.getInstance().getUserClient().getCatalogApi();
        String url = StartSupport.server().serviceUrl("catalog_service") + "catalog/TH/books";
        assertNotNull(SpiceTestSupport.load(spice, api.requestCatalog(url, false)).ok().getData());
        String saved = ShareAndFileUtils.getPreference(url + "-1", null);
        assertNotNull(saved);

        StartSupport.server().stop();
        assertNotNull(SpiceTestSupport.load(spice, api.requestCatalog(url, false)).error);
        assertEquals(saved, ShareAndFileUtils.getPreference(url + "-1", null));
    }

    /** A corporate member's courses tab lists the course service's courses (its own hosts) under their category. */
    @Test
    public void aCorporateMembersCoursesTabListsTheServersCourses() throws Exception {
        DataSet data = StartSupport.server().getData();
        melnevex.libv3.ui.base.FragmentTabs tabs = melnevex.libv3.ui.UiSupport.startSignedIn(data.users.get(3));
        Fragment tab = PartSupport.openTab(tabs, R.string.str_nav_discover_magazine_tag, "");
        StartSupport.settle(tabs, 10000);
        androidx.viewpager.widget.ViewPager pager = tab.getView().findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        List<String> texts = StartSupport.settle(tabs, 10000);
        assertTrue(texts.toString(), ShadowToast.shownToastCount() == 0);
        // the data set's two courses (SkillLaneService), in their one category's row
        assertTrue(texts.toString(), texts.containsAll(List.of("Courses", "Photography for Beginners", "Spreadsheets in a Day")));
        // asked for over https, as the https setting (on) says
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page instanceof SkillLaneCatalogFragment) {
                java.lang.reflect.Field url = SkillLaneCatalogFragment.class.getDeclaredField("skillLaneUrl");
                url.setAccessible(true);
                assertTrue(String.valueOf(url.get(page)), String.valueOf(url.get(page)).startsWith("https://"));
                return;
            }
        }
        throw new AssertionError("no courses page");
    }

    /** The courses tab's category row is asked for over https too, and the course service answers it there. */
    @Test
    public void theCoursesTabAsksForItsCategoriesOverHttps() throws Exception {
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(RuntimeEnvironment.getApplication());
        com.octo.android.robospice.request.SpiceRequest<melnevex.lib.ookbeeme.service.catalogapi.SkillLaneExploreCore> explore = UserSessionManager.getInstance().getUserClient()
                .getCatalogApi().requestSkillLaneExplore(melnevex.lib.data.type.ContentType.SKILLLANE.getIntValue());
        java.lang.reflect.Method url = melnevex.lib.ookbeeme.service.BaseRestSpiceRequest.class.getDeclaredMethod("getUrl");
        url.setAccessible(true);
        assertTrue(String.valueOf(url.invoke(explore)), String.valueOf(url.invoke(explore)).startsWith("https://"));
        assertNotNull(SpiceTestSupport.load(spice, explore).ok().getData());
    }

    @Test
    public void aCorporateMemberGetsTheDisneyTabWithTheServersDisneyBooks() throws Exception {
        DataSet data = StartSupport.server().getData();
        melnevex.libv3.ui.base.FragmentTabs tabs = melnevex.libv3.ui.UiSupport.startSignedIn(data.users.get(3));
        Fragment tab = PartSupport.openTab(tabs, R.string.str_nav_discover_magazine_tag, "");
        List<String> texts = StartSupport.settle(tabs, 10000);
        String disney = tabs.getString(R.string.disney);
        assertTrue(texts.toString(), texts.contains(disney));

        androidx.viewpager.widget.ViewPager pager = tab.getView().findViewById(R.id.pager);
        pager.setCurrentItem(texts.indexOf(disney) - texts.indexOf(tabs.getString(R.string.magazine)));
        texts = StartSupport.settle(tabs, 10000);
        for (DataSet.Item book : data.itemsOfType(DataSet.DISNEY)) {
            assertTrue(texts.toString(), texts.contains(book.title));
        }
    }
}
