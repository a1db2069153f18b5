/*
 * Builds a tabbed top-chart screen with one TopchartFragment page per enabled content kind,
 * created through newInstance. onCreate creates the loading dialog, and onCreateView inflates the
 * layout once and adds pages in the order magazine, book, newspaper, video, audio and novel. Child
 * instances already held in fields are reused. A TabPagerAdapter2 subclass with a no-op
 * destroyItem feeds a ViewPager bound to a styled PagerSlidingTabStrip. The first visible tab and
 * every later selection send a screen-view hit and an event, and onStop dismisses the dialog and
 * clears the image loader's memory cache.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.topchart.TopchartFragment;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;

public class TopChartFragment extends BaseAnalyticsFragment {
    private View rootView;

    private TabCallbacks callback;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter2 pagerAdapter;
    private TopchartFragment audioFragment;
    private TopchartFragment bookFragment;
    private TopchartFragment videoFragment;
    private TopchartFragment novelFragment;
    private TopchartFragment magazineFragment;
    private TopchartFragment newspaperFragment;
    private TopchartFragment disneyFragment;
    /**
     * Number of pages built in onCreateView; it bounds the scan in selectTab.
     */
    int pageCount;
    private int currentPage = 0;
    private int tabCount;
    private AutoDismissDialog loadingDialog;
    /**
     * Tapping dismisses loadingDialog, which onCreate always creates before any view exists.
     */
    private SingleActionListener dismissListener = new SingleActionListener() {
        @Override
        public void onTap() {
            dismissDialog();
        }
    };

    @Override
    protected String getScreenName() {
        return "topchart";
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    public TopChartFragment(){

    }

    /**
     * The callback is only stored; no child page in this class receives it.
     */
    public TopChartFragment(TabCallbacks callback) {
        this.callback = callback;

    }

    private void onTabChanged(final int prevPosition) {

    }

    /**
     * Resolves the page title at the given position to a fixed label by comparing it with each tab
     * string resource, and sends nothing if none matches. Here newspaper, video and novel titles
     * can also appear.
     */
    private void trackTab( final int prevPosition){
        if (viewPager.getAdapter().getPageTitle(prevPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_book)))
        {
            sendAnalytics("book");
        } else if (viewPager.getAdapter().getPageTitle(prevPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine)))
        {
            sendAnalytics("magazine");
        } else if (viewPager.getAdapter().getPageTitle(prevPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_newspaper)))
        {
            sendAnalytics("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(prevPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio)))
        {
            sendAnalytics("audio");
        }else if (viewPager.getAdapter().getPageTitle(prevPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_disney)))
        {
            sendAnalytics("disney");
        }else if (viewPager.getAdapter().getPageTitle(prevPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_novel)))
        {
            sendAnalytics("novel");
        }
        else if (viewPager.getAdapter().getPageTitle(prevPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_video)))
        {
            sendAnalytics("video");
        }
    }
    /**
     * Creates the dialog once and keeps it across later calls; onCreate calls this so that
     * dismissDialog in onStop has an instance.
     */
    private void ensureDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    private void dismissDialog() {
        loadingDialog.dismissDialog();
    }

    /**
     * Sends two records per tab: a screen-view hit under "topchart" with the tab label in custom
     * dimension 6, and an event through trackEventNoValue with "topchart", the label and an empty
     * string.
     */
    private void sendAnalytics (String pagename){
        // Send analytics to google's tracker.
        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication())
                .getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(6,
                pagename).build());

        ((AnalyticsApplication) getActivity().getApplication()).trackEventNoValue("topchart", pagename, "", getActivity());
    }
    /**
     * Returns early when the fragment is detached, since the message text is read from the
     * activity.
     */
    private void showLoadingDialog() {
        if (getActivity() == null) {
            return;
        }

        loadingDialog.show(false, getActivity().getString(ResourceIds.StringIds.loading_message));
    }

    @Override
    public void update(Observable observable, Object data) {

    }
    /**
     * Linear search over titles; every index whose title equals tabName becomes current, so
     * duplicate titles leave the pager on the last match.
     */
    public void selectTab(String tabName){
        for (int i = 0; i < pageCount; i++){
            if (this.viewPager.getAdapter().getPageTitle(i).equals(tabName))
            {
                if (viewPager != null){
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabCount = 0;
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_book))
        {
            tabCount++;
        }
        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_magazine))
        {
            tabCount++;
        }
        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_newspaper))

        {
            tabCount++;
        }

        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_audio))
        {
            tabCount++;
        }

        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_disney))
        {
            tabCount++;
        }

        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_novel))
        {
            tabCount++;
        }

        // Creating the dialog here, before the view exists, guarantees dismissDialog in onStop has
        // an instance.
        ensureDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();

        // A second call returns the cached view, so the page set chosen on the first call stays
        // fixed for this instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tabs, container, false);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_magazine)) {
            // An instance already held in the field is reused, so a child keeps its state if this
            // code runs again while the field is set.
            if (magazineFragment == null) {
                magazineFragment = TopchartFragment.newInstance(ContentType.MAGAZINE);
            }
            fragments.add(magazineFragment);
            titles.add(getString(ResourceIds.StringIds.tab_magazine));
        }
        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_book))
        {
            if (bookFragment == null) {
                bookFragment = TopchartFragment.newInstance(ContentType.BOOK);
            }
            fragments.add(bookFragment);
            titles.add(getString(ResourceIds.StringIds.tab_book));
        }

        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_newspaper)) {
            if (newspaperFragment == null) {
                newspaperFragment = TopchartFragment.newInstance(ContentType.NEWSPAPER);
            }
            fragments.add(newspaperFragment);
            titles.add(getString(ResourceIds.StringIds.tab_newspaper));
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_video) ) {
            if (videoFragment == null) {
                // The video tab is backed by the SKILLLANE content type.
                videoFragment = TopchartFragment.newInstance(ContentType.SKILLLANE);
            }
            fragments.add(videoFragment);
            titles.add(getString(ResourceIds.StringIds.tab_video));
        }
        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_audio))
        {
            if (audioFragment == null) {
                audioFragment = TopchartFragment.newInstance(ContentType.AUDIO);
            }
            fragments.add(audioFragment);
            titles.add(getString(ResourceIds.StringIds.tab_audio));
        }
        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_novel))
        {
            if (novelFragment == null) {
                novelFragment = TopchartFragment.newInstance(ContentType.NOVEL);
            }
            fragments.add(novelFragment);
            titles.add(getString(ResourceIds.StringIds.tab_novel));
        }

        tabStrip =  rootView.findViewById(ResourceIds.ViewIds.tab_strip);
        viewPager = rootView.findViewById(ResourceIds.ViewIds.view_pager);
        // The empty destroyItem replaces the adapter's own, so pages that leave the offscreen
        // range are not torn down by this adapter.
        pagerAdapter= new TabPagerAdapter2(getChildFragmentManager(), fragments, titles,getActivity()) {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        };

         // pageCount comes from the same titles list given to the adapter, keeping selectTab
         // within the adapter's pages.
         pageCount = titles.size();
        viewPager.setAdapter(pagerAdapter);
        int themeColor = ContextCompat.getColor(getActivity(),ResourceIds.ColorIds.tab_indicator);
        int dividerColor = ContextCompat.getColor(getActivity(),ResourceIds.ColorIds.tab_divider);
        tabStrip.setIndicatorColor(themeColor);

        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_indicator_height));
        tabStrip.setTextSize((int) this.getContext().getResources().getDimension(ResourceIds.DimenIds.tab_text_size));
        tabStrip.setDividerColor(dividerColor);

        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tabStrip.setTypeface(custom_font, Typeface.NORMAL);
        // Binding after setAdapter lets the strip read titles from the adapter that was just set.
        tabStrip.setViewPager(viewPager);

        // The page listener is attached only below, so the initially shown page is tracked here
        // once.
        trackTab(viewPager.getCurrentItem());
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The hit is sent first, then onTabChanged receives the page being left through
                // currentPage before currentPage moves to the new position.
                trackTab(position);
                onTabChanged(currentPage);
                currentPage = position;
                FragmentTabs.getInstance().onTabPageChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;


    }

    @Override
    public void onStart() {
        super.onStart();

        sendScreenToTracker();

        // FragmentTabs debug mode is enabled only while this fragment is started and is turned off
        // again in onStop.
        FragmentTabs.setDebugEnabled(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);

        // Closes the loading dialog if it is open before the fragment stops, so it does not
        // outlive the visible screen.
        dismissDialog();
        // Clearing ImageLoader's in-memory cache frees chart images once the screen is no longer
        // visible.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }
}
