/*
 * Serves a fixed set of tab pages to a ViewPager from either arrays or lists, chosen by which
 * constructor runs. Titles and fragments are paired by index, and the page count comes from the
 * titles alone.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter2 extends FragmentStatePagerAdapter {

	/**
	 * Starts as an empty array so it is never null, even when the list constructor leaves it
	 * untouched.
	 */
	private Fragment[] fragmentArray = new Fragment[0];
	ArrayList<Fragment> fragmentList;

	ArrayList<String> titleList;
	private String[] titleArray;
	/**
	 * Set only by the list constructor; it decides whether every lookup reads the lists or the
	 * arrays.
	 */
	private boolean useFragmentList = false;

	public TabPagerAdapter2(FragmentManager fm, Fragment[] fragments, String[] titles, Context context) {
		super(fm);
		titleArray 		= titles;
		fragmentArray = fragments;
	}
	
	@Override
	public int getCount() {
		// The count comes from the titles, so the fragment source must hold at least as many
		// entries or getItem fails for the last pages.
		if(useFragmentList){
			return titleList.size();
		}
		return titleArray.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		if(useFragmentList){
			return titleList.get(position);
		}		
		return titleArray[position];
	}
	
	@Override
    public Fragment getItem(int position) {


		// Returns the stored instance for that index rather than a new one, so each page is the
		// fragment built by the caller.
		if(useFragmentList){
			return fragmentList.get(position);
		}
		else return fragmentArray[position];
    }

	public TabPagerAdapter2(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles, Context context) {
		super(fm);
		useFragmentList = true;
		fragmentList = fragments;
		titleList = titles;
	}

}
