/*
 * Builds a tabbed wishlist screen whose tabs depend on boolean feature flags read through
 * AppConfig. onCreateView inflates the layout once and creates a book tab, a magazine tab and an
 * audio tab as their flags allow. It binds these pages to a ViewPager through TabPagerAdapter2 and
 * styles a PagerSlidingTabStrip over them. Each page change sends a screen-view hit for the new
 * tab, stops any audio sample on the tab being left, and records the new index in currentPage.
 * onResume tells each created list to load, and onStop silences audio on the current tab and stops
 * and resets the shared player.
 */
package melnevex.libv3.ui.base.tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.audio.wishlist.AudioWishListFragment;
import melnevex.libv3.wishlist.WishListFragment;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.utilities.AppUtilities;

public class ShopFragment2 extends BaseAnalyticsFragment {

    private View rootView;
    private TabCallbacks callback;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter2 pagerAdapter;
    private WishListFragment magazineFragment;
    private WishListFragment bookFragment;
    private AudioWishListFragment audioFragment;
    protected ProgressBar progressBar;
    /**
     * Number of tabs built in onCreateView; it bounds the loop in selectTab and stays zero until
     * the view exists, so selectTab does nothing before then.
     */
    int pageCount;
    /**
     * Index of the page shown before the latest selection; the listener reads it to find the tab
     * being left before overwriting it, and 0 matches the pager's initial item.
     */
    private int currentPage = 0;
    private AutoDismissDialog loadingDialog;
    /**
     * Tapping hides the progress bar through hideProgress, which needs onCreateView to have looked
     * up progressBar first.
     */
    private SingleActionListener dismissListener = new SingleActionListener() {
        @Override
        public void onTap() {
            hideProgress();
        }
    };

    /**
     * Used by the framework to re-create this fragment from saved state.
     */
    public ShopFragment2() {
    }

    /**
     * The callback is handed to every child wishlist built in onCreateView; the no-argument
     * constructor leaves it null, so children built after that get a null callback.
     */
    public ShopFragment2(TabCallbacks callback) {
        this.callback = callback;
    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    @Override
    protected void onRootLayoutCreated() {

    }


    /**
     * Compares the page title at the given position with the audio tab string and stops the sample
     * only on a match; audioFragment is set whenever that title exists, because both are added in
     * the same branch.
     */
    private void refreshAudioTab( final int prevPosition){

        if (viewPager.getAdapter().getPageTitle(prevPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio)))
        {
            audioFragment.stopSample();
        }
    }

    /**
     * Maps a page title to a fixed analytics label by comparing it against each tab string
     * resource in turn, and sends nothing if no resource matches; the listener passes the newly
     * selected position, so the hit names the tab being entered.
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
    private void ensureDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    private void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sends one screen-view hit under the screen name "shop". It uses fixed custom-dimension
     * indices, with the tab label placed in index 6 and the analytics label resource in index 14.
     */
    private void sendAnalytics (String pagename){
        // Send analytics to google's tracker.
        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication())
                .getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14,
                        getActivity().getResources().getString(ResourceIds.StringIds.analytics_label))
                .setCustomDimension(15, "following-list")
                .setCustomDimension(6, pagename)
                .setCustomDimension(10,"")
                .build());
    }

    private void showProgressIfActive() {
        if (getActivity() == null) {
            return;
        }

        showProgress();
    }

    /**
     * Scans the titles by linear search and moves the pager to every index whose title equals
     * tabName, so with duplicate titles the last match wins.
     */
    public void selectTab(String tabName){
        for (int i = 0; i < pageCount; i++){
            if (viewPager.getAdapter().getPageTitle(i).equals(tabName))
            {
                if (viewPager != null){
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgressKeepSpace() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();

        // Later calls return the cached view without rebuilding tabs, so the new titles and
        // fragments lists are simply dropped and flag changes only take effect on a fresh
        // fragment.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tabs, container, false);
        // The order of these checks fixes the tab order: book, then magazine, then audio.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_book))
        {
            bookFragment = new WishListFragment(ContentType.BOOK.getIntValue(), callback);
            fragments.add(bookFragment);
            titles.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_book));
        }
        // A single magazine tab, typed MAGAZINE, stands for both magazine and newspaper, so it
        // appears when either flag is true.
        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_magazine) || (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_newspaper)))
        {
            magazineFragment = new WishListFragment(ContentType.MAGAZINE.getIntValue(), callback);
            fragments.add(magazineFragment);
            titles.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine));
        }
        if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_audio))
        {
            audioFragment = new AudioWishListFragment(ContentType.AUDIO.getIntValue(), callback);
            fragments.add(audioFragment);
            titles.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio));
        }

        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.ViewIds.progress_bar);
        tabStrip =  rootView.findViewById(ResourceIds.ViewIds.tab_strip);
        viewPager = rootView.findViewById(ResourceIds.ViewIds.view_pager);

        // Keeping as many offscreen pages as there are tabs keeps every child alive, for example a
        // limit of 3 with three tabs, so lists are not rebuilt on swipe.
        viewPager.setOffscreenPageLimit(titles.size());
        tabStrip.setTextSize((int) this.getContext().getResources().getDimension(ResourceIds.DimenIds.tab_text_size));
        pagerAdapter= new TabPagerAdapter2(getChildFragmentManager(), fragments, titles, getActivity());

        // pageCount must be set from the same list that fed the adapter, or selectTab could read
        // titles past the end.
        pageCount = titles.size();
        viewPager.setAdapter(pagerAdapter);
        int themeColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_indicator);
        int dividerColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_divider);
        tabStrip.setIndicatorColor(themeColor);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_indicator_height));
        tabStrip.setDividerColor(dividerColor);

        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tabStrip.setTypeface(custom_font, Typeface.NORMAL);
        // Binding the strip to the pager after the adapter is set lets it take its tab titles from
        // that adapter.
        tabStrip.setViewPager(viewPager);

        // titles and fragments always grow together, so this sets the same limit as before.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Brings the user's expiry up to date while the wishlist view is being built.
        UserSessionManager.getInstance().getUserSession().getAccount().updateExpiry();
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackTab(position);
                refreshAudioTab(currentPage);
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
    public void onResume() {
        super.onResume();
        // A child exists only when its flag was on in onCreateView, so each is checked for null
        // before it is told to load.
        if (bookFragment != null)
        {
            bookFragment.onDataReady();
        }
        if (magazineFragment != null)
        {
            magazineFragment.onDataReady();
        }

        if (audioFragment != null)
        {
            audioFragment.onDataReady();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Debug mode in FragmentTabs is on only between onStart and onStop.
        FragmentTabs.setDebugEnabled(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);
        // Stops the sample if the visible tab is the audio tab before the view stops, then stops
        // and resets the player shared through AppUtilities.
        refreshAudioTab(currentPage);
        AppUtilities.getInstance().getPlayer().stop();
        AppUtilities.getInstance().getPlayer().reset();

        super.onStop();
    }
}
