/*
 * Pager adapter that serves tab fragments and titles either from fixed arrays or from caller-owned
 * lists, depending on which constructor runs. The page count always follows the titles.
 */
package melnevex.libv3.ui.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    private String[] titles;

    ArrayList<String> titleList;
    ArrayList<Fragment> fragmentList;

    /**
     * True selects the lists and false the arrays; every accessor branches on it.
     */
    private boolean usesDynamicList;

    public FragmentTabAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);

        this.fragments = new Fragment[0];

        this.titles = titles;
        this.fragments = fragments;

        usesDynamicList = false;
    }

    public FragmentTabAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = new Fragment[0];
        usesDynamicList = true;

        // The lists are kept by reference, so changes the caller makes later show through. The
        // pager needs notifyDataSetChanged to pick them up.
        this.fragmentList = fragments;
        this.titleList = titles;

    }

    @Override
    public int getCount() {
        // The count comes from the titles, so there must be at least as many fragments as titles.
        // Three titles with two fragments fails at position 2.
        if (usesDynamicList) return titleList.size();
        else return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (usesDynamicList) return titleList.get(position);
        else return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        if (usesDynamicList) return fragmentList.get(position);
        else return fragments[position];
    }

}
