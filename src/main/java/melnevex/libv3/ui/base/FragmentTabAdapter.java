package melnevex.libv3.ui.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.f_2;
import androidx.fragment.app.i_2;

import java.util.List;

/**
 * Pager adapter over parallel lists; titles must hold at least as many entries as fragments or
 * title lookup throws.
 */
public class FragmentTabAdapter extends i_2 {

    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentTabAdapter(f_2 fm, List<Fragment> list, List<String> titles) {
        super(fm);
        this.fragments = list;
        this.titles = titles;
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public CharSequence g(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment v(int position) {
        return fragments.get(position);
    }
}
