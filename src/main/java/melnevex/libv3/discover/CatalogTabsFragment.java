/*
 * Hosts the freemium catalog screen as a tabbed pager holding one FreemiumFragment page titled
 * with the story-list string, so its tab strip stays hidden. The view is inflated once and kept in
 * rootView. setupViews then creates the refresh helper, the page fragments with their titles and
 * the pager adapter, in that order. Between onStart and onStop it starts and stops a
 * ServiceObserveManager and switches FragmentTabs debugging on and off. The ItemViewCallback and
 * observer methods do nothing or return null.
 */
package melnevex.libv3.discover;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.R;
import melnevex.libv3.ui.tabs.FragmentTabAdapter;
import melnevex.libv3.library.action.ItemViewCallback;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.AllFeatureMainTabFragment;

public class CatalogTabsFragment extends BaseAnalyticsFragment implements ItemViewCallback {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private int tabCount;
    private FragmentTabAdapter pagerAdapter;
    private String[] tabTitles;
    private View rootView;

    private RefreshHelper refreshController;
    /**
     * Created in the constructor so it already exists when onStart calls start on it.
     */
    private ServiceObserveManager tracker;


    public CatalogTabsFragment() {
        tracker = new ServiceObserveManager();
    }

    /**
     * Must run after refreshController is set, because its first step uses it. It also fills
     * tabTitles, which setupViews reads right after.
     */
    private Fragment[] createFragments() {
        refreshController.updateRefreshing(false);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        fragments.add(createFragment());
        titles.add(getString(R.string.storyList));

        // Titles and fragments are added in step, so tabTitles[i] labels fragments[i], which the
        // adapter expects.
        tabTitles = titles.toArray(new String[titles.size()]);
        return fragments.toArray(new Fragment[fragments.size()]);
    }

    private void setupViews() {
        SwipeRefreshLayout swipe = rootView.findViewById(R.id.freemiumRefreshLayout);
        refreshController = new RefreshHelper(getActivity(), swipe, null);
        // The swipe gesture is turned off; the helper is only used to switch the refreshing
        // indicator off.
        refreshController.getSwipeLayout().setEnabled(false);

        Fragment[] fragments = createFragments();
        tabStrip = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.tabs_pager);
        // Depends on createFragments having already set tabTitles.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        /* config viewPager */

        tabCount = tabTitles.length;
        // Keeps every page alive off screen; with the single page built here the limit is 1.
        viewPager.setOffscreenPageLimit(tabCount);

        int indicatorColor = ContextCompat.getColor(getActivity(), R.color.colorSecondary);

        tabStrip.setIndicatorColor(indicatorColor);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.slidingTabStripIndicatorHeight));
        tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
        tabStrip.setTextSize((int) getContext().getResources().getDimension(R.dimen.slidingTabStripTextSize));
        tabStrip.setViewPager(viewPager);

        // With one title, as createFragments builds it, the strip is always hidden.
        if (tabTitles.length <= 1) {
            tabStrip.setVisibility(View.GONE);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
        }
    }

    public static CatalogTabsFragment newInstance() {
        CatalogTabsFragment fragment = new CatalogTabsFragment();
        return fragment;
    }

    public Fragment createFragment() {
        return FreemiumFragment.newInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView means setupViews runs once per instance, and a view re-created later
        // keeps the same pager and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_freemium_catalog, container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setDebugEnabled(true);
        tracker.start(getActivity());
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);
        // Pending requests are cancelled before the manager is stopped.
        tracker.cancelPendingRequests();
        tracker.stop();
        super.onStop();
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void setPageAdapter(AllFeatureMainTabFragment.FeatureTab tab) {

    }

    @Override
    public AllFeatureMainTabFragment.FeatureTab getPageAt(int position) {
        return null;
    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void update() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
