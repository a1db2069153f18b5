/*
 * Shows the explore section as tabbed pages, one per content kind that the selected catalog
 * offers. The view is inflated once and reused; onViewCreated then builds the pages from
 * CatalogStore's selected catalog, wires the pager to a sliding tab strip, restores the last
 * selected page and hands any scroll filter to each page. Titles, descriptions and fragments are
 * three arrays kept in step, so index i of each belongs to the same tab. With no selected catalog
 * the pager is left unbuilt.
 */
package melnevex.libv3.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.libv3.R;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.ui.base.explore.ExploreAudioFragment;
import melnevex.libv3.ui.base.explore.ExploreBaseFragment;
import melnevex.libv3.ui.base.explore.ExploreBookFragment;
import melnevex.libv3.ui.base.explore.ExploreDisneyBookFragment;
import melnevex.libv3.ui.base.explore.ExploreMagazineFragment;
import melnevex.libv3.ui.base.tabs.TabPagerAdapter2;

public class ExploreFragment extends BaseAnalyticsFragment {
    /**
     * Tab count, set from titles each time setupPager runs; selectTab loops up to it.
     */
    int pageCount;
    private ViewPager pager;
    private View rootView;
    private String[] titles;
    private String[] descriptions;
    private Fragment[] fragments;
    /**
     * Last selected page, kept by the page-change listener and restored on the next setupPager.
     */
    private int currentPage = 0;
    /**
     * Optional tab to open, given through setContentType before the pager is set up.
     */
    private ContentType contentType;
    /**
     * Scroll listener handed to each page by propagateFilter; pages get nothing while it is null.
     */
    private com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener filter;

    /**
     * Builds the pages in a fixed order, magazine, book, audio, Disney books, skipping any kind
     * the catalog has no entry for, and fills titles and descriptions as a side effect at matching
     * indexes. A catalog with book and audio only gives two tabs, book at 0 and audio at 1. Needs
     * an attached activity and a non-null selected catalog.
     */
    private Fragment[] createFragments() {
        final CatalogInfo catalogInfo = CatalogStore.getInstance().getSelectedCatalog();
        List<Fragment> fList = new ArrayList<Fragment>();
        List<String> tList = new ArrayList<String>();
        List<String> dList = new ArrayList<String>();
        if (catalogInfo.getCatalogMagazine() != null) {
            fList.add(new ExploreMagazineFragment());
            tList.add(getActivity().getResources().getString(R.string.Catalog_Magazine));
            dList.add(getString(R.string.TabMenu_Description_ExploreMagazine));
        }
        if (catalogInfo.getCatalogBook() != null) {
            fList.add(new ExploreBookFragment());
            tList.add(this.getActivity().getResources().getString(R.string.Button_Bookstore));
            dList.add(getString(R.string.TabMenu_Description_ExploreBook));

        }
        if (catalogInfo.getCatalogAudio() != null) {
            fList.add(new ExploreAudioFragment());
            tList.add(getActivity().getResources().getString(R.string.Catalog_Audio));
            dList.add(getString(R.string.TabMenu_Description_ExploreAudio));
        }
        if (catalogInfo.getCatalogDisneyBooks() != null) {
            fList.add(new ExploreDisneyBookFragment());
            tList.add(getActivity().getResources().getString(R.string.Catalog_DisneyBooks));
            dList.add(getString(R.string.TabMenu_Description_ExploreDisneyBook));
        }
        titles = tList.toArray(new String[tList.size()]);
        descriptions = dList.toArray(new String[dList.size()]);
        return fList.toArray(new Fragment[fList.size()]);

    }

