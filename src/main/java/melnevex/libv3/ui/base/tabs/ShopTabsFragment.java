/*
 * Builds the shop screen as a ViewPager of featured-content tabs under a PagerSlidingTabStrip.
 * onCreateView builds the tab list once and caches the root view. update() rebuilds it in a fixed
 * order and adds a Disney tab. Each tab fragment is also kept in a field, so that onTabChanged,
 * driven by the strip's page listener, can match the selected page's title to a tab, send a
 * screen-view hit and ask that tab to load. Callers move between pages with selectTabByTitle,
 * onPositionChanged and setPageAdapter, which do nothing until the pager exists.
 */
package melnevex.libv3.ui.base.tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import melnevex.libv3.ResourceIds;
import melnevex.libv3.library.action.ItemViewCallback;
import melnevex.libv3.featured.audio.BookFeaturedAudioFragment;
import melnevex.libv3.feature.SkillLaneFeatureFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.book.FeatureBookFragment;
import melnevex.libv3.ui.feature.disney.DisneyFeaturedFragment;
import melnevex.libv3.ui.feature.magazine.MagazineFeaturedFragment;
import melnevex.libv3.ui.feature.newspaper.FeaturedNewspaperFragment;
import melnevex.libv3.ui.feature.novel.FeaturedNovelFragment;

public class ShopTabsFragment extends BaseAnalyticsFragment implements ItemViewCallback {
    private FeaturedNovelFragment novelTab;
    private FeatureBookFragment bookTab;
    private View rootView;

    /**
     * Passed to the constructor of every tab except the video one, so it must be set before the
     * tabs are built. newInstance sets it.
     */
    private TabCallbacks navigator;
    private BookFeaturedAudioFragment audioTab;
    private FeaturedNewspaperFragment newspaperTab;
    private MagazineFeaturedFragment magazineTab;
    private SkillLaneFeatureFragment videoTab;
    private DisneyFeaturedFragment disneyTab;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Read from the "TAB" argument in onCreate.
     */
    private AllFeatureMainTabFragment.FeatureTab initialTab;
    private TabPagerAdapter2 pagerAdapter;
    /**
     * Page count of the current adapter: 0 until the pager is built, 6 after onCreateView and 7
     * after update(). While it is 0, selectTabByTitle does nothing.
     */
    int tabCount;

