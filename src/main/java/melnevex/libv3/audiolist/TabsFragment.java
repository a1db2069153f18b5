/*
 * Builds a two-tab search-results screen: a ViewPager whose first page lists primary shop items
 * and whose second page lists magazines, each replaced by an empty-result page when there is
 * nothing to show. newInstance hands the data straight to fields through setupData rather than
 * through the arguments bundle. onCreateView later reads those fields once to fill the pager. Page
 * selections are forwarded to the listener passed into newInstance. The second tab also depends on
 * the content type and, for SKILLLANE, on the signed-in account's subscription state.
 */
package melnevex.libv3.audiolist;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.IndexListener;
import melnevex.libv3.shop.item.ShopItem;

public class TabsFragment extends BaseAnalyticsFragment {

    @Override
    protected String getScreenName() {
        return null;
    }

    private List<ShopItem> secondaryItems = new ArrayList<>();
    private List<ShopItem> primaryItems = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private ContentType contentType;
    private String searchText;
    private int position;
    private IndexListener dataSource;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Filled by setupData and handed to the magazine page; whether it is empty decides if the
     * second tab shows magazines or the empty-result page.
     */
    private List<MagazineInfo> magazines = new ArrayList<>();
    /**
     * Created in setupPager on every build, even when the second tab ends up as an empty-result
     * page.
     */
    private MagazineListFragment magazineFragment;


    /**
     * The arguments bundle is left empty; all inputs are put into fields before the fragment is
     * returned, so they exist only on this instance object.
     */
    public static TabsFragment newInstance(List<ShopItem> primaryItems, List<ShopItem> secondaryItems, ContentType contentType, String searchText, IndexListener dataSource, int position, ViewPager.OnPageChangeListener pageChangeListener, List<MagazineInfo> magazines) {
        Bundle args = new Bundle();
        TabsFragment fragment = new TabsFragment();
        fragment.setArguments(args);
        fragment.setupData(primaryItems, secondaryItems, contentType, searchText, dataSource, position, magazines);
        fragment.setPageChangeListener(pageChangeListener);

        return fragment;

    }

    /**
     * Primary and secondary lists are cleared and then refilled, so they end up holding the given
     * lists' elements, while magazines are appended to whatever the field already holds (empty on
     * a fresh instance).
     */
    private void setupData(List<ShopItem> primaryItems, List<ShopItem> secondaryItems, ContentType contentType, String searchText, IndexListener dataSource, int position, List<MagazineInfo> magazines) {
        this.magazines.addAll(magazines);
        this.primaryItems.clear();
        this.primaryItems.addAll(primaryItems);
        this.secondaryItems.clear();
        this.secondaryItems.addAll(secondaryItems);
        this.contentType = contentType;
        this.position = position;
        this.searchText = searchText;
        this.dataSource = dataSource;
    }

