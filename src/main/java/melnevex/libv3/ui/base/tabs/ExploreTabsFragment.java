/*
 * Shows the Explore screen as a swipeable pager with a tab strip above it, with one page for each
 * content section that the catalog selected in CatalogStore offers. onViewCreated builds the tabs
 * only when a catalog is already selected, and refreshTabs rebuilds them later against the cached
 * root view. buildTabs fills the title and subtitle arrays as a side effect, so titles and
 * fragments share indices; setupTabs then reads the title count as tabCount and hands both arrays
 * to the adapter. Selecting a page is matched by its title against string resources to decide
 * which analytics category to report.
 */
package melnevex.libv3.ui.base.tabs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.libv3.R;
import melnevex.libv3.ui.tabs.FragmentTabAdapter;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.explore.ExploreAudioFragment;
import melnevex.libv3.ui.base.explore.ExploreBaseFragment;
import melnevex.libv3.ui.base.explore.ExploreBookFragment;
import melnevex.libv3.ui.base.explore.ExploreDisneyBookFragment;
import melnevex.libv3.ui.base.explore.ExploreMagazineFragment;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;

public class ExploreTabsFragment extends BaseAnalyticsFragment {
    /**
     * Each of these four is reassigned in buildTabs only when the selected catalog has that
     * section, so after a rebuild a field can still point at an instance from an earlier build.
     */
    private ExploreBaseFragment bookFragment;
    private ExploreBaseFragment magazineFragment;
    private ExploreBaseFragment audioFragment;
    private ExploreBaseFragment disneyFragment;
    /**
     * These arrays are index-aligned with tabFragments: entry i of each describes pager page i.
     */
    private String[] tabTitles;
    private String[] tabSubtitles;
    private Fragment[] tabFragments;
    private ContentType contentType;
    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Stays 0 until setupTabs runs, so selectTabForType loops zero times before the tabs exist and
     * never touches the pager.
     */
    int tabCount;

    private QuickReturnListViewOnScrollListener listener;

    /**
     * No arguments bundle is attached, so any content type must be passed separately through
     * setContentType.
     */
    public static ExploreTabsFragment newInstance() {
        ExploreTabsFragment instance = new ExploreTabsFragment();
        return instance;
    }

    private int selectedTab = 0;