    /**
     * Matches the selected page by its title, not by its index, so the same code works for both
     * tab orders. For example, with the onCreateView order, position 1 has the book title, so it
     * sends "book" and calls bookTab.loadFeatureBooks(). A title with no branch does nothing. Each
     * branch calls the field set by the most recent build, so the fields must point at the
     * fragments in the current adapter.
     */
    private void onTabChanged(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getString(ResourceIds.StringIds.magazine_tab_title))) {
            trackTab("magazine");
            magazineTab.loadFeatureBooks();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.book_tab_title))) {
            trackTab("book");
            bookTab.loadFeatureBooks();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.newspaper_tab_title))) {
            trackTab("newspaper");
            newspaperTab.loadFeatureBooks();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.audio_tab_title))) {
            trackTab("audio");
            audioTab.loadFeatured();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.disney_tab_title))) {
            trackTab("disney");
            disneyTab.loadIfNeeded();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.novel_tab_title))) {
            trackTab("novel");
            novelTab.loadFeatureNovel();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.video_tab_title))) {
            trackTab("video");
            videoTab.loadPrimaryFeedIfEmpty();
        }
    }

    public static ShopTabsFragment newInstance(TabCallbacks navigator, AllFeatureMainTabFragment.FeatureTab initialTab) {
        Bundle arguments = new Bundle();
        ShopTabsFragment tabsFragment = new ShopTabsFragment();
        arguments.putSerializable("TAB", initialTab);
        tabsFragment.setNavigator(navigator);
        tabsFragment.setArguments(arguments);
        return tabsFragment;
    }

    /**
     * Send Analytics Tracker screen every tabs is select
     * google Analytics
     */
    private void trackTab(String bigBoyStatus) {
        // Sends the hit under getScreenName(), which is "shop". The tab name passed in goes into
        // custom dimension 6, next to fixed values in dimensions 14, 15 and 10.
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(14, "alacarte-mode").setCustomDimension(15, "featured").setCustomDimension(6, bigBoyStatus).setCustomDimension(10, "").build());
    }

    public void selectTabByTitle(String tabTitle) {
        // Checks every page and jumps on each match, so if two titles were equal, the last one
        // would win. An unknown title leaves the pager where it is.
        for (int tab = 0; tab < tabCount; tab++) {
            if (viewPager.getAdapter().getPageTitle(tab).equals(tabTitle)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(tab);
                }
            }
        }
    }

    public void setNavigator(TabCallbacks navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onPositionChanged(final int position) {
        if (viewPager != null) {
            // Posting defers the jump until the pager's pending layout has run.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    // Jump to the last page first, then scroll to the requested one
                    viewPager.setCurrentItem(pagerAdapter.getCount() - 1, false);
                    // The Handler is created inside a posted runnable, which runs on the main
                    // thread, so its delayed task also runs there. First the pager jumps without
                    // animation to the last page, which is index 5 with six tabs. After 800 ms it
                    // animates to the requested position.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(position, true);
                        }
                    }, 800);
                }
            });
        }
    }

    @Override
    public void setPageAdapter(final AllFeatureMainTabFragment.FeatureTab currentPageEnum) {
        if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    // The enum's value is used directly as the page index. It lands on the
                    // intended tab only if that value matches the tab's place in the current
                    // adapter order.
                    viewPager.setCurrentItem(currentPageEnum.getValue());
                }
            });
        }
    }

    @Override
    public AllFeatureMainTabFragment.FeatureTab getPageAt(int position) {
        // Linear search through the enum for a tab whose value equals the position. If none
        // matches, BOOK_TAB is returned, so the result is never null.
        for (AllFeatureMainTabFragment.FeatureTab tab : AllFeatureMainTabFragment.FeatureTab.values()) {
            if (tab.getValue() == position) {
                return tab;
            }
        }
        return AllFeatureMainTabFragment.FeatureTab.BOOK_TAB;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialTab = (AllFeatureMainTabFragment.FeatureTab) getArguments().getSerializable("TAB");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the tabs and the adapter are built only on
        // the first call. Later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_shop_tabs, container, false);
            ArrayList<String> tabTitles = new ArrayList<>();
            ArrayList<Fragment> tabFragments = new ArrayList<>();
            ArrayList<String> tabDescriptions = new ArrayList<>();

            // IMPORTANT! Tabs will be loaded as it is defined here.
            tabFragments.add(magazineTab = new MagazineFeaturedFragment(navigator));
            // The first page is shown without a page change, so its data is loaded here rather
            // than through onTabChanged.
            magazineTab.loadFeatureBooks(); // Load featured magazines right away
            tabTitles.add(getActivity().getString(ResourceIds.StringIds.magazine_tab_title));
            tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.magazine_tab_description));

            tabFragments.add(bookTab = new FeatureBookFragment(navigator));
            tabTitles.add(getActivity().getString(ResourceIds.StringIds.book_tab_title));
            tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.book_tab_description));

            tabFragments.add(newspaperTab = new FeaturedNewspaperFragment(navigator));
            tabTitles.add(getActivity().getString(ResourceIds.StringIds.newspaper_tab_title));
            tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.newspaper_tab_description));

            // The video tab comes from its factory and takes no navigator.
            tabFragments.add(videoTab = SkillLaneFeatureFragment.newInstance());
            tabTitles.add(getActivity().getString(ResourceIds.StringIds.video_tab_title));
            tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.video_tab_description));

            tabFragments.add(audioTab = new BookFeaturedAudioFragment(navigator));
            tabTitles.add(getActivity().getString(ResourceIds.StringIds.audio_tab_title));
            tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.audio_tab_description));

            tabFragments.add(novelTab = new FeaturedNovelFragment(navigator));
            tabTitles.add(getActivity().getString(ResourceIds.StringIds.novel_tab_title));
            tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.novel_tab_description));

            // Both views are looked up in the freshly inflated root, because the layout has not
            // yet been returned to the framework.
            tabStrip = ((PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.shop_tab_strip));
            viewPager = ((ViewPager) rootView.findViewById(ResourceIds.ViewIds.shop_view_pager));

            // The tab fragments are owned by this fragment's child fragment manager. Titles and
            // fragments are passed as parallel lists, so index i of each describes the same page.
            pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), tabFragments, tabTitles, getActivity());

            // Set adapter which manage every fragment tab that use at shop section.
            viewPager.setAdapter(pagerAdapter);
            // Setting the limit to the number of tabs keeps every page alive once it has been
            // created. Switching tabs then does not destroy and rebuild their views.
            viewPager.setOffscreenPageLimit(tabTitles.size());
            tabCount = tabTitles.size();

            int indicatorColor = ContextCompat.getColor(getActivity(), ResourceIds.ColorIds.tab_indicator_color);
            int dividerColor = ContextCompat.getColor(getActivity(), ResourceIds.ColorIds.tab_divider_color);

            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_indicator_height));
            // getDimension returns pixels as a float, and the cast truncates it to whole pixels.
            tabStrip.setTextSize((int) getContext().getResources().getDimension(ResourceIds.DimenIds.tab_text_size));
            tabStrip.setDividerColor(dividerColor);
            // The font is read from the app's assets folder, so a missing file there fails at this
            // call.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);
            // The listener is registered on the strip rather than on the pager, because the strip
            // takes over the pager's page-change callbacks after setViewPager.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // FragmentTabs is notified before the tab-specific tracking and loading in
                    // onTabChanged.
                    FragmentTabs.getInstance().onTabPageChanged();
                    onTabChanged(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The descriptions list is built in the same order as the titles, so each description
            // lines up with its page.
            ShareAndFileUtils.setTabDescriptions(viewPager, tabDescriptions, tabStrip);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen hit is sent each time the fragment starts. The FragmentTabs debug flag is on
        // only between onStart and onStop.
        sendScreenToTracker();
        FragmentTabs.setDebugEnabled(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);
        // Clearing the image loader's memory cache on stop frees the bitmaps held for the tabs
        // while the screen is not visible.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    @Override
    public void update() {
        // Rebuilds every tab with new fragment instances and replaces the adapter. It uses
        // rootView, so it must only run after onCreateView has inflated it. The fields are
        // reassigned to the new instances, which are the ones onTabChanged then calls.
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<Fragment> tabFragments = new ArrayList<>();
        ArrayList<String> tabDescriptions = new ArrayList<>();

        // IMPORTANT! Tabs will be loaded as it is defined here.
        tabFragments.add(magazineTab = new MagazineFeaturedFragment(navigator));
        magazineTab.loadFeatureBooks(); // Load featured magazines right away
        tabTitles.add(getActivity().getString(ResourceIds.StringIds.magazine_tab_title));
        tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.magazine_tab_description));

        tabFragments.add(bookTab = new FeatureBookFragment(navigator));
        tabTitles.add(getActivity().getString(ResourceIds.StringIds.book_tab_title));
        tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.book_tab_description));

        tabFragments.add(newspaperTab = new FeaturedNewspaperFragment(navigator));
        tabTitles.add(getActivity().getString(ResourceIds.StringIds.newspaper_tab_title));
        tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.newspaper_tab_description));

        tabFragments.add(videoTab = SkillLaneFeatureFragment.newInstance());
        tabTitles.add(getActivity().getString(ResourceIds.StringIds.video_tab_title));
        tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.video_tab_description));

        tabFragments.add(audioTab = new BookFeaturedAudioFragment(navigator));
        tabTitles.add(getActivity().getString(ResourceIds.StringIds.audio_tab_title));
        tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.audio_tab_description));

        // The Disney tab appears only in this build, placed between audio and novel. This shifts
        // the novel tab to index 6 and makes seven pages.
        tabFragments.add(disneyTab = new DisneyFeaturedFragment(navigator));
        tabTitles.add(getActivity().getString(ResourceIds.StringIds.disney_tab_title));
        tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.disney_tab_description));

        tabFragments.add(novelTab = new FeaturedNovelFragment(navigator));
        tabTitles.add(getActivity().getString(ResourceIds.StringIds.novel_tab_title));
        tabDescriptions.add(getActivity().getString(ResourceIds.StringIds.novel_tab_description));

        // The views are looked up again from the cached root, so this yields the same strip and
        // pager that onCreateView found.
        tabStrip = ((PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.shop_tab_strip));
        viewPager = ((ViewPager) rootView.findViewById(ResourceIds.ViewIds.shop_view_pager));

        // A new adapter replaces the old one, whose fragments stay in the child fragment manager
        // unless that manager removes them.
        pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), tabFragments, tabTitles, getActivity());

        // Set adapter which manage every fragment tab that use at shop section.
        viewPager.setAdapter(pagerAdapter);
        // The limit is raised to 7 here so that the Disney page is also kept alive.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        tabCount = tabTitles.size();

        int indicatorColor = ContextCompat.getColor(getActivity(), ResourceIds.ColorIds.tab_indicator_color);
        int dividerColor = ContextCompat.getColor(getActivity(), ResourceIds.ColorIds.tab_divider_color);

        tabStrip.setIndicatorColor(indicatorColor);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_indicator_height));
        tabStrip.setTextSize((int) getContext().getResources().getDimension(ResourceIds.DimenIds.tab_text_size));
        tabStrip.setDividerColor(dividerColor);
        tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
        tabStrip.setViewPager(viewPager);
        // The listener has to be attached again because the strip was re-bound to the pager just
        // above.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                FragmentTabs.getInstance().onTabPageChanged();
                onTabChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ShareAndFileUtils.setTabDescriptions(viewPager, tabDescriptions, tabStrip);
    }

    @Override
    protected String getScreenName() {
        // Used as the screen name both for the start-of-screen hit and for every tab hit sent by
        // trackTab.
        return "shop";
    }

    @Override
    public void update(Observable observable, Object o) {
    }
}
