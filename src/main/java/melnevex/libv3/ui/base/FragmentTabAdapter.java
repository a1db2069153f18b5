/*
 * Pager adapter that serves fragments and tab titles from two lists kept in step: the page count
 * is the fragment list's size, and page i takes fragment i and title i, so the title list must be
 * at least as long.
 */
package melnevex.libv3.ui.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> list, List<String> titles) {
        super(fm);
        this.fragments = list;
        this.titles = titles;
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
}