    /**
     * Relies on rootView being inflated; fragments are created only when none exist, so after
     * refreshContent the newer array is used here.
     */
    private void setupPager() {
        if (fragments == null || fragments.length <= 0)
            loadFragments();
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pageCount = titles.length;
        pager.setAdapter(new TabPagerAdapter2(getChildFragmentManager(), fragments, titles, getContext()));
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
        int highlightedTextColor = ContextCompat.getColor(getActivity(), R.color.textColorHighlighted);
        tabs.setIndicatorColor(highlightedTextColor);
        tabs.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.app_bar_shadow_height));
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tabs.setTypeface(type, Typeface.NORMAL);
        tabs.setTextColor(highlightedTextColor);
        tabs.setViewPager(pager);
        // A saved page past the end, for example page 3 after the catalog shrank to two tabs,
        // falls back to the first page.
        if (currentPage >= fragments.length)
            currentPage = 0;
        pager.setCurrentItem(currentPage);
        // A strip for zero or one tab is hidden.
        if (titles.length <= 1)
            tabs.setVisibility(View.GONE);
        else
            tabs.setVisibility(View.VISIBLE);
        // Runs after setCurrentItem, so a requested content type wins over the saved page.
        if (contentType != null) {
            selectTab(contentType);
        }
        // Give each tab title its accessibility description
        try {
            // Descriptions are applied only when their count matches the adapter's; tab views are
            // reached as children of the strip's first child and looked up by tv_title, and any
            // failure there leaves the tabs without descriptions.
            int tabCount = pager.getAdapter().getCount();
            if (descriptions.length == tabCount)
                for (int index = 0; index < tabCount; index++) {
                    TextView textView = (TextView) ((LinearLayout) tabs.getChildAt(0)).getChildAt(index).findViewById(melnevex.lib.R.id.tv_title);
                    if (textView != null) {
                        textView.setContentDescription(descriptions[index]);
                    }
                }
        } catch (Exception ignored) {
        }

    }


    /**
     * Sets the filter as scroll listener on every non-null page, each cast to ExploreBaseFragment.
     */
    private void propagateFilter(Fragment[] fragments) {
        for (int index = 0; index < fragments.length; index++) {
            ExploreBaseFragment ex = (ExploreBaseFragment) fragments[index];
            if (ex != null) {
                if (filter != null)
                    ex.setScrollListener(filter);
            }
        }
    }

    public static ExploreFragment newInstance() {
        ExploreFragment fragment = new ExploreFragment();
        return fragment;
    }

    private void loadFragments() {
        fragments = createFragments();
    }

    /**
     * Maps the type to the same string createFragments used as that page's title and selects the
     * page whose adapter title equals it; any other type maps to an empty title and selects
     * nothing. Reads the pager and pageCount, so setupPager must have run.
     */
    public void selectTab(ContentType contentType) {
        String tabTitle = contentType.equals(ContentType.MAGAZINE) ? getString(R.string.Catalog_Magazine) :
                contentType.equals(ContentType.AUDIO) ? getString(R.string.Catalog_Audio) :
                        contentType.equals(ContentType.BOOK) ? getString(R.string.Button_Bookstore) :
                                contentType.equals(ContentType.DISNEYBOOK) ? getString(R.string.Catalog_DisneyBooks) : "";

        for (int index = 0; index < pageCount; index++) {
            if (pager.getAdapter().getPageTitle(index).equals(tabTitle)) {
                if (pager != null) pager.setCurrentItem(index);
            }
        }
    }

    /**
     * Pops one entry of the child back stack when there is one and returns false then; returns
     * true when there was nothing to pop.
     */
    public boolean handleBackPress() {
        boolean handle = true;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            handle = false;
        }
        return handle;
    }

    /**
     * Rebuilds only the fragment, title and description arrays; the existing pager adapter is not
     * replaced here.
     */
    public void refreshContent() {
        if (rootView != null && CatalogStore.getInstance().getSelectedCatalog() != null) {
            loadFragments();
        }
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Every key is reported as handled, so the back key reaches only handleBackPress and does
        // not dismiss the dialog; handleBackPress's return value is not used.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handleBackPress();
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so the pager and tabs built into
        // it persist across view re-creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.page_v3_explore, container, false);
            return rootView;
        } else
            return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        getContextTracker().logScreenView("Explore");
    }

    @Override
    public void onStop() {
        // Frees the image loader's memory cache each time the fragment stops, before the base
        // class handles the stop.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a selected catalog there is nothing to page through, so the pager stays unbuilt.
        if (CatalogStore.getInstance().getSelectedCatalog() == null)
            return;
        setupPager();
        // Runs after setupPager, which ensures the fragments array has been built.
        propagateFilter(fragments);
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected void onRootLayoutCreated() {

    }

}
