/*
 * Builds five shop pages (magazine, book, newspaper, online courses, audio) behind a
 * PagerSlidingTabStrip. A tab change notifies the FragmentTabs host, sends an analytics screen hit
 * and starts that page's load. Titles, pages and descriptions are filled as parallel lists, so one
 * index names one tab, and these indexes equal the FeatureTab values 0 to 4. As an
 * ItemViewCallback the pager can be moved from outside: setPageAdapter selects a FeatureTab's
 * page, and onPositionChanged replays a move after a pause. onStart and onStop toggle the host's
 * shop-visible flag, and onStop also empties the image loader's memory cache.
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
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.libv3.R;
import melnevex.libv3.library.action.ItemViewCallback;
import melnevex.libv3.featured.audio.BookFeaturedAudioFragment;
import melnevex.libv3.feature.ArticleFeatureFragment;
import melnevex.libv3.feature.SkillLaneFeatureFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.book.FeatureBookFragment;
import melnevex.libv3.ui.feature.disney.DisneyFeaturedFragment;
import melnevex.libv3.ui.feature.magazine.MagazineFeaturedFragment;
import melnevex.libv3.ui.feature.newspaper.FeaturedNewspaperFragment;
import melnevex.libv3.ui.feature.novel.FeaturedNovelFragment;

public class FeatureTabsFragment extends BaseAnalyticsFragment implements ItemViewCallback {

    /**
     * Set to the number of titles in onCreateView and 0 before that, so an earlier selectTabByName
     * does nothing.
     */
    int   tabCount;
    private View                rootView;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter2    pagerAdapter;
    private ViewPager           viewPager;
    private TabCallbacks        callback;
    private AllFeatureMainTabFragment.FeatureTab initialTab;

    /**
     * The five pages created in onCreateView are kept here so onTabSelected can start their loads.
     */
    private BookFeaturedAudioFragment   audioFragment;
    private SkillLaneFeatureFragment    videoFragment;
    private FeaturedNewspaperFragment   newspaperFragment;
    private MagazineFeaturedFragment    magazineFragment;
    private FeatureBookFragment         bookFragment;
    private DisneyFeaturedFragment      disneyFragment;
    private FeaturedNovelFragment       novelFragment;
    private ArticleFeatureFragment      magazinePresenter;

    /**
     * Picks the work by comparing the page title with string resources, not by position, so it
     * keeps working if onCreateView reorders pages. The first equal title wins, a title with no
     * branch does nothing, and each match sends a screen hit named after the tab before loading.
     * It needs an attached activity for every lookup.
     */
    private void onTabSelected(int position) {
        final CharSequence title = viewPager.getAdapter().getPageTitle(position);
        if (title.equals(getActivity().getString(R.string.magazine))) {
            trackTabView("magazine");
            magazineFragment.loadFreeBooks();
        } else if (title.equals(getActivity().getResources().getString(R.string.book))) {
            trackTabView("book");
            bookFragment.loadFreeBooks();
        } else if (title.equals(getActivity().getResources().getString(R.string.newspaper))) {
            trackTabView("newspaper");
            newspaperFragment.loadFreeBooks();

        } else if (title.equals(getActivity().getResources().getString(R.string.audio))) {
            trackTabView("audio");
            audioFragment.loadFeaturedIncludingFree();
        } else if (title.equals(getActivity().getResources().getString(R.string.disney_title))) {
            trackTabView("disney");
            disneyFragment.loadIfNeeded();
        } else if (title.equals(getActivity().getResources().getString(R.string.my_novel))) {
            trackTabView("novel");
            novelFragment.loadFeatureNovel();
        } else if (title.equals(getActivity().getResources().getString(R.string.title_tab_online_courses))) {
            trackTabView("video");
            videoFragment.loadSecondaryFeedIfEmpty();
        } else if (title.equals(getActivity().getResources().getString(R.string.title_tab_articles))) {
            // The articles title reuses the courses fragment, but asks for its primary feed
            // instead of the secondary one.
            trackTabView("article");
            videoFragment.loadPrimaryFeedIfEmpty();
        }
    }
    /**
     * Creates a new instance that starts on the given tab.
     *
     * @param callback callback passed on to the tab fragments
     * @param tab      tab to start on
     * @return FeatureTabsFragment.
     */
    public static FeatureTabsFragment newInstance(TabCallbacks callback, AllFeatureMainTabFragment.FeatureTab tab) {
        Bundle args = new Bundle();
        FeatureTabsFragment fragment = new FeatureTabsFragment();
        args.putSerializable("TAB", tab);
        // The callback is kept in a field and given to the page constructors in onCreateView, so
        // it must be set before the view is created.
        fragment.setCallback(callback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * Sends a screen hit for the selected tab.
     *
     * @param screen_name name of the selected tab
     */
    private void trackTabView(String screen_name) {
        // The application object must be an AnalyticsApplication, or this cast throws.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mFAGTracker              = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);

        // The screen name stays the fixed shop name, and custom dimension 6 carries which tab was
        // viewed. The other dimensions hold the same values for every tab.
        mFAGTracker.setScreenName(getScreenName());

        mFAGTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, "alacarte-mode")
                .setCustomDimension(15, "featured")
                .setCustomDimension(6, screen_name)
                .setCustomDimension(10, "")
                .build());
    }

    public void selectTabByName(String name) {
        // Moves to every matching page in turn, so with duplicate titles the last match ends up
        // shown.
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(name)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    public void setCallback(TabCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onPositionChanged(int position) {
        if (viewPager == null) {
            return;
        }
        // Posted to run after pending pager work. It jumps without animation to the last page,
        // then animates to the requested page 800 ms later. With five pages and position 1, page 4
        // appears at once and the pager slides to page 1 after the delay.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(pagerAdapter.getCount() - 1, false);
                // A Handler built without a looper uses the current thread's, here the main
                // thread, because this code runs from a view post.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(position, true);
                    }
                }, 800);
            }
        });
    }

    @Override
    public void setPageAdapter(final AllFeatureMainTabFragment.FeatureTab tab) {
        if (viewPager == null) {
            return;
        }
        // The tab's value is used directly as the page index, e.g. NEWSPAPER_TAB (2) selects the
        // newspaper page. The move is posted so it follows pending pager work.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(tab.getValue());
            }
        });
    }

    @Override
    public AllFeatureMainTabFragment.FeatureTab getPageAt(int position) {
        // Linear search over all FeatureTab values. Position -1 returns CURRENT_TAB, and a
        // position with no matching value, such as 9 or -2, falls back to BOOK_TAB.
        for (AllFeatureMainTabFragment.FeatureTab tab : AllFeatureMainTabFragment.FeatureTab.values()) {
            if (tab.getValue() == position) {
                return tab;
            }
        }
        return AllFeatureMainTabFragment.FeatureTab.BOOK_TAB;
    }

    @Override
    public void update() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only TAB is read, and it is applied once the pages exist in onCreateView.
            initialTab = (AllFeatureMainTabFragment.FeatureTab) getArguments().getSerializable("TAB");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once. Later calls return the cached view, pager and page fragments unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_featured_tabs, container, false);
            // Initialize the ViewPager and set an adapter

            ArrayList<String> rawTitles = new ArrayList<>();
            ArrayList<Fragment> fragments = new ArrayList<>();
            ArrayList<String> descriptions = new ArrayList<>();

            magazineFragment = new MagazineFeaturedFragment(callback);
            // The magazine page is page 0 and appears without a page-selected event, so its free
            // books are requested here instead of in onTabSelected.
            magazineFragment.loadFreeBooks();
            fragments.add(magazineFragment);
            rawTitles.add(getActivity().getString(R.string.magazine));
            descriptions.add(getActivity().getString(R.string.featured_study));

            bookFragment = new FeatureBookFragment(callback);
            fragments.add(bookFragment);
            rawTitles.add(getActivity().getString(R.string.book));
            descriptions.add(getActivity().getString(R.string.featured_book));

            newspaperFragment = new FeaturedNewspaperFragment(callback);
            fragments.add(newspaperFragment);
            rawTitles.add(getActivity().getString(R.string.newspaper));
            descriptions.add(getActivity().getString(R.string.featured_newspaper));

            videoFragment = SkillLaneFeatureFragment.newInstance();
            fragments.add(videoFragment);
            rawTitles.add(getActivity().getString(R.string.title_tab_online_courses));
            descriptions.add(getActivity().getString(R.string.featured_video));

            audioFragment = new BookFeaturedAudioFragment(callback);
            fragments.add(audioFragment);
            rawTitles.add(getActivity().getString(R.string.audio));
            descriptions.add(getActivity().getString(R.string.featured_audio));

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);

            // Titles and pages are passed in the same order, one title per page.
            pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), fragments, rawTitles, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // Keep every page alive
            viewPager.setOffscreenPageLimit(rawTitles.size());

            // Five titles were added above, so tabCount is 5 and selectTabByName checks pages 0 to
            // 4.
            tabCount = rawTitles.size();
            int pageColor = ContextCompat.getColor(getActivity(), R.color.page_color);
            int dividerColor = ContextCompat.getColor(getActivity(), R.color.divider_color);

            tabStrip.setIndicatorColor(pageColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_strip_indicator_height));
            // getDimension gives pixels as a float, and the cast truncates them for setTextSize.
            tabStrip.setTextSize((int) getContext().getResources().getDimension(R.dimen.tab_strip_text_size));
            tabStrip.setDividerColor(dividerColor);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);
            // Bind the tabs to the ViewPager
            tabStrip.setViewPager(viewPager);
            // Registered on the strip, which receives the pager's page events after setViewPager
            // and forwards them to this listener.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The host hears of the change before the new page starts loading.
                    FragmentTabs.getInstance().onTabPageChanged();
                    onTabSelected(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // descriptions were filled in the same order as rawTitles, so index i in both lists
            // refers to the same tab.
            ShareAndFileUtils.setTabDescriptions(viewPager, descriptions, tabStrip);

            // Runs after the listener is attached, so a start tab other than MAGAZINE_TAB triggers
            // onTabSelected and loads that page. MAGAZINE_TAB stays on page 0, which was loaded
            // above.
            if (initialTab != null) {
                viewPager.setCurrentItem(initialTab.getValue());
            }


        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenToTracker();
        // Marks the shop visible in the host's static flag, and onStop clears the flag again.
        FragmentTabs.setShopVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setShopVisible(false);
        // Drops the image loader's in-memory bitmaps each time the shop leaves the screen, so
        // images shown after returning must be loaded again.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }
}
