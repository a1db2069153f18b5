/*
 * Builds a frameless dialog that shows two MyPackagesListFragment pages in a ViewPager with
 * matching tabs, plus a store button. The view is inflated once in onCreateView, which wires the
 * button, fills the pager through setupViewPager, and then links the TabLayout to that pager.
 * PageChangeListener records each newly selected page into shared fragment state, and the store
 * button hands off to the SettingManager listener before closing the dialog.
 */
package melnevex.libv3.discover;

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

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.lib.v3.ui.custom.AutoResizeTextView;

/**
 * Dialog showing two tabs of package lists and a button leading to the store.
 */
public class TabbedDialogFragment extends BaseAnalyticsFragment {
    private View rootView;
    private TextView storeButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Written by PageChangeListener on each page change; it keeps its default of 0 until the first
     * onPageSelected callback arrives.
     */
    private int selectedPage;

    /**
     * A static factory method for initializing a new instance of
     * {@link TabbedDialogFragment}
     *
     * @return the {@link TabbedDialogFragment} instance.
     */
    public static TabbedDialogFragment newInstance() {

        Bundle args = new Bundle();

        TabbedDialogFragment fragment = new TabbedDialogFragment();
        // An empty Bundle is attached, so getArguments() returns a non-null bundle even though
        // nothing is put in it.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the shared SettingManager listener to select tab 0 and only then dismisses this dialog,
     * so the switch is requested while the fragment is still attached.
     */
    private void goToStore() {
        SettingManager.getInstance().getListener().selectTab(0);
        dismiss();
    }


    /**
     * Serves pages from two parallel lists, so position n maps to the nth fragment and the nth
     * title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Appends to both lists together, which keeps getItem and getPageTitle in step; getCount
         * reports the number of fragments added.
         */
        public void addFragment(Fragment fragment, String title) {
            Log.i("devtag01", "add fragment eiei ");

            fragments.add(fragment);
            titles.add(title);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        Log.i("devtag01", "setup view pager ");

        // Uses the child fragment manager, so the page fragments belong to this dialog rather than
        // to its host.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        Bundle bundle = new Bundle();
        Bundle bundle1 = new Bundle();

        MyPackagesListFragment fragment1 = new MyPackagesListFragment();
        fragment1.setType(0);
        MyPackagesListFragment fragment2 = new MyPackagesListFragment();
        fragment2.setType(1);
        // The type 1 list is added first and shows under the first tab title; the type 0 list
        // becomes page 1.
        adapter.addFragment(fragment2, getResources().getString(ResourceIds.StringIds.firstTabTitle));
        adapter.addFragment(fragment1, getResources().getString(ResourceIds.StringIds.secondTabTitle));

        // The listener is registered before the adapter is set, so later page changes update
        // selectedPage.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setAdapter(adapter);
    }


    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Applies the frameless style and dialog theme before the base onCreate runs.
        this.setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.dialogStyle);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a repeated onCreateView returns it without adding a
        // second adapter, click listener or page listener.
        if (rootView == null) {
            Log.i("devtag01", "create home fragment view ");

            rootView = inflater.inflate(ResourceIds.LayoutIds.tabbedDialog, container, false);
            final AutoResizeTextView autoResizeTextView = rootView.findViewById(ResourceIds.ViewIds.titleText);
            storeButton = rootView.findViewById(ResourceIds.ViewIds.storeButton);
            storeButton.setVisibility(View.VISIBLE);
            storeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Crashlytics.log("ToStore From MyPackage");
                    goToStore();
                }
            });
            autoResizeTextView.setText(getResources().getString(ResourceIds.StringIds.dialogTitle));

            viewPager = rootView.findViewById(ResourceIds.ViewIds.viewPager);
            tabLayout = rootView.findViewById(ResourceIds.ViewIds.tabLayout);
            setupViewPager(viewPager);
            // Runs after setupViewPager because the tabs are built from the adapter's page titles,
            // which must already be set on the pager.
            tabLayout.setupWithViewPager(viewPager);
            return rootView;
        } else {
            return rootView;
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {


        @Override
        public void onPageSelected(int position) {
            Log.i("devtag01", "position ff " + Integer.toString(position));
            selectedPage = position;

        }
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
