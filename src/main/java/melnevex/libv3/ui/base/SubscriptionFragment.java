/*
 * Shows a two-tab subscription screen: subscribed magazines first, then packages, each under an
 * upper-cased title. newInstance stores the request manager that the first tab is built with, so
 * it must be set before the view is created. Each onCreateView inflates the layout, finds the
 * pager and tab layout, then builds a new adapter over the child fragment manager and links the
 * tab layout to the pager.
 */
package melnevex.libv3.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.libv3.R;
import melnevex.libv3.buffet.custom.CustomViewPager;
import melnevex.libv3.discover.MyPackageFragment;
import melnevex.libv3.ui.base.setting.SubscribedMagazinesFragment;

public class SubscriptionFragment extends BaseAnalyticsFragment {

    private SpiceManager requestManager;
    private CustomViewPager pager;
    private TabLayout tabLayout;

    private List<Fragment> createFragments() {
        List<Fragment> list = new ArrayList<>();
        // The request manager is passed straight through; the tab takes its host activity's again
        // as it starts (the pager keeps the tab the system re-creates, which has none).
        list.add(new SubscribedMagazinesFragment(requestManager));
        list.add(MyPackageFragment.newInstance());
        return list;
    }

    public static SubscriptionFragment newInstance(SpiceManager requestManager) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        fragment.setRequestManager(requestManager);
        return fragment;
    }

    /**
     * Titles in the same order as createFragments; toUpperCase without a locale uses the device's
     * default locale.
     */
    private List<String> createTitles() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.MySubscription_SubcribleTab).toUpperCase());
        list.add(getString(R.string.subscribed_based_on_subscribe_tab).toUpperCase());
        return list;
    }

    /**
     * Must run before setupAdapter, which uses the pager and tab layout found here. Paging is
     * disabled on the pager, and tab text is gray medium when unselected and highlighted when
     * selected.
     */
    private void setupViews(View rootView) {
        pager = (CustomViewPager) rootView.findViewById(R.id.vp_pager);
        pager.setPagingEnabled(false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.textColorGrayMedium3),
                ContextCompat.getColor(getContext(), R.color.textColorHighlighted));
    }

    /**
     * setupWithViewPager builds the tabs from the adapter's page titles, so the tab count follows
     * the fragment list.
     */
    private void setupAdapter() {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(),
                createFragments(), createTitles());
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
    }

    public void setRequestManager(SpiceManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
        setupViews(rootView);
        setupAdapter();
        return rootView;
    }

    @Override
    protected String getScreenName() {
        return "MySubscriptionPager Pager";
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    protected void onRootLayoutCreated() {

    }

}
