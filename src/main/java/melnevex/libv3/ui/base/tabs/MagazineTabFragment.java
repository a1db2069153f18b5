/*
 * Builds the magazine section's tab pager. onCreateView fills three parallel lists (page
 * fragments, tab titles and tab descriptions), always starting with the featured page and
 * appending top charts, new releases, following and categories only when the matching boolean
 * resource is true. The lists feed a TabPagerAdapter2 on the ViewPager, and the styled
 * PagerSlidingTabStrip is bound to that pager. Pages are later recognized only by comparing their
 * title with localized strings, so a selection flows from the strip listener into
 * trackTabSelected, refreshTabAt and the shared FragmentTabs instance.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.category.widget.CategoryWidgetFragment;
import melnevex.libv3.topchart.TopchartFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.magazine.MagazineFeaturedFragment;
import melnevex.libv3.utilities.ResourceUtils;
import melnevex.libv3.widget.follow.FollowWidgetFragment;

public class MagazineTabFragment extends BaseAnalyticsFragment {
	
	/**
	 * Host callbacks handed to the featured and following pages when they are created; with the
	 * no-argument constructor this stays null and null is passed on.
	 */
	private TabCallbacks callback;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private View rootView;
    /**
     * Set in onCreateView to the number of pages built, for example 5 when all four flags are
     * true; it is 0 before that, so selectTabByTitle does nothing until the view exists.
     */
    int tabCount;

    private MagazineFeaturedFragment featureFragment;
	private CategoryWidgetFragment categoryFragment;
	private FollowWidgetFragment followingFragment;
	private TopchartFragment firstContentFragment;
	private TopchartFragment secondContentFragment;
	private TabPagerAdapter2 pagerAdapter;

	public MagazineTabFragment(TabCallbacks callback) {
		this.callback = callback;
	}

	public MagazineTabFragment(){}
	
	
	/**
	 * On selection, the categories page is told its content changed and the following page drops
	 * its data, while featured and top-charts titles do nothing. A title is only added together
	 * with its fragment, so a matching title means that field was assigned.
	 */
	private void refreshTabAt(int index){
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {
            categoryFragment.onContentUpdated();
        }else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_following))) {
			followingFragment.onClearData();
        }else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {
        } else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
        }
	}
	
	/**
	 * The first matching title picks a fixed tab name for a single screen-view hit, and a title
	 * matching none of the five strings sends no hit.
	 */
	private void trackTabSelected(int index){
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {
            sendTrackingEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
            sendTrackingEvent("top-charts");
        }  else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_new_release))) {
            sendTrackingEvent("new-release");
        }else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_following))) {
            sendTrackingEvent("following-list");
        }else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {
            sendTrackingEvent("categories");
        }
	}


    private void sendTrackingEvent(final String tabName) {
        // Every hit first sets the app tracker's screen name from getScreenName, then carries the
        // section label, the tab name and the section type as custom dimensions.
        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        mTracker.setScreenName(getScreenName());

        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder bldr = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        bldr.setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.tracking_magazine));
        bldr.setCustomDimension(15, tabName);
        bldr.setCustomDimension(6, "magazine");
        bldr.setCustomDimension(10, "");
        mTracker.send(bldr.build());

    }

	/**
	 * Scans indices 0 to tabCount - 1 and calls setCurrentItem on every title that matches, so
	 * with duplicate titles the last one wins and with no match the page stays. Example: titles
	 * Featured, Top charts, Categories and "Categories" selects index 2.
	 */
	public void selectTabByTitle(String title) {

		for (int index = 0; index < tabCount; index++) {
			if (viewPager.getAdapter().getPageTitle(index).equals(title)) {
				if (viewPager != null) viewPager.setCurrentItem(index);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected String getScreenName() {
		return "shop";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The tabs are built only once; later calls return the cached root view.
		if(null == rootView) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_shop_tabs, container, false);
			ArrayList<String> list = new ArrayList<>();
			ArrayList<Fragment> frags = new ArrayList<>();
			
			Resources res	= ResourceUtils.getResources(getActivity());
			
			ArrayList<String> titleArray = new ArrayList<>();

			featureFragment = new MagazineFeaturedFragment(callback);
			frags.add(featureFragment);
			list.add(res.getString(ResourceIds.StringIds.tab_featured));
			titleArray.add(res.getString(ResourceIds.StringIds.tab_featured_description));
			
			// Each optional tab adds its fragment, title and description at the same index so the
			// three lists stay parallel; the flags come from the AppConfig context, not from the
			// activity.
			if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_top_charts)) {
				firstContentFragment = TopchartFragment.newInstance(ContentType.MAGAZINE);
				// Both top-chart pages share the magazine content type and differ only in menu
				// type, 0 here and 1 for new releases.
				firstContentFragment.setMenuType(0);
				frags.add(firstContentFragment);
				list.add(res.getString(ResourceIds.StringIds.tab_top_charts));
				titleArray.add(res.getString(ResourceIds.StringIds.tab_top_charts_description));
			}

			if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_new_release)) {
				secondContentFragment = TopchartFragment.newInstance(ContentType.MAGAZINE);
				secondContentFragment.setMenuType(1);
				frags.add(secondContentFragment);
				list.add(res.getString(ResourceIds.StringIds.tab_new_release));
				titleArray.add(res.getString(ResourceIds.StringIds.tab_new_release_description));
			}
			
			if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_following)) {
				followingFragment = new FollowWidgetFragment(ContentType.MAGAZINE.getIntValue(), callback);
				frags.add(followingFragment);
				list.add(res.getString(ResourceIds.StringIds.tab_following));
				titleArray.add(res.getString(ResourceIds.StringIds.tab_following_description));
			}

			if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_categories)) {
			    categoryFragment = CategoryWidgetFragment.newInstance(ContentType.MAGAZINE);
			    frags.add(categoryFragment);
			    list.add(res.getString(ResourceIds.StringIds.tab_categories));
			    titleArray.add(res.getString(ResourceIds.StringIds.tab_categories_description));
			}


			tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.tabs);

			viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.pager);
			pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), frags, list, getActivity());
			viewPager.setAdapter(pagerAdapter);
			// A limit equal to the page count keeps every created page alive, so switching tabs
			// never destroys one. For example, 5 pages with limit 5 covers all 4 neighbours of any
			// page.
			viewPager.setOffscreenPageLimit(list.size());
			
			tabCount = list.size();
			
			
			int color = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_indicator);
			int colorDivider = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_divider);

			tabStrip.setIndicatorColor(color);
			tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_indicator_height));
			tabStrip.setDividerColor(colorDivider);
			
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		
			tabStrip.setTypeface(tf, Typeface.NORMAL);
			tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// The hit is sent and the page refreshed before the shared FragmentTabs
					// instance is notified; the page shown first never passes through here.
					trackTabSelected(position);
					refreshTabAt(position);
					FragmentTabs.getInstance().onTabPageChanged();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

            ShareAndFileUtils.setTabDescriptions(viewPager,titleArray,tabStrip);
		}
		return rootView;
	}
	

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onResume() {
		super.onResume();
		if (categoryFragment		!= null) categoryFragment.onContentUpdated();
		if (followingFragment		!= null) followingFragment.onClearData();
	}

	@Override
	public void onStart() {
		super.onStart();
		FragmentTabs.setDebugEnabled(true);
	}
	
	@Override
	public void onStop() {
		// The debug flag goes off first, then the memory cache of the shared image loader instance
		// is cleared, with super.onStop last.
		FragmentTabs.setDebugEnabled(false);
		
		ImageLoader.getInstance().clearMemoryCache();
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object data) {
	}

}
