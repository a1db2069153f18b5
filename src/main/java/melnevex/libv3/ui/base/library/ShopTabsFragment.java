/*
 * Builds the shop screen as a swipeable pager of tabs under a PagerSlidingTabStrip. onCreateView
 * adds up to three tabs (top charts, new release, categories), each switched on by a boolean
 * resource, and caches the whole view so this happens once per fragment instance. On each page
 * change it sends a Google Analytics screen view for the tab and notifies FragmentTabs. onStart
 * and onStop set the shared shop-visible flag in FragmentTabs, and onStop also empties the image
 * loader's memory cache.
 */
package melnevex.libv3.ui.base.library;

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
import java.util.Map;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.category.widget.SkillLaneWidgetFragment;
import melnevex.libv3.feature.SkillLaneFeatureFragment;
import melnevex.libv3.topchart.TopchartFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.base.tabs.TabPagerAdapter2;
import melnevex.libv3.utilities.ResourceUtils;

/**
 * The Class ShopTabsFragment.
 */
public class ShopTabsFragment extends BaseAnalyticsFragment
{

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private View rootView;
    private SkillLaneFeatureFragment featuredFragment;
    private TopchartFragment topChartsFragment, newReleaseFragment;
    private SkillLaneWidgetFragment categoriesFragment;
    private TabCallbacks host;
    /**
     * Number of pages given to the adapter. It stays 0 until onCreateView builds the tabs, so
     * selectTab does nothing before then.
     */
    int tabCount;
    private TabPagerAdapter2 pagerAdapter;

    /**
     * Public no-argument constructor, which the framework uses when it re-creates the fragment; an
     * instance made this way keeps host null.
     */
    public ShopTabsFragment()
    {
    }

    public ShopTabsFragment(TabCallbacks value)
    {
        this.host = value;
    }

    // Only compares the selected tab title; none of these tabs needs extra handling.
    private void logTabVisibility(int position)
    {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories)))
        {
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_other)))
        {
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured)))
        {
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts)))
        {
        }
    }

    /**
     * Picks the analytics tab name by comparing the selected page's title with the localized tab
     * titles, so a match needs the adapter to return exactly those strings. Example: the page
     * titled with tab_new_release sends "new-release". tab_other, or a title that matches none of
     * the five strings, sends nothing.
     */
    private void trackTabSelected(int position)
    {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured)))
            sendScreenEvent("featured");
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts)))
            sendScreenEvent("top-charts");
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_new_release)))
            sendScreenEvent("new-release");
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_other)))
        {
            // no event is sent for this tab
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories)))
            sendScreenEvent("categories");
    }

    /**
     * Send screen event to GA tracker
     **/
    private void sendScreenEvent(String tabName)
    {
        // The cast requires the host activity's Application to be an AnalyticsApplication, or it
        // throws ClassCastException.
        Tracker tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        // The screen name is always "shop" from getScreenName, so tabs are told apart only by the
        // custom dimension that carries tabName.
        tracker.setScreenName(getScreenName());

        Map<String, String> analytic;
        analytic = new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.ga_shop_section))
                .setCustomDimension(15, tabName)
                .setCustomDimension(6, "video")
                .setCustomDimension(10, "")

                .build();
        tracker.send(analytic);
    }

    @Override
    public void update(Observable o, Object arg)
    {

    }

    /**
     * Searches pages 0 to tabCount-1 for a title equal to tabName and moves the pager to each
     * match, so with duplicate titles the last match ends up selected. viewPager is read before
     * its null check, so call this only after onCreateView has run.
     */
    public void selectTab(String tabName)
    {
        for (int i = 0; i < tabCount; i++)
        {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabName))
            {
                if (viewPager != null) viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // The view and its pages are built only on the first call; later calls return the same
        // rootView with its adapter and listeners unchanged.
        if (rootView == null)
        {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_shop_tabs, container, false);

            ArrayList<String> titles = new ArrayList<String>();
            ArrayList<Fragment> fragments = new ArrayList<Fragment>();

            Resources resource = ResourceUtils.getResources(getActivity());
            ArrayList<String> screenNames = new ArrayList<String>();

            // Each enabled tab appends to fragments, titles and screenNames together, so index i
            // in all three lists describes the same page, in the order top charts, new release,
            // categories.
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_top_charts_tab))
            {
                // Top charts and new release both use TopchartFragment and differ only in the menu
                // type set on the next line (0 here, 1 for new release).
                topChartsFragment = melnevex.libv3.topchart.TopchartFragment.newInstance(ContentType.SKILLLANE);
                topChartsFragment.setMenuType(0);
                fragments.add(topChartsFragment);
                titles.add(resource.getString(ResourceIds.StringIds.tab_top_charts));
                screenNames.add(resource.getString(ResourceIds.StringIds.screen_top_charts));
            }

            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_new_release_tab))
            {
                newReleaseFragment = melnevex.libv3.topchart.TopchartFragment.newInstance(ContentType.SKILLLANE);
                newReleaseFragment.setMenuType(1);
                fragments.add(newReleaseFragment);
                titles.add(resource.getString(ResourceIds.StringIds.tab_new_release));
                screenNames.add(resource.getString(ResourceIds.StringIds.screen_new_release));
            }

            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_categories_tab))
            {
                // A categories fragment that is already held is reused rather than created again.
                if (categoriesFragment == null)
                    categoriesFragment = melnevex.libv3.category.widget.SkillLaneWidgetFragment.newInstance();
                fragments.add(categoriesFragment);
                titles.add(resource.getString(ResourceIds.StringIds.tab_categories));
                screenNames.add(resource.getString(ResourceIds.StringIds.screen_categories));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.shop_tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.shop_view_pager);
            // The child fragment manager makes the pages nested fragments of this one, so their
            // lifecycle follows this fragment.
            pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), fragments, titles, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // A limit equal to the tab count keeps every page alive when another is shown.
            // ViewPager raises any value below 1 to 1, so even zero tabs is allowed.
            viewPager.setOffscreenPageLimit(titles.size());
            tabCount = titles.size();

            int indicatorColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_indicator);
            int dividerColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_divider);

            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_indicator_height));
            tabStrip.setDividerColor(dividerColor);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);

            // The strip is attached before its listener is set. PagerSlidingTabStrip takes the
            // pager's page-change listener for itself, so page events must be registered on the
            // strip, which passes them on.
            tabStrip.setViewPager(viewPager);

            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position) {
                    // ViewPager calls this only when the selection changes, so the first page
                    // shown sends no event until it is selected again.
                    trackTabSelected(position);
                    logTabVisibility(position);

                    // After the analytics steps, the shared FragmentTabs instance is told that the
                    // page changed.
                    FragmentTabs.getInstance().onTabPageChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // screenNames is passed in page order so each description lines up with its tab.
            ShareAndFileUtils.setTabDescriptions(viewPager, screenNames, tabStrip);
            return rootView;
        }
        else
        {
            return rootView;
        }
    }

    @Override
    protected void onRootLayoutCreated()
    {

    }

    @Override
    protected String getScreenName()
    {
        return "shop";
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The flag is set on start and cleared on stop, so it is true only while this fragment is
        // started.
        FragmentTabs.setShopVisible(true);

    }

    @Override
    public void onStop()
    {
        FragmentTabs.setShopVisible(false);
        // Bitmaps held in the image loader's memory cache are dropped each time the screen stops,
        // so images have to be loaded again when it returns.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

}
