/*
 * Hosts a ViewPager whose pages are ItemViewCallback fragments and passes tab and page-mode
 * requests to them. onCreateView builds a single page, a DiscoverMainTabFragment. newInstance
 * stores the start tab in the arguments, and onCreate reads it back and requires the activity to
 * be a FragmentTabs, whose title, badge and tab switch this fragment then drives. Once the view
 * exists, a posted call runs showTab with the stored tab and mode. Each page change reloads data
 * through the SettingManager listener.
 */
package melnevex.libv3.ui.base.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.support.TaggedLog;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.libv3.R;
import melnevex.libv3.library.action.ItemViewCallback;
import melnevex.libv3.discover.DiscoverMainTabFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.setting.SettingManager;

public class AllFeatureMainTabFragment extends BaseAnalyticsFragment implements ViewPager.OnPageChangeListener {

    /**
     * Cached from the adapter in onCreateView and 0 before then, so an earlier scrollToTabByName
     * matches nothing.
     */
    int   tabCount;
    private static final String TAG = "AllFeatureMainTab";
    private View rootView;
    private ViewPager        viewPager;
    private TabPagerAdapter pagerAdapter;
    private TabCallbacks     callback;
    private FeatureTab       initialTab;
    /**
     * Read from the MODE argument, which newInstance does not put, so it starts null. A showTab
     * call with CURRENT_TAB replaces it.
     */
    private PageMode         mode;
    private List<ItemViewCallback> fragments;
    private FragmentTabs tabHost;
    private ItemViewCallback tabListener;

    /**
     * Creates a new instance that starts on the given tab.
     *
     * @param callback callback of the tabs
     * @param tab      tab to start on
     * @return AllFeatureMainTabFragment.
     */
    public static AllFeatureMainTabFragment newInstance(TabCallbacks callback, FeatureTab tab) {
        // The callback is kept in a field, not in the Bundle. A copy the system rebuilds from the
        // arguments alone therefore has no callback.
        Bundle args = new Bundle();
        AllFeatureMainTabFragment fragment = new AllFeatureMainTabFragment();
        args.putSerializable("TAB", tab);
        fragment.setCallback(callback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * @param mode Mode of showing tab
     */
    public void selectMode(final PageMode mode) {

        // CURRENT_MODE carries -1, meaning keep the current page, so it is dropped here together
        // with null instead of being used as an index.
        if (mode == null || mode == PageMode.CURRENT_MODE) {
            return;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(mode.getValue(), true);
        }
    }

    /**
     * @param name Name of Tab
     */
    public void scrollToTabByName(String name) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        final String _name = name;
        // Posted so the search runs on the pager's queue after pending layout work. The loop does
        // not stop at a match, so when two titles equal the name the later page wins. Page 0 has
        // the discover title and every later page has the buffet title.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tabCount; i++) {
                    if (viewPager.getAdapter().getPageTitle(i).equals(_name)) {
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        });
    }

    /**
     * Shows the given tab in the given page mode. For CURRENT_TAB only the page mode changes.
     *
     * @param tab
     */
    public void showTab(final FeatureTab tab, final PageMode pageMode) {
        // tab must not be null, since its label is read first. With CURRENT_TAB only the mode is
        // stored, and the pager moves only if the mode's index differs from the shown page, e.g.
        // ALACARTE_MODE while page 0 is shown does nothing.
        if (FeatureTab.CURRENT_TAB.getLabel().equals(tab.getLabel())) {
            this.mode = pageMode;
            if ((viewPager != null) && (pageMode != null)) {
                int currentMode = pageMode.getValue();
                if (currentMode != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(currentMode, true);
                }
            }
            return;
        }


        // Call to change tab and page Mode
        this.initialTab = tab;
        // As in the branch above, a null mode or a call before onCreateView leaves the page as it is.
        if ((viewPager != null) && (pageMode != null)) {
            viewPager.setCurrentItem(pageMode.getValue());
        }

        // fragments is built only in onCreateView, so an earlier call stores the tab without
        // forwarding it.
        if ((pagerAdapter != null) && (viewPager != null) && (fragments != null)) {

            // After the move above, getCurrentItem is the page just chosen. The tab therefore goes
            // to the fragment now on screen, and that fragment's setPageAdapter decides what
            // showing it means.
            ItemViewCallback frag2 = fragments.get(viewPager.getCurrentItem());
            frag2.setPageAdapter(tab);
        }
    }

