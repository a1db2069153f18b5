/*
 * Shows a row of category tabs (magazine, book, video, audio, novel) over a ViewPager, adding each
 * tab only when its boolean resource flag is set, and reports the visible category to analytics.
 * onCreate builds the progress dialog before any view exists. onCreateView builds the pager only
 * on its first call and caches rootView, so later calls return the same hierarchy and page
 * fragments. Tabs are identified by comparing the adapter's page title with localized strings, so
 * trackTabCategory and selectTab depend on titles matching those resources exactly. onStart and
 * onStop switch FragmentTabs debug mode on and off, and onStop also clears the image loader's
 * memory cache.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.Context;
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
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.category.widget.CategoryWidgetFragment;
import melnevex.libv3.category.widget.SkillLaneWidgetFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;

public class CategoriesFragment extends BaseAnalyticsFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter2 adapter;
    private View rootView;
    /**
     * Each page fragment is created on first use in onCreateView and then reused; it stays null
     * when its flag is false.
     */
    private CategoryWidgetFragment bookFragment, magazineFragment, secondaryFragment, audioFragment,novelFragment;
    private SkillLaneWidgetFragment videoFragment;
    /**
     * Number of tabs actually added; selectTab scans only this many positions, so it is 0 and
     * selectTab matches nothing until onCreateView has run.
     */
    int tabCount;
    /**
     * Created in onCreate through createDialog; showMessage and dismissDialog use it directly, so
     * they rely on onCreate having run first.
     */
    private AutoDismissDialog progressDialog;
    private SingleActionListener dialogListener = new SingleActionListener() {
        @Override
        public void onTap() {
            dismissDialog();
        }
    };

    private void trackTabSelected(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_category_audio))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_featured))) {
        }
    }

    /**
     * Compares the page title with each category string in turn and sends the first match's fixed
     * label; a title that matches none sends nothing. For example, with only book and audio
     * enabled, position 1 carries the audio title and sends "audio".
     */
    private void trackTabCategory(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.text_category_book))) {
            trackCategoryEvent("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_category_magazine))) {
            trackCategoryEvent("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_category_newspaper))) {
            trackCategoryEvent("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_category_audio))) {
            trackCategoryEvent("audio");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_category_disney))) {
            trackCategoryEvent("disney");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_category_novel))) {
            trackCategoryEvent("novel");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.title_category_video))) {
            trackCategoryEvent("video");
        }

    }

    private void createDialog() {
        // The null check keeps a repeated call from replacing a dialog that already exists.
        if (progressDialog == null) {
            progressDialog = new AutoDismissDialog(getActivity());
        }
    }

    private void dismissDialog() {
        progressDialog.dismissDialog();
    }

    /**
     * Attaches an empty Bundle; this class reads no arguments from it.
     */
    public static CategoriesFragment newInstance() {
        Bundle args = new Bundle();
        CategoriesFragment fragment = new CategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends a screen view under this fragment's screen name with the category in custom dimension
     * 6, then passes "categories" and the category to the application's trackEventNoValue.
     * getActivity() is dereferenced, so the fragment must be attached.
     */
    private void trackCategoryEvent(String category) {

        Tracker mTracker;
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(6, category).build());
        ((AnalyticsApplication) getActivity().getApplication()).trackEventNoValue("categories", category, "", getActivity());
    }

    private void showMessage() {

        Context context = getActivity();
        // A detached fragment has no activity to supply the message string, so nothing is shown.
        if (context == null) {
            return;
        }
        progressDialog.show(false, getActivity().getString(ResourceIds.StringIds.text_auth_process));
    }

    /**
     * Sets each tab whose title equals id as current in order, so with duplicate titles the last
     * match ends up current; an id that matches no title leaves the pager where it is.
     */
    public void selectTab(String id) {
        for (int x = 0; x < tabCount; x++) {
            if (viewPager.getAdapter().getPageTitle(x).equals(id)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(x);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has to exist before showMessage or dismissDialog can be reached.
        createDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // titles and fragments are filled in parallel: index i of each describes tab i, so every
        // add to one needs a matching add to the other.
        ArrayList<String> titles = new ArrayList<>();

        ArrayList<Fragment> fragments = new ArrayList<>();
        // Everything below runs once; later calls skip it and return the cached view with its
        // adapter and listener already in place.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.TAB_PAGER, container, false);
            // The magazine tab also covers newspapers.
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.has_cat_title_newspaper) || AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.has_cat_title_magazine)) {

                if (magazineFragment == null)
                    magazineFragment = CategoryWidgetFragment.newInstance(ContentType.MAGAZINE);
                fragments.add(magazineFragment);
                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.title_category_magazine));
            }
            // The order of these blocks is the tab order; e.g. with magazine, audio and novel
            // enabled the positions are 0 magazine, 1 audio, 2 novel.
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.has_cat_title_book)) {
                if (bookFragment == null)
                    bookFragment = CategoryWidgetFragment.newInstance(ContentType.BOOK);
                fragments.add(bookFragment);
                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.text_category_book));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.has_cat_title_video)) {
                if (videoFragment == null)
                    videoFragment = SkillLaneWidgetFragment.newInstance();
                fragments.add(videoFragment);
                titles.add(getString(ResourceIds.StringIds.title_category_video));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.has_cat_title_audio)) {
                if (audioFragment == null)
                    audioFragment = CategoryWidgetFragment.newInstance(ContentType.AUDIO);
                fragments.add(audioFragment);
                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.title_category_audio));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.has_cat_title_novel)) {
                if (novelFragment == null)
                    novelFragment = CategoryWidgetFragment.newInstance(ContentType.NOVEL);
                fragments.add(novelFragment);
                titles.add(getResources().getString(ResourceIds.StringIds.title_category_novel));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.TabBarIds.SHOP_TOP);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.TabBarIds.SHOP_BOTTOM);
            // Taken from titles so selectTab scans exactly the tabs that were added.
            tabCount = titles.size();
            // The adapter gets the child fragment manager, so the page fragments belong to this
            // fragment rather than to the activity.
            adapter = new TabPagerAdapter2(getChildFragmentManager(), fragments, titles, getActivity());
            tabStrip.setTextSize((int) getContext().getResources().getDimension(ResourceIds.DimenIds.MIDDLE));
            viewPager.setAdapter(adapter);
            // The page shown at start never raises onPageSelected, so its category is tracked
            // here; this needs the adapter set on the line above.
            trackTabCategory(viewPager.getCurrentItem());
            // Registered on the strip, which passes the pager's page events on to this listener
            // once setViewPager has bound it.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each selection sends the category hit, then tells the FragmentTabs singleton
                    // that the page changed.
                    trackTabCategory(position);
                    trackTabSelected(position);
                    FragmentTabs.getInstance().onTabPageChanged();
                }
            });

            int at_tab_indicator_card = getActivity().getResources().getColor(ResourceIds.ColorIds.TAB_INDICATOR);
            int bt_sky_blue = getActivity().getResources().getColor(ResourceIds.ColorIds.TAB_DIVIDER);

            tabStrip.setIndicatorColor(at_tab_indicator_card);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.INDICATOR_SIZE));
            tabStrip.setDividerColor(bt_sky_blue);
            // Style 0 is Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);

            // Binding comes after the styling calls, so the strip builds its tabs from the
            // configured adapter with the colors, size and typeface set above.
            tabStrip.setViewPager(viewPager);

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends the screen view on every start, not only when the fragment is first created.
        sendScreenToTracker();
        FragmentTabs.setDebugEnabled(true);
    }


    @Override
    public void onStop() {

        // Debug mode stays on only while this fragment is started, and is switched off before the
        // superclass stop runs.
        FragmentTabs.setDebugEnabled(false);
        // Frees the images the image loader holds in memory each time this screen stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected String getScreenName() {
        // Also used as the tracker's screen name before each category hit.
        return "categories";
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
