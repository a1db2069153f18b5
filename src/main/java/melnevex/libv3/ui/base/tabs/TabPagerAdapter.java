/*
 * Serves a given list of ItemViewCallback fragments as pager pages in list order, and keeps the
 * FeatureTab last set, forwarding it to a chosen page on request.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.library.action.ItemViewCallback;
import melnevex.libv3.ui.base.tabs.AllFeatureMainTabFragment.FeatureTab;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private List<ItemViewCallback> fragments;
    private FeatureTab currentTab;

    public TabPagerAdapter(FragmentManager fm, List<ItemViewCallback> fragments, FeatureTab initialTab, Context context) {
        super(fm);
        this.context = context;
        this.currentTab = initialTab;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only two titles exist. Index 0 gets the discover title, and every other index, even one
        // past the list, gets the buffet title.
        if (position == 0) {
            return context.getString(R.string.feature_tab_discover);
        }
        return context.getString(R.string.feature_tab_buffet);
    }

    @Override
    public Fragment getItem(int position) {
        // Each element must be a Fragment subclass as well as an ItemViewCallback, or this cast
        // throws ClassCastException.
        return (Fragment) fragments.get(position);
    }

    public FeatureTab getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTabAt(FeatureTab currentTab, int tabPosition) {
        this.currentTab = currentTab;
        // A position at or past the list size, or one holding null, updates only currentTab.
        if (fragments != null && fragments.size() > tabPosition && fragments.get(tabPosition) != null) {
            fragments.get(tabPosition).setPageAdapter(currentTab);
        }
    }

}
