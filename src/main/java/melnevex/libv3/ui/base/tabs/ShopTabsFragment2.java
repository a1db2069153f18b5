/*
 * Builds the shop "following" screen with two possible FollowWidgetFragment tabs, book and
 * magazine, chosen by resource flags; the magazine tab also appears when only newspapers are
 * enabled. As in the other tab fragments, everything is built on the first onCreateView call
 * against a cached root view. Selecting a page sends a tagged analytics screen view and clears
 * that tab's data. Each onResume clears both tabs, so they reload their data every time the screen
 * returns. The screen name reported to analytics is "shop".
 */
package melnevex.libv3.ui.base.tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.widget.follow.FollowWidgetFragment;

public class ShopTabsFragment2 extends BaseAnalyticsFragment {
    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter2 tabAdapter;
    private ViewPager viewPager;

    public static final int TYPE_1 = 1, TYPE_2 = 2, TYPE_3 = 3, TYPE_4 = 4;
    public static final String FILTER_ALL = "all", FILTER_CATEGORY = "category", FILTER_AUTHOR = "author", FILTER_PUBLISHER = "publisher";

    private FollowWidgetFragment bookTab;
    private FollowWidgetFragment magazineTab;
    private AutoDismissDialog progressDialog;
    int tabCount;
    /**
     * Passed to both follow tabs; it is null when the system recreates this fragment through the
     * no-argument constructor.
     */
    private TabCallbacks parent;

    /**
     * The fragment takes the parent callbacks as a constructor argument. The no-arg constructor
     * lets the system recreate it after process death.
     */
    public ShopTabsFragment2() {
    }

    public ShopTabsFragment2(TabCallbacks parent) {
        this.parent = parent;
    }

    /**
     * Clears the data of the tab now selected. Only the book and magazine titles match; any other
     * title leaves both tabs untouched. Each field is assigned in the same branch that adds its
     * title, so a matching title implies that its tab is non-null.
     */
    private void refreshTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_book))) {
            bookTab.onClearData();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_magazine))) {
            magazineTab.onClearData();
        }

    }

    /**
     * The first matching title picks the category passed to trackFollowingEvent; a title matching
     * none of the seven sends no hit.
     */
    private void trackTabView(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_book))) {
            trackFollowingEvent("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_magazine))) {
            trackFollowingEvent("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_newspaper))) {
            trackFollowingEvent("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_audio))) {
            trackFollowingEvent("audio");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_disney))) {
            trackFollowingEvent("disney");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_novel))) {
            trackFollowingEvent("novel");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_video))) {
            trackFollowingEvent("video");
        }
    }

    /**
     * Called from onCreate, so the dialog exists before hideDialog or showLoading can run.
     */
    private void createDialog() {
        if (progressDialog == null) {
            progressDialog = new AutoDismissDialog(getActivity());
        }
    }

    private SingleActionListener refreshListener = new SingleActionListener() {
        @Override
        public void onTap() {
            hideDialog();
        }
    };

    private void hideDialog() {
        progressDialog.dismissDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These lists are filled only on the first call; after that the cached view is returned
        // and they go unused.
        ArrayList<String> tabTitle = new ArrayList<>();
        ArrayList<Fragment> lstFragments = new ArrayList<>();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_content_tabs, container, false);
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.has_book)) {
                bookTab = new FollowWidgetFragment(ContentType.BOOK.getIntValue(), parent);
                lstFragments.add(bookTab);
                tabTitle.add(getActivity().getResources().getString(R.string.tab_book));
            }
            // Newspapers get no tab of their own here; either flag produces a single tab built
            // with the MAGAZINE type and titled tab_magazine.
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.has_magazine) ||
                    AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.has_newspaper)) {
                magazineTab = new FollowWidgetFragment(ContentType.MAGAZINE.getIntValue(), parent);
                lstFragments.add(magazineTab);
                tabTitle.add(getActivity().getResources().getString(R.string.tab_magazine));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            // With at most two tabs the limit is 1 or 2, which keeps both pages alive while
            // swiping.
            viewPager.setOffscreenPageLimit(tabTitle.size());
            tabCount = tabTitle.size();
            tabAdapter = new TabPagerAdapter2(getChildFragmentManager(), lstFragments, tabTitle, getActivity());
            viewPager.setAdapter(tabAdapter);
            // The dimension is in pixels and is truncated by the cast, so 14.7 becomes 14.
            tabStrip.setTextSize((int) getContext().getResources().getDimension(R.dimen.tab_text_size));

            int indicatorColor = getActivity().getResources().getColor(R.color.tab_indicator);
            int dividerColor = getActivity().getResources().getColor(R.color.tab_divider);
            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_indicator_height));
            tabStrip.setDividerColor(dividerColor);
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(typeface, Typeface.NORMAL);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    trackTabView(position);
                    refreshTab(position);
                    FragmentTabs.getInstance().onTabPageChanged();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        return rootView;
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks are needed because a flag may have skipped either tab; each tab that exists
        // is cleared every time the fragment resumes.
        if (bookTab != null) bookTab.onClearData();
        if (magazineTab != null) magazineTab.onClearData();
    }

    /**
     * Sends a single screen-view hit with four custom dimensions: 14 holds the tracking_label
     * string, 15 holds "following-list", 6 holds the category (the same slot the Explore tabs use)
     * and 10 holds an empty value. No separate event is sent.
     */
    private void trackFollowingEvent(String categoryType) {
        AnalyticsApplication application = ((AnalyticsApplication) getActivity().getApplication());
        // Get tracker.
        Tracker t = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        t.setScreenName(getScreenName());

        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(R.string.tracking_label))
                .setCustomDimension(15, "following-list")
                .setCustomDimension(6, categoryType)
                .setCustomDimension(10, "")
                .build()
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // The debug flag stays on only between onStart and onStop.
        FragmentTabs.setDebugEnabled(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);

        // Frees in-memory bitmaps while the screen is hidden.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    private void showLoading() {
        if (getActivity() == null) {
            return;
        }

        progressDialog.show(false, getActivity().getString(R.string.loading_message));
    }

    /**
     * Matches titles exactly, for example getString(R.string.tab_book). tabCount is 0 before
     * onCreateView, so an early call selects nothing.
     */
    public void selectTab(String title) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(title)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }
}
