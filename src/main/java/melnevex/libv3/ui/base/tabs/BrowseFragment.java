/*
 * Hosts the browse screen: a pager with book, magazine and audio list pages, each added only when
 * its boolean resource is true (for magazines, either of two), under a styled tab strip. The view
 * is built once and reused on later calls. Each page change reports the new tab through two
 * analytics calls and collapses the audio player when the audio page is left, with currentTab
 * remembering the page being left. onStop does the same for the visible page, then stops and
 * resets the shared player and clears image memory.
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.audiowidget.list.AudioListFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.browse.BrowseTabFragment;
import melnevex.libv3.utilities.AppUtilities;

public class BrowseFragment extends BaseAnalyticsFragment {
    private View rootView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter2 pagerAdapter;
     /**
      * These page fragments stay null when their tab is disabled. refreshAudioTab reaches
      * audioBrowseFragment only after the audio title has matched, and that title is added only
      * together with it.
      */
     private BrowseTabFragment bookList;
    private BrowseTabFragment magazineList;
    private AudioListFragment audioBrowseFragment;
    /**
     * Last selected page, read as the page being left in onPageSelected and in onStop; the
     * starting value 0 matches the pager's initial page.
     */
    private int currentTab = 0;
    private TabCallbacks host;

    public BrowseFragment() {
    }

    /**
     * The callbacks are handed to every list page created in onCreateView; they stay null with the
     * no-argument constructor.
     */
    public BrowseFragment(TabCallbacks host) {
        this.host = host;
    }

 // Called with the tab that is being left.
 private void refreshAudioTab(int curTab) {
        if (viewPager.getAdapter().getPageTitle(curTab).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio))) {
            audioBrowseFragment.collapsePlayer();
        }
    }

    /**
     * Maps the selected page's title to a fixed label; a title that matches no branch sends
     * nothing.
     */
    private void trackTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_book))) {
            sendTabEvent("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine))) {
            sendTabEvent("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_newspaper))) {
            sendTabEvent("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_audio))) {
            sendTabEvent("audio");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_disney))) {
            sendTabEvent("disney");
        }else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_novel))) {
            sendTabEvent("novel");
        }else if (viewPager.getAdapter().getPageTitle(position).equals(
                getActivity().getResources().getString(ResourceIds.StringIds.tab_video))) {
            sendTabEvent("video");
        }}
    /**
     * Sends a screen-view hit with the tab label in custom dimension 6, then the same label as a
     * "browse" event through the app context. That context must be an AnalyticsApplication, or the
     * cast fails.
     */
    private void sendTabEvent(String tabName){
        AnalyticsApplication analyticsApplication = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = analyticsApplication.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(6,tabName)
                .build());
        ((AnalyticsApplication)AppConfig.getInstance().getContext()).trackEventNoValue("browse", tabName, "", getActivity());

    }
    public void selectTab(String tabName)
    {
        // Selects the page whose title equals tabName. tabCount is 0 before onCreateView, so
        // earlier calls do nothing.
        for (int i=0;i<tabCount;i++)
        {
            if(viewPager.getAdapter().getPageTitle(i).equals(tabName))
            {
                if(viewPager!=null)
                    viewPager.setCurrentItem(i);
            }
        }
    }
    @Override
    protected String getScreenName() {
        return "browse";
    }

    int tabCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These lists are filled only on the first call; later calls return the cached view and
        // leave them unused.
        ArrayList<String> stringList = new ArrayList<>();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tab_pager, container, false);
            // Pages are added in the order book, magazine, audio. With all flags false there are
            // no pages and tabCount is 0.
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_book)) {
                bookList = new BrowseTabFragment(ContentType.BOOK.getIntValue(), host);
                fragmentList.add(bookList);
                stringList.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_book));
            }

            // The magazine tab appears if either magazine flag is true.
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_magazine) ||
                    AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_magazine_secondary)) {
                magazineList = new BrowseTabFragment(ContentType.MAGAZINE.getIntValue(), host);
                fragmentList.add(magazineList);
                stringList.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_audio)) {
                audioBrowseFragment = new AudioListFragment(ContentType.AUDIO.getIntValue(), host);
                fragmentList.add(audioBrowseFragment);
                stringList.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.ViewIds.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.view_pager);
            pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), fragmentList, stringList, getActivity());
            // The offscreen limit equals the page count, so all pages stay alive; with all three
            // flags on the limit is 3.
            viewPager.setOffscreenPageLimit(stringList.size());
            tabCount = stringList.size();
            viewPager.setAdapter(pagerAdapter);
            // getDimension gives the size in pixels as a float, which is truncated to int here.
            tabStrip.setTextSize((int) getContext().getResources().getDimension(ResourceIds.DimenIds.tab_text_size));
            final Resources res = getActivity().getResources();
            int indicatorColor = res.getColor(ResourceIds.ColorIds.tab_indicator);
            int dividerColor = res.getColor(ResourceIds.ColorIds.tab_divider);
            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_indicator_height));
            tabStrip.setDividerColor(dividerColor);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "Roboto-Regular" + ".ttf"), Typeface.NORMAL);
            tabStrip.setViewPager(viewPager);
            // Registered on the strip, which forwards the pager's page changes to it once
            // setViewPager has been called.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    trackTab(position);
                    // currentTab still holds the page being left and is overwritten only
                    // afterwards. Example: with all three tabs, moving from audio (2) to book (0)
                    // sends "book", collapses the audio player and then sets currentTab to 0.
                    refreshAudioTab(currentTab);
                    currentTab=position;
                     FragmentTabs.getInstance().onTabPageChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenToTracker();
        FragmentTabs.setDebugEnabled(true);
    }
    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);
        // Collapses the audio player if the audio page is visible, then stops and resets the
        // shared player and clears image memory before the superclass stop.
        refreshAudioTab(currentTab);
        AppUtilities.getInstance().getPlayer().stop();
        AppUtilities.getInstance().getPlayer().reset();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }
    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    protected void onRootLayoutCreated() {

    }
}
