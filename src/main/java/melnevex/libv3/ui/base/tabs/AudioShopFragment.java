/*
 * Hosts the audio shop screen: a swipeable pager with a featured page, plus top charts, new
 * release and category pages that are each switched on by a boolean resource, under a styled tab
 * strip. The view and its child fragments are built once in onCreateView and reused on later
 * calls. On every page change the listener reports the new tab to analytics and updates the
 * categories page when it is entered. It also lets the page being left stop playback or clear its
 * cache, using currentTab to remember that page. onStop repeats the leave step for the visible
 * page, stops and resets the shared player and clears the image memory cache.
 */
package melnevex.libv3.ui.base.tabs;

import android.app.Activity;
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
import melnevex.libv3.featured.audio.BookFeaturedAudioFragment;
import melnevex.libv3.category.widget.CategoryWidgetFragment;
import melnevex.libv3.topchart.TopchartFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.ResourceUtils;

public class AudioShopFragment extends BaseAnalyticsFragment {
    /**
     * Cached inflated layout; once it is non-null, onCreateView returns it as is, so the tabs and
     * the listener are set up only once per instance.
     */
    private View rootView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter2 pagerAdapter;
    /**
     * Index of the page last selected, starting at 0 to match the pager's initial page; it is read
     * as the page being left in onPageSelected before being overwritten, and again in onStop.
     */
    private int currentTab = 0;
    private TabCallbacks host;
    /**
     * The page fragments stay null when their tab is disabled. Calls on them happen only after a
     * title match, and each title is added only together with its fragment.
     */
    private TopchartFragment topChartsFragment;
    private TopchartFragment newReleaseFragment;
    private BookFeaturedAudioFragment featuredFragment;
    private CategoryWidgetFragment categoryFragment;

    public AudioShopFragment(TabCallbacks host) {
        this.host = host;
    }



    // Notifies the fragment of the tab that is being left.
    private void refreshTab(int curTab) {
        // Pages are identified by comparing the adapter title with the localized string resource,
        // so the adapter titles must come from the same resources. Example: leaving the top charts
        // page clears that page's cache.
        if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {
            featuredFragment.stopPlayback();
        } else if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
            topChartsFragment.clearCache();
        } else if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_new_release))) {
            newReleaseFragment.clearCache();
        }

    }
    /**
     * Called with the page being entered: entering the categories page asks it to update its
     * content, and the featured branch does nothing.
     */
    private void refreshCategoryTab(int curTab)
    {
     if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {
            categoryFragment.onContentUpdated();
        } else if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {

        }
    }

    /**
     * Maps the selected page's title to a fixed label for the screen-view hit; a title that
     * matches no branch sends nothing.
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
     * Sends one screen-view hit on the app tracker with the audio shop name from resources, the
     * tab label in custom dimension 15, the fixed "audio" in dimension 6 and an empty dimension
     * 10. The cast requires the activity's application to be an AnalyticsApplication.
     */
    private void sendTabEvent(String tabName) {
        AnalyticsApplication analyticsApplication = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = analyticsApplication.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.analytics_shop_audio))
                .setCustomDimension(15, tabName)
                .setCustomDimension(6, "audio")
                .setCustomDimension(10, "")
                .build());
    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * Switches to the page whose title equals tabName. tabCount is 0 until onCreateView has run,
     * so earlier calls do nothing, and an unknown name leaves the current page unchanged.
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

    public AudioShopFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Titles, fragments and descriptions go into three index-aligned lists in which entry
            // i of each belongs to page i, so a new tab must add to all three in the same branch.
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tab_pager, container, false);
            ArrayList<String> stringList = new ArrayList<>();
            ArrayList<Fragment> fragmentList = new ArrayList<>();
            Resources resources = ResourceUtils.getResources(getActivity());
            ArrayList<String> tabDescription = new ArrayList<>();

            // Featured is always added first, so it is page 0. The other pages follow in the fixed
            // order top charts, new release, categories, each only if its flag is true.
            featuredFragment = new BookFeaturedAudioFragment(host);
            fragmentList.add(featuredFragment);
            stringList.add(resources.getString(ResourceIds.StringIds.tab_featured));
            tabDescription.add(resources.getString(ResourceIds.StringIds.tab_featured_description));
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_top_charts)) {
                // Top charts and new release are both TopchartFragment for audio and differ only
                // in menu type, 0 or 1.
                topChartsFragment = TopchartFragment.newInstance(ContentType.AUDIO);
                topChartsFragment.setMenuType(0);
                fragmentList.add(topChartsFragment);
                stringList.add(resources.getString(ResourceIds.StringIds.tab_top_charts));
                tabDescription.add(resources.getString(ResourceIds.StringIds.tab_top_charts_description));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_new_release)) {
                newReleaseFragment = TopchartFragment.newInstance(ContentType.AUDIO);
                newReleaseFragment.setMenuType(1);
                fragmentList.add(newReleaseFragment);
                stringList.add(resources.getString(ResourceIds.StringIds.tab_new_release));
                tabDescription.add(resources.getString(ResourceIds.StringIds.tab_new_release_description));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_categories)) {
                categoryFragment = CategoryWidgetFragment.newInstance(ContentType.AUDIO);
                fragmentList.add(categoryFragment);
                stringList.add(resources.getString(ResourceIds.StringIds.tab_categories));
                tabDescription.add(resources.getString(ResourceIds.StringIds.tab_categories_description));
            }
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.view_pager);
            pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), fragmentList, stringList, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the page count, so the pager keeps every page alive while
            // swiping; with all flags on there are 4 pages and the limit is 4.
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
            // The listener is registered on the strip, which forwards the pager's page changes to
            // it once setViewPager has been called.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The order matters: refreshTab must get currentTab before it is overwritten.
                    // Example: moving from featured (0) to top charts (1) sends "top-charts",
                    // stops the featured playback and then sets currentTab to 1.
                    trackTab(position);
                    refreshCategoryTab(position);
                    refreshTab(currentTab);
                    currentTab = position;
                     FragmentTabs.getInstance().onTabPageChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            ShareAndFileUtils.setTabDescriptions(viewPager,tabDescription,tabStrip);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // categoryFragment is null when the categories tab is disabled; otherwise the page updates
        // its content on every resume.
        if(categoryFragment!=null)
        categoryFragment.onContentUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setDebugEnabled(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);
        // Runs the leave step for the visible page, then stops and resets the shared player and
        // frees image memory before the superclass stop.
        refreshTab(currentTab);
        AppUtilities.getInstance().getPlayer().stop();
        AppUtilities.getInstance().getPlayer().reset();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    protected void onRootLayoutCreated() {

    }
}