    private void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }


    /**
     * Forwards only onPageSelected to the outer listener; scroll and state callbacks keep the
     * no-op defaults of SimpleOnPageChangeListener. When the outer listener is null, the forward
     * is skipped.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {


        @Override
        public void onPageSelected(int position) {
            Log.i("pzd25", "position ff " + Integer.toString(position));
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Always adds exactly two pages, so the tab index is 0 for primary and 1 for secondary, and
     * position is expected to be one of them.
     */
    private void setupPager(ViewPager viewPager) {
        Log.i("pzd25", "setup view pager ");
        // The child fragment manager makes the page fragments children of this fragment rather
        // than of the activity.
        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());



        // Both list fragments are always built. fragmentA is used only when primaryItems is
        // non-empty, and magazineFragment only when magazines are shown.
        ShopAudioFragment fragmentA = new ShopAudioFragment(primaryItems, contentType, searchText, dataSource);
        fragmentA.setListMode(0);
        magazineFragment = new MagazineListFragment(magazines, contentType, searchText, dataSource);
        magazineFragment.setListMode(1);
        // Primary tab: the audio list when there is at least one item, otherwise an empty page
        // quoting the search text.
        if (primaryItems.size() > 0) {
            adapter.addFragment(fragmentA, getResources().getString(ResourceIds.StringIds.tab_primary));
        } else {
            adapter.addFragment(SearchEmptyFragment.newInstance(searchText), getResources().getString(ResourceIds.StringIds.tab_primary));
        }
        // Secondary tab: NONE always gets the empty page. SKILLLANE with a subscription needs it
        // to be active and at least one magazine. Any other type, including SKILLLANE with no
        // subscription, needs only a non-empty magazine list. For example, SKILLLANE with an
        // inactive subscription and three magazines gives the empty page.
        if (contentType == ContentType.NONE) {
            adapter.addFragment(SearchEmptyFragment.newInstance(searchText), getResources().getString(ResourceIds.StringIds.tab_secondary));

        } else if (contentType == ContentType.SKILLLANE
                && UserSessionManager.getInstance().getUserSession().getAccount().getSubscription() != null) {
            if (UserSessionManager.getInstance().getUserSession().getAccount().getSubscription().isActive()) {
                if (magazines != null && magazines.size() > 0) {
                    adapter.addFragment(magazineFragment, getResources().getString(ResourceIds.StringIds.tab_secondary));
                } else {
                    adapter.addFragment(SearchEmptyFragment.newInstance(searchText), getResources().getString(ResourceIds.StringIds.tab_secondary));
                }
            } else {
                adapter.addFragment(SearchEmptyFragment.newInstance(searchText), getResources().getString(ResourceIds.StringIds.tab_secondary));
            }
        } else {
            if (magazines != null && magazines.size() > 0) {
                adapter.addFragment(magazineFragment, getResources().getString(ResourceIds.StringIds.tab_secondary));
            } else {
                adapter.addFragment(SearchEmptyFragment.newInstance(searchText), getResources().getString(ResourceIds.StringIds.tab_secondary));
            }
        }
        // The listener is attached and the adapter set before setCurrentItem, because ViewPager
        // ignores a current-item change when it has no adapter. With the listener already in
        // place, a non-zero starting position is also reported to the outer listener.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setAdapter(adapter);
        // false jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(position, false);
        return;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached, so a repeated onCreateView returns the same hierarchy and
        // does not rebuild the pager or its adapter.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_search_tabs, container, false);
            viewPager = rootView.findViewById(ResourceIds.ViewIds.view_pager);
            tabLayout = rootView.findViewById(ResourceIds.ViewIds.tab_layout);
            setupPager(viewPager);
            // Runs after setupPager so the TabLayout builds its tabs from the adapter's page
            // titles.
            tabLayout.setupWithViewPager(viewPager);
            return rootView;
        } else {
            return rootView;
        }
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    /**
     * Keeps fragments and titles as parallel lists: the page added nth has index n in both, and
     * addFragment is the only place that grows them.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * FragmentPagerAdapter asks for an item only when its fragment manager has no fragment for
         * that position yet; after that the stored instance is reused.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            Log.i("pzd25", "add fragment eiei ");
            fragments.add(fragment);
            titles.add(title);
        }
    }


    /**
     * Shows a not-found message for the search text. The text is kept in its arguments bundle and
     * read back in onCreate.
     */
    public static class SearchEmptyFragment extends Fragment {
        private static final String SEARCH_KEY = "TEXT_SEARCH";
        private String searchText;

        public static SearchEmptyFragment newInstance(String searchText) {
            Bundle args = new Bundle();
            SearchEmptyFragment fragment = new SearchEmptyFragment();
            args.putString(SEARCH_KEY, searchText);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                searchText = getArguments().getString(SEARCH_KEY);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_search_empty, container, false);
            TextView noti_txt_view = (TextView) rootView.findViewById(ResourceIds.ViewIds.empty_message);
            // The message is the not-found resource string followed by the search text in double
            // quotes; a null search text is printed as null.
            noti_txt_view.setText(getResources().getString(ResourceIds.StringIds.search_not_found) + "\"" + searchText + "\"");
            return rootView;
        }
    }
}
