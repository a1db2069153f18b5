/*
 * Builds the newspaper section's tab pager: a featured page always comes first, and a top-charts
 * page follows only when its boolean resource is true, giving one or two tabs. Fragments, titles
 * and descriptions are gathered in parallel lists, handed to a TabPagerAdapter2 and bound to a
 * styled PagerSlidingTabStrip. Selections are recognized by title text and flow from the strip
 * listener into trackTabSelected, refreshTabAt and the shared FragmentTabs instance. onStart and
 * onStop switch the FragmentTabs debug flag on and off around the visible period.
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
import melnevex.libv3.topchart.TopchartFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.newspaper.FeaturedNewspaperFragment;
import melnevex.libv3.utilities.ResourceUtils;

public class NewspaperTabFragment extends BaseAnalyticsFragment {
	
	/**
	 * Passed to the featured page at creation; it stays null when the no-argument constructor is
	 * used.
	 */
	private TabCallbacks callback;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private View rootView;
    /**
     * Page count set in onCreateView, 1 or 2 here, and 0 before it runs, which makes
     * selectTabByTitle a no-op until then.
     */
    int tabCount;

    private FeaturedNewspaperFragment featureFragment;
	private TopchartFragment contentFragment;
	private TabPagerAdapter2 pagerAdapter;

	public NewspaperTabFragment(TabCallbacks callback) {
		this.callback = callback;
	}

	public NewspaperTabFragment(){}
	
	private void refreshTabAt(int index){
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
		}

	}
	
	/**
	 * Only the featured and top-charts titles can match here, because this section builds no other
	 * tabs, so each selection sends at most one of two tab names.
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


    /**
     * Sets the tracker's screen name to "shop" through getScreenName, then sends one screen-view
     * hit tagged with the newspaper label, the tab name and the section type.
     */
    private void sendTrackingEvent(final String tabName) {
        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        mTracker.setScreenName(getScreenName());

        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder bldr = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        bldr.setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.tracking_newspaper));
        bldr.setCustomDimension(15, tabName);
        bldr.setCustomDimension(6, "newspaper");
        bldr.setCustomDimension(10, "");
        mTracker.send(bldr.build());

    }

	/**
	 * Every matching title triggers setCurrentItem, so the last duplicate wins; an unknown title
	 * leaves the current page unchanged.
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

			featureFragment = new FeaturedNewspaperFragment(callback);
			frags.add(featureFragment);
			list.add(res.getString(ResourceIds.StringIds.tab_featured));
			titleArray.add(res.getString(ResourceIds.StringIds.tab_featured_description));
			
			// The top-charts page is added with its title and description at index 1, keeping the
			// lists parallel for the adapter and the tab descriptions.
			if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_top_charts)) {
				contentFragment = TopchartFragment.newInstance(ContentType.NEWSPAPER);
				frags.add(contentFragment);
				list.add(res.getString(ResourceIds.StringIds.tab_top_charts));
				titleArray.add(res.getString(ResourceIds.StringIds.tab_top_charts_description));
			}


			tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.tabs);

			viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.pager);
			pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), frags, list, getActivity());
			// No offscreen limit is set here, so the ViewPager default of one page on each side
			// applies, which with at most two tabs still keeps both pages attached.
			tabCount = list.size();
			viewPager.setAdapter(pagerAdapter);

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
					// The hit goes out, then the page is refreshed, then FragmentTabs is told the
					// page changed; none of this runs for the page shown first.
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
	public void onStart() {
		super.onStart();
		FragmentTabs.setDebugEnabled(true);
	}
	
	@Override
	public void onStop() {
		// The debug flag is cleared before the memory cache of the shared image loader is emptied,
		// and super.onStop runs last.
		FragmentTabs.setDebugEnabled(false);
		
		ImageLoader.getInstance().clearMemoryCache();
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object data) {
	}

}
