/*
 * Hosts the book shop screen: a pager with a featured page, plus top charts, new release,
 * following and category pages that are each switched on by a boolean resource, under a styled tab
 * strip. The featured page starts loading its books as soon as it is created, and the view is
 * built once and reused. On each page change the listener reports the new tab to analytics and
 * refreshes the page being entered: categories update their content and the following list clears
 * its data. The same two refreshes run on every resume, while stopping only disables the tab debug
 * flag and clears the image memory cache.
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
import melnevex.libv3.widget.follow.FollowWidgetFragment;
import melnevex.libv3.category.widget.CategoryWidgetFragment;
import melnevex.libv3.topchart.TopchartFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.book.FeatureBookFragment;
import melnevex.libv3.utilities.ResourceUtils;

public class BookShopFragment extends BaseAnalyticsFragment {
    private View rootView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter2 pagerAdapter;
    /**
     * Passed to the featured and following pages when they are created; it stays null if the
     * no-argument constructor was used.
     */
    private TabCallbacks host;
    /**
     * Each page fragment stays null when its tab is disabled. refreshTab calls one only after
     * matching its title, and each title is added only together with its fragment.
     */
    private TopchartFragment topChartsFragment;
    private TopchartFragment newReleaseFragment;
    private FeatureBookFragment bookFeaturedFragment;
    private CategoryWidgetFragment categoryFragment;
    private FollowWidgetFragment followingFragment;

    public BookShopFragment(TabCallbacks host) {
        this.host = host;
    }



    /**
     * Receives the newly selected page, not the one being left. Entering categories updates its
     * content and entering following clears its data; the featured and top charts branches do
     * nothing.
     */
    private void refreshTab(int curTab) {
        if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {
            categoryFragment.onContentUpdated();
        } else if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_following))) {
            followingFragment.onClearData();
        } else if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {

        } else if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
        }

    }

    /**
     * Maps the selected page's title to a fixed analytics label; a title that matches no branch
     * sends nothing.
     */
    private void trackTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {
            sendTabEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
            sendTabEvent("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_new_release))) {
            sendTabEvent("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_following))) {
            sendTabEvent("following-list");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {
            sendTabEvent("categories");

        }
    }

    /**
     * Sends one screen-view hit with the book shop name from resources, the tab label in custom
     * dimension 15, "book" in dimension 6 and an empty dimension 10. The cast requires the
     * activity's application to be an AnalyticsApplication.
     */
    private void sendTabEvent(String tabName) {
        AnalyticsApplication analyticsApplication = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = analyticsApplication.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.analytics_shop_book))
                .setCustomDimension(15, tabName)
                .setCustomDimension(6, "book")
                .setCustomDimension(10, "")
                .build());
    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * Selects the page whose title equals tabName. Before onCreateView tabCount is 0 and nothing
     * happens; an unknown name changes nothing.
     */
    public void selectTab(String tabName) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabName)) {
                if (viewPager != null)
                    viewPager.setCurrentItem(i);
            }
        }
    }

    int tabCount;

    public BookShopFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // The three lists are index-aligned, with entry i of each describing page i, so a tab
            // must be added to all three together. The page order is featured, top charts, new
            // release, following, categories.
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tab_pager, container, false);
            ArrayList<String> stringList = new ArrayList<>();
            ArrayList<Fragment> fragmentList = new ArrayList<>();
            Resources resources = ResourceUtils.getResources(getActivity());
            ArrayList<String> tabDescriptions = new ArrayList<>();
            bookFeaturedFragment = new FeatureBookFragment(host);
            // page 0: onPageSelected does not fire for the initial page
            bookFeaturedFragment.loadFeatureBooks();
            fragmentList.add(bookFeaturedFragment);
            stringList.add(resources.getString(ResourceIds.StringIds.tab_featured));
            tabDescriptions.add(resources.getString(ResourceIds.StringIds.tab_featured_description));
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_top_charts)) {
                // Top charts and new release are both TopchartFragment for books, told apart only
                // by menu type 0 and 1.
                topChartsFragment = TopchartFragment.newInstance(ContentType.BOOK);
                topChartsFragment.setMenuType(0);

                fragmentList.add(topChartsFragment);
                stringList.add(resources.getString(ResourceIds.StringIds.tab_top_charts));
                tabDescriptions.add(resources.getString(ResourceIds.StringIds.tab_top_charts_description));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_new_release)) {
                newReleaseFragment = TopchartFragment.newInstance(ContentType.BOOK);
                newReleaseFragment.setMenuType(1);

                fragmentList.add(newReleaseFragment);
                stringList.add(resources.getString(ResourceIds.StringIds.tab_new_release));
                tabDescriptions.add(resources.getString(ResourceIds.StringIds.tab_new_release_description));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_following)) {
                // The following page gets the book content type as its int value, plus the
                // callbacks.
                followingFragment = new FollowWidgetFragment(ContentType.BOOK.getIntValue(), host);
                fragmentList.add(followingFragment);
                stringList.add(resources.getString(ResourceIds.StringIds.tab_following));
                tabDescriptions.add(resources.getString(ResourceIds.StringIds.tab_following_description));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_categories)) {
                categoryFragment = CategoryWidgetFragment.newInstance(ContentType.BOOK);
                fragmentList.add(categoryFragment);
                stringList.add(resources.getString(ResourceIds.StringIds.tab_categories));
                tabDescriptions.add(resources.getString(ResourceIds.StringIds.tab_categories_description));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.view_pager);

            pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), fragmentList, stringList, getActivity());
            viewPager.setAdapter(pagerAdapter);

            // The offscreen limit equals the page count, so every page is kept alive; with every
            // flag on that is 5 pages.
            viewPager.setOffscreenPageLimit(stringList.size());
            tabCount = stringList.size();
            final Resources res = getActivity().getResources();
            int indicatorColor = res.getColor(ResourceIds.ColorIds.tab_indicator);
            int dividerColor = res.getColor(ResourceIds.ColorIds.tab_divider);
            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_indicator_height));
            tabStrip.setDividerColor(dividerColor);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "Roboto-Regular" + ".ttf"), Typeface.NORMAL);
            tabStrip.setViewPager(viewPager);
            // Registered on the strip, which forwards the pager's page changes to it once
            // setViewPager has been called.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    trackTab(position);
                    // Passes the new position, so the refresh applies to the page being entered.
                    // Example: swiping to following calls onClearData on it before FragmentTabs is
                    // notified.
                    refreshTab(position);
                     FragmentTabs.getInstance().onTabPageChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The descriptions are passed in the same order as the pages.
            ShareAndFileUtils.setTabDescriptions(viewPager,tabDescriptions,tabStrip);
        }
        return rootView;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both fragments are null when their tabs are disabled, hence the checks; each present one
        // is refreshed on every resume.
        if(categoryFragment!=null)
            categoryFragment.onContentUpdated();
        if(followingFragment!=null)
            followingFragment.onClearData();

    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setDebugEnabled(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);
        // Clears the shared image loader's memory cache before the superclass stop.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