    private void checkSelectedTab(int position) {
        if (!viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_audio))) {
            viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_audio_secondary));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again when the fragment's view is
        // recreated, so the pager, strip and adapter built on it survive. attachToRoot is false
        // because the fragment manager adds the view to the container itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_explore_tabs, container, false);
        }

        return rootView;
    }

    private void setupTabs() {
        // Fragments are built only once here. A later refreshTabs rebuilds the array and then
        // runs this setup again to attach it to the pager.
        if (tabFragments == null || tabFragments.length <= 0) {
            loadTabFragments();
        }
        // These lookups return the same views on every call because rootView is inflated only
        // once.
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        tabCount = tabTitles.length;
        // A new adapter is built on each setup, so a refresh shows the rebuilt fragment array. It
        // uses the child fragment manager, so the pages are nested inside this fragment.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), tabFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // The strip forwards the pager's page changes here; a selection first reports analytics
        // for the new title and then notifies the FragmentTabs singleton.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackTabCategory(position);
                checkSelectedTab(position);
                FragmentTabs.getInstance().onTabPageChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The indicator colour is reused as the tab text colour, so the titles and the underline
        // always match.
        int indicatorColor = getActivity().getResources().getColor(R.color.tab_indicator);
        int dividerColor = getActivity().getResources().getColor(R.color.tab_divider);
        tabStrip.setIndicatorColor(indicatorColor);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.explore_tab_indicator_height));
        tabStrip.setDividerColor(dividerColor);
        // A new Typeface is loaded from the bundled asset on each setup, including each refresh.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tabStrip.setTypeface(typeface, Typeface.NORMAL);

        tabStrip.setTextColor(indicatorColor);
        // This runs after the pager has its adapter, because the tab strip reads page titles from
        // that adapter when it is attached.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a selected catalog the pager gets no adapter and no tabs appear until
        // refreshTabs is called after a catalog is chosen.
        if (CatalogStore.getInstance().getSelectedCatalog() == null) {
            return;
        }

        setupTabs();
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen logs another "Explore" screen view.
        getContextTracker().logScreenView("Explore");
    }

    @Override
    public void onStop() {
        // Image bitmaps held in memory are released while the screen is hidden; the next visit
        // reloads them from disk or network through the loader.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * Every element is cast to ExploreBaseFragment, so a fragment of any other type throws
     * ClassCastException. Null entries are skipped, and nothing is attached while listener is
     * null.
     */
    private void attachListener(Fragment[] fragments) {
        for (int i = 0; i < fragments.length; i++) {
            ExploreBaseFragment fragment = (ExploreBaseFragment) fragments[i];
            if (fragment != null && listener != null) {
                fragment.setScrollListener(listener);
            }
        }
    }


    /**
     * Sections are added in a fixed order: magazine, book, audio, Disney. A catalog with only book
     * and audio gives titles [tab_book, tab_audio] at pages 0 and 1. Callers check that a catalog
     * is selected first. A catalog with no sections yields empty arrays and a pager with no pages.
     */
    private Fragment[] buildTabs() {
        CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();

        List<String> tabTitles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        List<String> subtitles = new ArrayList<>();
        // Catalog Magazine
        if (catalogInfo.getCatalogMagazine() != null) {
            magazineFragment = new ExploreMagazineFragment();
            fragments.add(magazineFragment);
            tabTitles.add(getActivity().getResources().getString(R.string.tab_magazine));
            subtitles.add(getString(R.string.explore_subtitle_magazine));
        }

        // Catalog Book
        if (catalogInfo.getCatalogBook() != null) {
            bookFragment = new ExploreBookFragment();
            fragments.add(bookFragment);
            tabTitles.add(getActivity().getResources().getString(R.string.tab_book));
            subtitles.add(getString(R.string.explore_subtitle_book));
        }

        // Catalog Audio
        if (catalogInfo.getCatalogAudio() != null) {
            audioFragment = new ExploreAudioFragment();
            fragments.add(audioFragment);
            tabTitles.add(getActivity().getResources().getString(R.string.tab_audio));
            subtitles.add(getString(R.string.explore_subtitle_audio));
        }

        // งานดิสนีย์
        if (catalogInfo.getCatalogDisneyBooks() != null) {
            disneyFragment = new ExploreDisneyBookFragment();
            fragments.add(disneyFragment);
            tabTitles.add(getActivity().getResources().getString(R.string.tab_disney_book));
            subtitles.add(getString(R.string.explore_subtitle_disney_book));
        }

        // Overwrites the fields that setupTabs and the adapter read, keeping them in step with the
        // returned fragment array.
        this.tabTitles = tabTitles.toArray(new String[tabTitles.size()]);
        this.tabSubtitles = subtitles.toArray(new String[subtitles.size()]);

        return fragments.toArray(new Fragment[fragments.size()]);
    }

    private void loadTabFragments() {
        tabFragments = buildTabs();
    }

    /**
     * Compares the page title with seven string resources in order and reports the first match. A
     * title that matches none of them sends nothing.
     */
    private void trackTabCategory(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_book))) {
            trackCategoryEvent("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_magazine))) {
            trackCategoryEvent("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_newspaper))) {
            trackCategoryEvent("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_audio))) {
            trackCategoryEvent("audio");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_disney))) {
            trackCategoryEvent("disney");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_novel))) {
            trackCategoryEvent("novel");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_video))) {
            trackCategoryEvent("video");
        }
    }

    private void trackCategoryEvent(String categoryType) {
        // The application object must be an AnalyticsApplication, otherwise this cast throws
        // ClassCastException.
        AnalyticsApplication application = ((AnalyticsApplication) getActivity().getApplication());
        // Get tracker.
        Tracker t = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        t.setScreenName(getScreenName());

        // Two hits are sent for one selection: a screen view that carries the category in custom
        // dimension 6, and a separate "categories" event with an empty label.
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().setCustomDimension(6, categoryType).build());

        ((AnalyticsApplication) getActivity().getApplication()).trackEventNoValue("categories", categoryType, "", getActivity());
    }

    /**
     * Maps the type to the matching tab title and selects the page with that title. With magazine
     * and book tabs, BOOK resolves to tab_book, which is found at i = 1, giving setCurrentItem(1).
     * Types other than these four fall back to an empty title. The loop does not stop at the first
     * match, so if two titles were equal the last one would be selected.
     */
    public void selectTabForType(ContentType type) {
        String tabTitle = type.equals(ContentType.MAGAZINE) ? getString(R.string.tab_magazine) :
                type.equals(ContentType.AUDIO) ? getString(R.string.tab_audio) :
                        type.equals(ContentType.BOOK) ? getString(R.string.tab_book) :
                                type.equals(ContentType.DISNEYBOOK) ? getString(R.string.tab_disney_book) : "";

        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabTitle)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * Returns false when it pops one entry from the child back stack, meaning back was handled
     * here, and true when the stack is empty so the caller should handle back itself. popBackStack
     * is asynchronous, so the pop finishes after this method returns.
     */
    public boolean handleBackPressed() {
        boolean returnPressed = true;

        // 1. Check tab (if any tab can backPressed)
        int count = getChildFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            getChildFragmentManager().popBackStack();
            returnPressed = false;
        }

        return returnPressed;
    }

    /**
     * Does nothing before the view is inflated or while no catalog is selected. Otherwise it
     * replaces the fragments first, because setupTabs rebuilds them only when the array is empty.
     */
    public void refreshTabs() {
        if (rootView != null) {
            if (CatalogStore.getInstance().getSelectedCatalog() != null) {
                loadTabFragments();
                setupTabs();
            }
        }
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }
}
