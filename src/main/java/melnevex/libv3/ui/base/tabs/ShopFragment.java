/*
 * Builds the shop screen: a featured page always at position 0, then top charts, new releases and
 * a category page, each added only when its boolean resource flag is set, shown in a ViewPager
 * under a styled tab strip. onCreateView builds all of this once and caches rootView, and the
 * callbacks given to the constructor go to the featured page. Each page change sends a screen hit
 * with shop-tab dimensions, refreshes the category page when that tab is chosen, and notifies
 * FragmentTabs. onResume also refreshes the category page whenever it exists.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.category.widget.CategoryWidgetFragment;
import melnevex.libv3.topchart.TopchartFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.disney.DisneyFeaturedFragment;
import melnevex.libv3.utilities.ResourceUtils;

public class ShopFragment extends BaseAnalyticsFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter2 adapter;
    private View rootView;
    private DisneyFeaturedFragment featuredFragment;
    /**
     * Null when the category flag is off; onResume checks for that, while refreshTab reaches it
     * only after the categories title matched.
     */
    private CategoryWidgetFragment categoriesFragment;
    /**
     * Both use the same content type and differ only in setMenuType: 0 for top charts, 1 for new
     * releases.
     */
    private TopchartFragment topChartsFragment, newReleaseFragment;
    int tabCount;
    /**
     * Null when the no-argument constructor is used; it goes to the featured page unchanged.
     */
    private TabCallbacks callbacks;

    /**
     * Of the titles compared here, only the categories title leads to a call, which has that page
     * reload through onContentUpdated.
     */
    private void refreshTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_categories))) {
            categoriesFragment.onContentUpdated();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_my_update))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_featured))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_top_charts))) {
        }
    }

    /**
     * Maps the page title to a screen label: featured, top-charts, new-release or categories; the
     * my-update title and unmatched titles send no hit.
     */
    private void trackTabSelected(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_featured))) {
            trackScreen("featured");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_top_charts))) {
            trackScreen("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_new_release))) {
            trackScreen("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_my_update))) {

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_categories))) {
            trackScreen("categories");
        }
    }

    /**
     * Sends one screen view under the "shop" screen name, carrying the shop tab title in dimension
     * 14, the given label in 15, a fixed "book" in 6 and an empty string in 10.
     */
    private void trackScreen(String screen) {
        Tracker mTracker;
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.title_tab_shop))
                .setCustomDimension(15, screen)
                .setCustomDimension(6, "book")
                .setCustomDimension(10, ""
                )
                .build());

    }

    /**
     * Lets the host supply callbacks for the featured page; when the framework re-creates the
     * fragment it uses the no-argument constructor, and callbacks is then null.
     */
    public ShopFragment(TabCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public ShopFragment() {
    }

    /**
     * Walks positions up to tabCount and sets each title match as current, so the last duplicate
     * wins; an unknown id changes nothing.
     */
    public void selectTab(String id) {
        for (int x = 0; x < tabCount; x++) {
            if (viewPager.getAdapter().getPageTitle(x).equals(id)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(x);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once; later calls return the cached view with its adapter and listener already in
        // place.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.TAB_PAGER, container, false);
            final ArrayList<String> titles = new ArrayList<>();
            ArrayList<Fragment> fragments = new ArrayList<>();
            // Titles and descriptions come from ResourceUtils' resources for the activity, while
            // the flags below are read through AppConfig's context.
            Resources res = ResourceUtils.getResources(getActivity());
            // Grows in step with titles and fragments; index i of all three describes tab i.
            ArrayList<String> descriptions = new ArrayList<>();

            // Featured is added before any flag check, so it is always tab 0 and any flagged tabs
            // follow in block order.
            featuredFragment = new DisneyFeaturedFragment(callbacks);
            // page 0: onPageSelected does not fire for the initial page
            featuredFragment.loadIfNeeded();
            fragments.add(featuredFragment);
            titles.add(res.getString(ResourceIds.StringIds.title_featured));
            descriptions.add(res.getString(ResourceIds.StringIds.description_featured));
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.has_disney_topics)) {

                // With both chart flags on, top charts sits at position 1 and new releases at 2.
                topChartsFragment = TopchartFragment.newInstance(ContentType.DISNEYBOOK);
                topChartsFragment.setMenuType(0);
                fragments.add(topChartsFragment);
                titles.add(res.getString(ResourceIds.StringIds.title_top_charts));
                descriptions.add(res.getString(ResourceIds.StringIds.description_top_charts));

            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.has_disney_newrelease)) {
                newReleaseFragment = TopchartFragment.newInstance(ContentType.DISNEYBOOK);
                newReleaseFragment.setMenuType(1);
                fragments.add(newReleaseFragment);
                titles.add(res.getString(ResourceIds.StringIds.title_new_release));
                descriptions.add(res.getString(ResourceIds.StringIds.description_new_release));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.has_disney_categories)) {
                categoriesFragment = CategoryWidgetFragment.newInstance(ContentType.DISNEYBOOK);
                fragments.add(categoriesFragment);
                titles.add(res.getString(ResourceIds.StringIds.title_categories));
                descriptions.add(res.getString(ResourceIds.StringIds.description_categories));

            }
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.TabBarIds.SHOP_TOP);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.TabBarIds.SHOP_BOTTOM);
            adapter = new TabPagerAdapter2(getChildFragmentManager(), fragments, titles, getActivity());
            viewPager.setAdapter(adapter);
            // Keeps every page alive off screen: with four tabs the limit is 4, so swiping never
            // destroys a page and each builds its content once.
            viewPager.setOffscreenPageLimit(titles.size());
            // Set here so selectTab scans exactly the tabs that were added.
            tabCount = titles.size();
            int at_tab_indicator_card = getActivity().getResources().getColor(ResourceIds.ColorIds.TAB_INDICATOR);
            int bt_sky_blue = getActivity().getResources().getColor(ResourceIds.ColorIds.TAB_DIVIDER);
            tabStrip.setIndicatorColor(at_tab_indicator_card);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.INDICATOR_SIZE));

            tabStrip.setDividerColor(bt_sky_blue);
            // Style 0 is Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);

            tabStrip.setViewPager(viewPager);
            // Set after binding; the strip passes the pager's page events on to this listener.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Tracking runs first, then the categories refresh, and FragmentTabs is told
                    // last.
                    trackTabSelected(position);
                    refreshTab(position);
                    FragmentTabs.getInstance().onTabPageChanged();
                }
            });
            // Gets the pager, the descriptions and the strip together; the descriptions list
            // matches the tabs one to one by index.
            ShareAndFileUtils.setTabDescriptions(viewPager, descriptions, tabStrip);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the category page each time the shop resumes; the null check covers the
        // category flag being off.
        if (categoriesFragment != null)
            categoriesFragment.onContentUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the categories screen, no screen view is sent on start; hits are sent only when
        // pages are selected.
        FragmentTabs.setDebugEnabled(true);
    }


    @Override
    public void onStop() {

        // Debug mode is switched off before the superclass stop runs, so it stays on only while
        // this fragment is started.
        FragmentTabs.setDebugEnabled(false);
        // Frees the images the image loader holds in memory each time the shop stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected String getScreenName() {
        // Set as the tracker's screen name on every trackScreen hit, whichever tab sent it.
        return "shop";
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