    public void setCallback(TabCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onPageSelected(int position) {
        // Fires on every page change, whether from a swipe or from setCurrentItem.
        SettingManager.getInstance().getListener().reloadData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws an Error instead of continuing, because onCreateView, onStart and onStop call
        // tabHost without null checks.
        if (getActivity() instanceof FragmentTabs) {
            tabHost = (FragmentTabs) getActivity();
        } else {
            throw new Error("Fragment must start on FragmentTab");
        }
        if (getArguments() != null) {
            initialTab = (FeatureTab) getArguments().getSerializable("TAB");
            mode = (PageMode) getArguments().getSerializable("MODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hierarchy, pager and page list are built once. Later view creations return the same
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_featured, container, false);
            fragments = new ArrayList<>();
            fragments.add(DiscoverMainTabFragment.newInstance(initialTab));
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, initialTab, getActivity());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);
            viewPager.setOffscreenPageLimit(3);
            tabCount = pagerAdapter.getCount();


            tabHost.setupTabSwitch(viewPager);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewPager == null) {
            return;
        }
        // Deferred so showTab runs after the view is attached. The direct reload covers the first
        // page, for which no page-selected event arrives.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                showTab(initialTab, mode);
                SettingManager.getInstance().getListener().reloadData();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            if (((AnalyticEvent) data).getType() == AnalyticEvent.LOGOUT) {
                TaggedLog.info("devtester", "check log out");
            }
        }
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each time the shop becomes visible, the host hides its secondary layout, shows the badge
        // and sets this title. onStop hides loading and shows the badge again.
        tabHost.hideSecondaryLayout();

        tabHost.showBadge();
        tabHost.setTitle(R.string.title_feature_tab_mixmode);
    }

    @Override
    public void onStop() {
        super.onStop();
        tabHost.hideLoadingLayout();
        tabHost.showBadge();
    }


    /**
     * This enum use to define Mode of page
     */
    public enum PageMode implements Serializable {
        /**
         * Except for CURRENT_MODE, each value is a pager index. selectMode filters out
         * CURRENT_MODE's -1, but showTab with CURRENT_TAB compares it with the current page like
         * any other value.
         */
        CURRENT_MODE("CURRENT_MODE", -1),
        BUFFET_MODE("BUFFET_MODE", 1),
        ALACARTE_MODE("ALACARTE_MODE", 0);

        private String label;
        private int    value;

        PageMode(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return label;
        }
    }

    /**
     * Tabs of the featured shop
     */
    public enum FeatureTab implements Serializable {
        /**
         * CURRENT_TAB's -1 tells showTab to keep the tab and change only the mode. Values 0 to 4
         * follow the order in which FeatureTabsFragment.onCreateView adds its pages, and they are
         * used there as pager indexes by setPageAdapter and mapped back by getPageAt.
         */
        CURRENT_TAB("CURRENT_TAB", -1),
        MAGAZINE_TAB("MAGAZINE_TAB", 0),
        BOOK_TAB("BOOK_TAB", 1),
        NEWSPAPER_TAB("NEWSPAPER_TAB", 2),
        COURSES_ONLINE_TAB("COURSES_ONLINE_TAB", 3),
        AUDIO_TAB("AUDIO_TAB", 4),

        DISNEY_TAB("DISNEY_TAB", 5),
        NOVEL_TAB("NOVEL_TAB", 6);

        private String name;
        private int    value;

        FeatureTab(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return name;
        }
    }
}
