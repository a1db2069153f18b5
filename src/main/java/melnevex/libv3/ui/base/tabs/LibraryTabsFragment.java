/*
 * Builds the Library screen's pager and tab strip from boolean resource flags. It adds book,
 * magazine, newspaper, audio and other tabs in that fixed order, and each content fragment
 * receives the parent callbacks. All of the setup runs on the first onCreateView call; later calls
 * return the cached root view unchanged. onStart and onStop switch the FragmentTabs debug flag on
 * and off around the visible period, and onStop also clears the image memory cache.
 */
package melnevex.libv3.ui.base.tabs;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.audiocategories.AudioCategoriesFragment;
import melnevex.libv3.audiocategories.BookSortFragment;
import melnevex.libv3.audiocategories.CategorySortMenuFragment;

public class LibraryTabsFragment extends Fragment {
    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter2 pagerAdapter;
    private ViewPager viewPager;

    private BookSortFragment bookFragment;
    private BookSortFragment magazineFragment;
    private AudioCategoriesFragment audioFragment;
    private BookSortFragment newspaperFragment;
    private CategorySortMenuFragment otherFragment;
    private AutoDismissDialog progressDialog;
    int tabCount;
    /**
     * This is null when the no-argument constructor is used, and that null is then what each tab
     * fragment receives.
     */
    private TabCallbacks parent;

    public LibraryTabsFragment() {
    }

    public LibraryTabsFragment(TabCallbacks parent) {
        this.parent = parent;
    }

    private void checkSelectedTab(int position) {
        if (!viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_audio))) {
            viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_audio_secondary));
        }
    }

    /**
     * Created once in onCreate, when getActivity() is available, so hideDialog and showLoading can
     * rely on a non-null dialog afterwards.
     */
    private void createDialog() {
        if (progressDialog == null) {
            progressDialog = new AutoDismissDialog(getActivity());
        }
    }

    private SingleActionListener refreshListener = new SingleActionListener() {
        @Override
        public void onTap() {
            hideDialog();
        }
    };

    private void hideDialog() {
        progressDialog.dismissDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These lists are filled only on the first call; on later calls they stay empty and are
        // discarded.
        ArrayList<String> tabTitle = new ArrayList<>();
        ArrayList<Fragment> lstFragments = new ArrayList<>();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_content_tabs, container, false);
            // The flags are read through AppConfig's context instead of the activity, so the set
            // of tabs depends only on resource configuration.
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.has_book)) {
                bookFragment = new BookSortFragment(ContentType.BOOK.getIntValue(), parent);
                lstFragments.add(bookFragment);
                tabTitle.add(getActivity().getResources().getString(R.string.tab_book));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.has_magazine)) {
                magazineFragment = new BookSortFragment(ContentType.MAGAZINE.getIntValue(), parent);
                lstFragments.add(magazineFragment);
                tabTitle.add(getActivity().getResources().getString(R.string.tab_magazine));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.has_newspaper)) {
                newspaperFragment = new BookSortFragment(ContentType.NEWSPAPER.getIntValue(), parent);
                lstFragments.add(newspaperFragment);
                tabTitle.add(getActivity().getResources().getString(R.string.tab_newspaper));
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.has_audio)) {
                audioFragment = new AudioCategoriesFragment(ContentType.AUDIO.getIntValue(), parent);
                lstFragments.add(audioFragment);
                tabTitle.add(getActivity().getResources().getString(R.string.tab_audio));
            }

            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.has_other)) {
                // The same string is both passed into the fragment and used as the page title, so
                // selectTab(getString(R.string.tab_other)) finds this tab.
                String otherTitle = getString(R.string.tab_other);
                otherFragment = CategorySortMenuFragment.newInstance(otherTitle);
                lstFragments.add(otherFragment);
                tabTitle.add(otherTitle);
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            // Setting the limit to the tab count keeps every page attached. With 5 tabs the limit
            // is 5, so swiping never destroys a page or loses its state.
            viewPager.setOffscreenPageLimit(tabTitle.size());
            tabCount = tabTitle.size();
            pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), lstFragments, tabTitle, getActivity());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    checkSelectedTab(position);
                    FragmentTabs.getInstance().onTabPageChanged();
                    // Show the bottom bar on versions before Lollipop
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ((FragmentTabs) getActivity()).setBottomBarVisible(true);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            int indicatorColor = getActivity().getResources().getColor(R.color.tab_indicator);
            int dividerColor = getActivity().getResources().getColor(R.color.tab_divider);
            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_indicator_height));
            tabStrip.setDividerColor(dividerColor);
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(typeface, Typeface.NORMAL);
            // This is attached after the adapter is set, because the strip reads page titles from
            // the pager's adapter.
            tabStrip.setViewPager(viewPager);
        }
        return rootView;
    }

    private void showLoading() {
        if (getActivity() == null) {
            return;
        }

        progressDialog.show(false, getActivity().getString(R.string.loading_message));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The debug flag stays on only while this fragment is started; onStop turns it off again.
        FragmentTabs.setDebugEnabled(true);
    }

    /**
     * Matches titles exactly. tabCount is 0 until onCreateView has run, so an early call does
     * nothing.
     */
    public void selectTab(String title) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(title)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);

        // Frees in-memory bitmaps while the screen is hidden; they are reloaded when pages show
        // them again.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }
}
