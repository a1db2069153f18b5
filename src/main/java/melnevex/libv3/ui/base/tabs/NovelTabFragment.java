/*
 * Builds the book section's tab pager. A featured page always comes first and starts loading as
 * soon as it is created, followed by top charts, new releases and categories, each only when its
 * boolean resource is true. Fragments, titles and descriptions are kept in parallel lists for a
 * TabPagerAdapter2 and a styled PagerSlidingTabStrip. Selections are recognized by title text and
 * pass from the strip listener through trackTabSelected, refreshTabAt and the shared FragmentTabs
 * instance. Resuming refreshes the categories page, and onStart and onStop toggle the FragmentTabs
 * debug flag.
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
import melnevex.libv3.ui.feature.novel.FeaturedNovelFragment;
import melnevex.libv3.utilities.ResourceUtils;

public class NovelTabFragment extends BaseAnalyticsFragment {
	
	/**
	 * Passed to the featured page at creation; it remains null with the no-argument constructor.
	 */
	private TabCallbacks callback;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private View rootView;
    /**
     * Page count set in onCreateView, between 1 and 4 here; while it is 0, selectTabByTitle does
     * nothing.
     */
    int tabCount;

    private FeaturedNovelFragment featureFragment;
	private CategoryWidgetFragment categoryFragment;
	private TopchartFragment firstContentFragment;
	private TopchartFragment secondContentFragment;
	private TabPagerAdapter2 pagerAdapter;

	public NovelTabFragment(TabCallbacks callback) {
		this.callback = callback;
	}

	public NovelTabFragment(){}
	
	/**
	 * Only the categories title leads to work, telling that page its content changed; its title is
	 * added only together with categoryFragment, so a match means the field is set.
	 */
	private void refreshTabAt(int index){
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {
            categoryFragment.onContentUpdated();
        }else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_following))) {

        }else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {

        } else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {

        }
	}
	
	/**
	 * Featured, top charts, new releases and categories each send one hit. The following title
	 * sends none, and this section never builds that tab.
	 */
	private void trackTabSelected(int index){
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {
            sendTrackingEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
            sendTrackingEvent("top-charts");
        }  else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_new_release))) {
            sendTrackingEvent("new-release");
        }else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_following))) {
        } else if(viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {
            sendTrackingEvent("categories");
        }
	}


    /**
     * Sends one screen-view hit under the screen name from getScreenName, with the book label, the
     * tab name and the section type as custom dimensions.
     */
    private void sendTrackingEvent(final String tabName) {
        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        mTracker.setScreenName(getScreenName());

        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder bldr = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        bldr.setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.tracking_book));
        bldr.setCustomDimension(15, tabName);
        bldr.setCustomDimension(6, "book");
        bldr.setCustomDimension(10, "");
        mTracker.send(bldr.build());

    }

	/**
	 * Calls setCurrentItem for each index whose title matches, so with duplicates the last match
	 * wins; an unmatched title changes nothing.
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

			featureFragment = new FeaturedNovelFragment(callback);
			// page 0: onPageSelected does not fire for the initial page
			featureFragment.loadFeatureNovel();
			frags.add(featureFragment);
			list.add(res.getString(ResourceIds.StringIds.tab_featured));
			titleArray.add(res.getString(ResourceIds.StringIds.tab_featured_description));
			
			// Optional tabs follow featured in a fixed order, each adding fragment, title and
			// description at one index; the flags are read from the AppConfig context. The two
			// top-chart pages differ only by menu type 0 and 1.
			if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_top_charts)) {
				firstContentFragment = TopchartFragment.newInstance(ContentType.NOVEL);
				firstContentFragment.setMenuType(0);
				frags.add(firstContentFragment);
				list.add(res.getString(ResourceIds.StringIds.tab_top_charts));
				titleArray.add(res.getString(ResourceIds.StringIds.tab_top_charts_description));
			}

			if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_new_release)) {
				secondContentFragment = TopchartFragment.newInstance(ContentType.NOVEL);
				secondContentFragment.setMenuType(1);
				frags.add(secondContentFragment);
				list.add(res.getString(ResourceIds.StringIds.tab_new_release));
				titleArray.add(res.getString(ResourceIds.StringIds.tab_new_release_description));
			}

			if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_categories)) {
			    categoryFragment = CategoryWidgetFragment.newInstance(ContentType.NOVEL);
			    frags.add(categoryFragment);
			    list.add(res.getString(ResourceIds.StringIds.tab_categories));
			    titleArray.add(res.getString(ResourceIds.StringIds.tab_categories_description));
			}


			tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.tabs);

			viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.pager);
			pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), frags, list, getActivity());
			viewPager.setAdapter(pagerAdapter);
			// Keeping as many offscreen pages as there are tabs means no page is destroyed when
			// switching, for example 4 pages with limit 4.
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
					// The hit is sent and the page refreshed before FragmentTabs is notified.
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
		// Each resume asks the categories page to update whatever page is showing; the field is
		// null when categories are turned off or the view was never built.
		super.onResume();
		if (categoryFragment		!= null) categoryFragment.onContentUpdated();
	}

	@Override
	public void onStart() {
		super.onStart();
		FragmentTabs.setDebugEnabled(true);
	}
	
	@Override
	public void onStop() {
		// The debug flag goes off before the shared image loader's memory cache is cleared, and
		// super.onStop is called last.
		FragmentTabs.setDebugEnabled(false);
		
		ImageLoader.getInstance().clearMemoryCache();
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object data) {
	}

}
