/*
 * Provides a full-screen dialog fragment base that lays out a collapsing header, a pull-to-refresh
 * grid and four sort buttons, and leaves fetching and sorting to subclasses through hook methods.
 * Each sort button flips sortMode between two modes, restyles the buttons through
 * updateSortButtons, then hands the mode to applyAudioSort or applyBookSort depending on
 * contentType. Loading starts in onStart, unless isDataLoaded is already set, or in loadContent on
 * pull-to-refresh and reload events, and both choose loadBooks or loadMagazines by content type.
 * The two spice managers are started in onStart and told to stop in onStop, so requests through
 * them belong between those calls. onCreateView must run before onStart, onResume and the sort
 * handlers, since they use the views, refresh helper and buttons it looks up.
 */
package melnevex.libv3.ui.baseclass;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.List;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.R;
import melnevex.libv3.audiolist.SearchDialogFragment;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.promotion.list.FeatureBookAdapter;
import com.bumptech.glide.Glide;
import app.config.AppFeatureFlags;

/**
 * Base dialog fragment showing a sortable grid of content under a collapsing header.
 */
public abstract class SortableListFragment<T> extends ManagedDialogFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * The Content type.
     */
    protected int contentType;
    /**
     * The Content loader.
     */
    protected ContentActionHandler contentLoader;
    /**
     * The Loading dialog.
     */
    protected AutoDismissDialog loadingDialog;
    /**
     * The Swipe refresh helper.
     */
    protected RefreshHelper swipeRefreshHelper;
    /**
     * The Feature adapter.
     */
    protected FeatureBookAdapter featureAdapter;
    /**
     * The Adapter.
     */
    protected ArrayAdapter<T> adapter;
    /**
     * The Spice manager.
     */
    protected SpiceManager spiceManager;
    /**
     * The Secondary spice manager.
     */
    protected JsonErrorSpiceRequest secondarySpiceManager;
    /**
     * The Grid layout manager.
     */
    protected GridLayoutManager gridLayoutManager;


    /**
     * Cached by initToolbar, so the layout lookup and setSupportActionBar happen only while this
     * is still null.
     */
    private Toolbar toolbar = null;
    /**
     * Optional listener that cancelLoading notifies with onTap after dismissing the loading
     * dialog; a null value is skipped.
     */
    private SingleActionListener dataLoader;


    /**
     * The constant SORT_DEFAULT.
     */
    protected static final int SORT_DEFAULT = 0;
    /**
     * The constant SORT_RANK.
     */
    protected static final int SORT_RANK = 1;
    /**
     * The constant SORT_INVERT_RANK.
     */
    protected static final int SORT_INVERT_RANK = 2;
    /**
     * The constant SORT_DATE.
     */
    protected static final int SORT_DATE = 3;
    /**
     * The constant SORT_INVERT_DATE.
     */
    protected static final int SORT_INVERT_DATE = 4;
    /**
     * The constant SORT_PRICE.
     */
    protected static final int SORT_PRICE = 5;
    /**
     * The constant SORT_INVERT_PRICE.
     */
    protected static final int SORT_INVERT_PRICE = 6;
    /**
     * The constant SORT_TITLE.
     */
    protected static final int SORT_TITLE = 7;
    /**
     * The constant SORT_INVERT_TITLE.
     */
    protected static final int SORT_INVERT_TITLE = 8;

    /**
     * The constant DEFAULT_LABEL.
     */
    protected static final String DEFAULT_LABEL = "Default";

    /**
     * The constant RANK_LABEL.
     */
    protected static final String RANK_LABEL = "Rank";

    /**
     * The constant DATE_LABEL.
     */
    protected static final String DATE_LABEL = "Date";
    /**
     * The constant PRICE_LABEL.
     */
    protected static final String PRICE_LABEL = "Price";

    /**
     * The constant TITLE_LABEL.
     */
    protected static final String TITLE_LABEL = "Title";

    protected String currentQuery = "";

    protected String searchText = "";


    /**
     * The Category id.
     */
    protected String categoryId = "";
    /**
     * The Subtitle.
     */
    protected String subtitle = "";
    /**
     * The Author name.
     */
    protected String authorName = "";

    /**
     * Set only by the two-argument constructor and stays null when the one-argument constructor is
     * used.
     */
    protected TabCallbacks listCallback;

    /**
     * The Root view.
     */
    protected View rootView;

    /**
     * Receives this fragment as an offset listener between onResume and onPause, which drives
     * enabling of the swipe-to-refresh gesture.
     */
    protected AppBarLayout appBarLayout;

    protected CollapsingToolbarLayout collapsingToolbar;

    /**
     * Button 1 toggles SORT_RANK and SORT_PRICE, button 2 SORT_INVERT_RANK and SORT_INVERT_PRICE,
     * button 3 SORT_DATE and SORT_TITLE, and button 4 SORT_INVERT_DATE and SORT_INVERT_TITLE; all
     * four start hidden in onCreateView.
     */
    protected Button sortButton1;

    protected Button sortButton2;

    protected Button sortButton3;

    protected Button sortButton4;

    protected LinearLayout filterLayout;

    /**
     * Shown only when AppFeatureFlags.IS_TABLET is true and hidden otherwise.
     */
    protected Button viewToggleButton;

    private boolean isInitialized;
    protected String sortPageDefault = "sortpage_default";
    protected String sortPageRank = "sortpage_rank";
    protected String sortPageInvertRank = "sortpage_invertrank";
    protected String sortPageDate = "sortpage_date";
    protected String sortPageInvertDate = "sortpage_invertdate";
    protected String sortPagePrice = "sortpage_price";
    protected String sortPageInvertPrice = "sortpage_invertprice";
    protected String sortPageTitle = "sortpage_title";
    protected String sortPageInvertTitle = "sortpage_inverttitle";
    /**
     * Each key value is appended to a common prefix to form one of the nine cache keys that
     * clearCachedRequests removes, for example keyRank gives the prefix followed by "KEY_RANK".
     */
    protected String keyDefault = "KEY_DEFAULT";
    protected String keyRank = "KEY_RANK";
    protected String keyInvertRank = "KEY_INVERTRANK";
    protected String keyDate = "KEY_DATE";
    protected String keyInvertDate = "KEY_INVERTDATE";
    protected String keyPrice = "KEY_PRICE";
    protected String keyInvertPrice = "KEY_INVERTPRICE";
    protected String keyTitle = "KEY_TITLE";
    protected String keyInvertTitle = "KEY_INVERTTITLE";
    protected String sortLabel = "";
    /**
     * Holds one of the SORT_ constants; SORT_DEFAULT leaves every sort button in its unselected
     * style.
     */
    protected int sortMode = SORT_DEFAULT;
    /**
     * Stays null until onCreateView runs, which onConfigurationChanged checks before touching the
     * grid.
     */
    protected RecyclerView recyclerView;
    /**
     * When true, onStart returns after starting the spice managers and starts no load.
     */
    protected boolean isDataLoaded = false;
    protected String currentFilter = "";
    protected List<T> allItems = new ArrayList<>();
    /**
     * setItems stores the caller's list reference here, not a copy, so later changes to that list
     * show through.
     */
    protected List<T> pendingItems = new ArrayList<>();
    /**
     * Set to true by loadContent each time a refresh or reload begins.
     */
    protected boolean hasRequested;
    /**
     * Cleared by setItems whenever at least one adapter was notified.
     */
    protected boolean isDirty = false;
    /**
     * Set to true by loadContent at the start of every load.
     */
    protected boolean isLoading = false;
    /**
     * Looked up in onCreateView; showProgress and hideProgress need that to have run first.
     */
    private ProgressBar progressBar;

    private Runnable pendingRunnable = null;

    /**
     * Pull-to-refresh reloads using this fragment's own contentType, so the gesture always repeats
     * the same kind of content.
     */
    private RefreshCallback refreshListener = new RefreshCallback() {
        @Override
        public void onRefresh() {
            loadContent(SortableListFragment.this.contentType);
        }
    };

    // Each sort button toggles between its two sort modes on repeated clicks.
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty message makes showMessage show the loading dialog with the default loading
            // text before the sort is applied.
            showMessage("");
            // Tracing button 1: from SORT_DEFAULT a click gives SORT_RANK, a second click gives
            // SORT_PRICE, and a third gives SORT_RANK again, because SORT_PRICE is not SORT_RANK.
            if (v.getId() == R.id.sort_button_1) {
                if (sortMode != SORT_RANK) {
                    sortMode = SORT_RANK;
                    // Buttons are restyled before the sort hook runs, so the highlight reflects
                    // the new mode even if the hook takes time.
                    updateSortButtons();

                    // Audio content goes to applyAudioSort and every other type goes to
                    // applyBookSort, each given the new mode.
                    if(contentType == ContentType.AUDIO.getIntValue()) {
                        applyAudioSort(SORT_RANK);
                    } else {
                        applyBookSort(SORT_RANK);
                    }
                } else {
                    // Reached only when the mode already was SORT_RANK, so a repeated click
                    // switches to the paired mode instead of reapplying the same one.
                    sortMode = SORT_PRICE;
                    updateSortButtons();
                    if(contentType == ContentType.AUDIO.getIntValue()) {
                        applyAudioSort(SORT_PRICE);
                    } else {
                        applyBookSort(SORT_PRICE);
                    }
                }
            } else if (v.getId() == R.id.sort_button_2) {
                // Same toggle as button 1, alternating SORT_INVERT_RANK and SORT_INVERT_PRICE.
                if (sortMode != SORT_INVERT_RANK) {
                    sortMode = SORT_INVERT_RANK;
                    updateSortButtons();
                    if(contentType == ContentType.AUDIO.getIntValue()) {
                        applyAudioSort(SORT_INVERT_RANK);
                    } else {
                        applyBookSort(SORT_INVERT_RANK);
                    }
                } else {
                    sortMode = SORT_INVERT_PRICE;
                    updateSortButtons();
                    if(contentType == ContentType.AUDIO.getIntValue()) {
                        applyAudioSort(SORT_INVERT_PRICE);
                    } else {
                        applyBookSort(SORT_INVERT_PRICE);
                    }
                }

            } else if (v.getId() == R.id.sort_button_3) {
                // Button 3 alternates SORT_DATE and SORT_TITLE; any mode other than SORT_DATE,
                // including SORT_TITLE, leads to SORT_DATE.
                if (sortMode != SORT_DATE) {
                    sortMode = SORT_DATE;
                    updateSortButtons();
                    if(contentType == ContentType.AUDIO.getIntValue()) {
                        applyAudioSort(SORT_DATE);
                    } else {
                        applyBookSort(SORT_DATE);
                    }
                } else {
                    sortMode = SORT_TITLE;
                    updateSortButtons();
                    if(contentType == ContentType.AUDIO.getIntValue()) {
                        applyAudioSort(SORT_TITLE);
                    } else {
                        applyBookSort(SORT_TITLE);
                    }
                }
            } else if (v.getId() == R.id.sort_button_4) {
                // Button 4 alternates SORT_INVERT_DATE and SORT_INVERT_TITLE in the same way.
                if (sortMode != SORT_INVERT_DATE) {
                    sortMode = SORT_INVERT_DATE;
                    updateSortButtons();
                    if(contentType == ContentType.AUDIO.getIntValue()) {
                        applyAudioSort(SORT_INVERT_DATE);
                    } else {
                        applyBookSort(SORT_INVERT_DATE);
                    }
                } else {
                    sortMode = SORT_INVERT_TITLE;
                    updateSortButtons();
                    if(contentType == ContentType.AUDIO.getIntValue()) {
                        applyAudioSort(SORT_INVERT_TITLE);
                    } else {
                        applyBookSort(SORT_INVERT_TITLE);
                    }
                }

            }

        }


    };

    /**
     * Creates both spice managers and the content action handler at construction time; they are
     * only started later in onStart.
     */
    protected SortableListFragment(int contentType) {
        this.contentType = contentType;
        this.spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        secondarySpiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        // The handler receives this fragment, the primary spice manager and the content type, so
        // it shares the manager started and stopped by this fragment's lifecycle.
        contentLoader = new ContentActionHandler(this, spiceManager, contentType);
    }

    /**
     * Same setup as the single-argument constructor, plus the tab callback stored in listCallback.
     */
    protected SortableListFragment(int contentType, TabCallbacks callback) {
        this.contentType = contentType;
        this.listCallback = callback;
        this.spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        secondarySpiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        contentLoader = new ContentActionHandler(this, spiceManager, contentType);
    }

    /**
     * Hook for book, novel and Disney book types, called from onStart and loadContent; does
     * nothing unless a subclass overrides it.
     */
    protected void loadBooks() {

    }

    /**
     * Hook for newspaper and magazine types, called from onStart and loadContent; does nothing
     * unless a subclass overrides it.
     */
    protected void loadMagazines() {

    }


    /**
     * Phone styling: first resets all four buttons to the plain background, normal text style and
     * no icon, then highlights at most one button based on sortMode; for example SORT_DATE marks
     * button 3 with a down arrow while SORT_TITLE marks the same button with an up arrow.
     */
    private void updateSortButtonsCompact() {
        sortButton1.setBackgroundResource(R.drawable.sort_button_background);
        sortButton1.setTextAppearance(getActivity(), R.style.SortButtonText);
        sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sortButton2.setBackgroundResource(R.drawable.sort_button_background);
        sortButton2.setTextAppearance(getActivity(), R.style.SortButtonText);
        sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sortButton3.setBackgroundResource(R.drawable.sort_button_background);
        sortButton3.setTextAppearance(getActivity(), R.style.SortButtonText);
        sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sortButton4.setBackgroundResource(R.drawable.sort_button_background);
        sortButton4.setTextAppearance(getActivity(), R.style.SortButtonText);
        sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // SORT_DEFAULT and any unknown value fall through with every button left in the reset
        // state.
        switch (sortMode) {
            case SORT_DEFAULT:
                break;
            case SORT_RANK:
                sortButton1.setBackgroundResource(R.drawable.sort_button_selected_background);
                sortButton1.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                // Applied after setTextAppearance so the selected button ends at 14sp whatever
                // size the style sets.
                sortButton1.setTextSize(14);
                break;
            case SORT_PRICE:
                sortButton1.setBackgroundResource(R.drawable.sort_button_selected_background);
                sortButton1.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                sortButton1.setTextSize(14);
                break;
            case SORT_INVERT_RANK:
                sortButton2.setBackgroundResource(R.drawable.sort_button_selected_background);
                sortButton2.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                sortButton2.setTextSize(14);
                break;
            case SORT_INVERT_PRICE:
                sortButton2.setBackgroundResource(R.drawable.sort_button_selected_background);
                sortButton2.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                sortButton2.setTextSize(14);
                break;
            case SORT_DATE:
                sortButton3.setBackgroundResource(R.drawable.sort_button_selected_background);
                sortButton3.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                sortButton3.setTextSize(14);
                break;
            case SORT_TITLE:
                sortButton3.setBackgroundResource(R.drawable.sort_button_selected_background);
                sortButton3.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                sortButton3.setTextSize(14);
                break;
            case SORT_INVERT_DATE:
                sortButton4.setBackgroundResource(R.drawable.sort_button_selected_background);
                sortButton4.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                sortButton4.setTextSize(14);
                break;
            case SORT_INVERT_TITLE:
                sortButton4.setBackgroundResource(R.drawable.sort_button_selected_background);
                sortButton4.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                sortButton4.setTextSize(14);
                break;
            default:
                break;
        }
    }

    /**
     * Default only records the mode; subclasses override it to reorder or refetch audio content.
     */
    protected void applyAudioSort(int mode) {
        sortMode = mode;
    }

    /**
     * Default only records the mode; subclasses override it for book-like and other non-audio
     * content.
     */
    protected void applyBookSort(int mode) {
        sortMode = mode;
    }

    /**
     * Init toolbar toolbar.
     *
     * @return the toolbar
     */
    private Toolbar initToolbar() {
        // Lookup runs once; later calls return the cached toolbar, and the cast requires the host
        // activity to be an AppCompatActivity.
        if (toolbar == null) {
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            if (toolbar != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    /**
     * Init loading dialog.
     */
    private void initLoadingDialog() {
        // Created once per fragment instance; showMessage and cancelLoading call it directly and
        // need it to exist.
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }

    }

    /**
     * Init refresh layout.
     */
    private void initRefreshLayout(RefreshCallback listener) {
        // Wraps the layout's swipe view in a RefreshHelper that calls the given listener on a
        // pull; the other refresh and offset code reads swipeRefreshHelper, so this must run
        // during onCreateView.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshHelper = new RefreshHelper(getActivity(), refreshLayout, listener);

    }

    /**
     * Removes the cached widget request result for every sort key, so the next request for any
     * sort order is fetched fresh instead of served from the spice cache.
     */
    public void clearCachedRequests() {
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + keyDefault);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + keyRank);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + keyInvertRank);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + keyDate);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + keyInvertDate);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + keyPrice);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + keyInvertPrice);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + keyTitle);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + keyInvertTitle);
    }


    /**
     * Show message.
     *
     * @param message the message
     */
    private void showMessage(String message) {
        // Returns silently when detached, since the default text needs the activity to read the
        // string resource.
        if(getActivity() == null) return;
        // An empty message means show the standard loading text; any other text is shown as given.
        if (message.isEmpty()) {
            loadingDialog.show(false, getActivity().getString(R.string.loading));
        } else {
            loadingDialog.show(false, message);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded; the refresh gesture is allowed only
        // then, so a downward drag while collapsed expands the header instead of triggering a
        // reload.
        if(verticalOffset == 0)
        swipeRefreshHelper.getSwipeLayout().setEnabled(true);
        else
            swipeRefreshHelper.getSwipeLayout().setEnabled(false);
    }

    /**
     * Cancel loading.
     */
    protected void cancelLoading() {
        // Dismisses the dialog first, then tells the optional dataLoader listener, if one is set.
        loadingDialog.dismissDialog();
        if (dataLoader != null) {
            dataLoader.onTap();
        }
    }

    /**
     * Stop loading.
     */
    protected void stopLoading() {
        // Only clears the refresh indicator; the progress bar is controlled separately through
        // hideProgress.
        swipeRefreshHelper.updateRefreshing(false);
    }

    /**
     * Picks the tablet or phone variant of the button styling; both reset all four buttons and
     * then highlight at most the one that owns sortMode.
     */
    protected void updateSortButtons() {
        // Tablets use the large text styles; the switch below mirrors the phone variant case for
        // case, with the same icons and 14sp size.
        if (AppFeatureFlags.IS_TABLET) {
            sortButton1.setBackgroundResource(R.drawable.sort_button_background);
            sortButton1.setTextAppearance(getActivity(), R.style.SortButtonTextLarge);
            sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            sortButton2.setBackgroundResource(R.drawable.sort_button_background);
            sortButton2.setTextAppearance(getActivity(), R.style.SortButtonTextLarge);
            sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            sortButton3.setBackgroundResource(R.drawable.sort_button_background);
            sortButton3.setTextAppearance(getActivity(), R.style.SortButtonTextLarge);
            sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            sortButton4.setBackgroundResource(R.drawable.sort_button_background);
            sortButton4.setTextAppearance(getActivity(), R.style.SortButtonTextLarge);
            sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            switch (sortMode) {
                case SORT_DEFAULT:
                    break;
                case SORT_RANK:
                    sortButton1.setBackgroundResource(R.drawable.sort_button_selected_background);
                    sortButton1.setTextAppearance(getActivity(), R.style.SortButtonTextLargeSelected);
                    sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                    sortButton1.setTextSize(14);
                    break;
                case SORT_PRICE:
                    sortButton1.setBackgroundResource(R.drawable.sort_button_selected_background);
                    sortButton1.setTextAppearance(getActivity(), R.style.SortButtonTextLargeSelected);
                    sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                    sortButton1.setTextSize(14);
                    break;
                case SORT_INVERT_RANK:
                    sortButton2.setBackgroundResource(R.drawable.sort_button_selected_background);
                    sortButton2.setTextAppearance(getActivity(), R.style.SortButtonTextLargeSelected);
                    sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                    sortButton2.setTextSize(14);
                    break;
                case SORT_INVERT_PRICE:
                    sortButton2.setBackgroundResource(R.drawable.sort_button_selected_background);
                    sortButton2.setTextAppearance(getActivity(), R.style.SortButtonTextLargeSelected);
                    sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                    sortButton2.setTextSize(14);
                    break;
                case SORT_DATE:
                    sortButton3.setBackgroundResource(R.drawable.sort_button_selected_background);
                    sortButton3.setTextAppearance(getActivity(), R.style.SortButtonTextLargeSelected);
                    sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                    sortButton3.setTextSize(14);
                    break;
                case SORT_TITLE:
                    sortButton3.setBackgroundResource(R.drawable.sort_button_selected_background);
                    sortButton3.setTextAppearance(getActivity(), R.style.SortButtonTextLargeSelected);
                    sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                    sortButton3.setTextSize(14);
                    break;
                case SORT_INVERT_DATE:
                    sortButton4.setBackgroundResource(R.drawable.sort_button_selected_background);
                    sortButton4.setTextAppearance(getActivity(), R.style.SortButtonTextLargeSelected);
                    sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                    sortButton4.setTextSize(14);
                    break;
                case SORT_INVERT_TITLE:
                    sortButton4.setBackgroundResource(R.drawable.sort_button_selected_background);
                    sortButton4.setTextAppearance(getActivity(), R.style.SortButtonTextLargeSelected);
                    sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                    sortButton4.setTextSize(14);
                    break;
                default:
                    break;
            }
        } else {
            updateSortButtonsCompact();
        }
    }

    /**
     * Replaces pendingItems with the given list and notifies whichever adapters exist; isDirty is
     * cleared only when at least one adapter was notified, so it stays as it was when neither
     * adapter has been created yet.
     */
    protected void setItems(List<T> items) {
        this.pendingItems = items;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            isDirty = false;
        }
        if (featureAdapter != null) {
            featureAdapter.notifyDataSetChanged();
            isDirty = false;
        }
    }

    /**
     * Does nothing before onCreateView has built the refresh helper.
     */
    protected void startRefresh() {
        if (swipeRefreshHelper != null) {
            swipeRefreshHelper.finishRefresh(true);
        }
    }

    /**
     * Marks a load as started, drops cached widget results so data is fetched again, shows the
     * refresh indicator, then dispatches on the contentType field; the argument is not used in
     * that choice.
     */
    protected void loadContent(int contentTypeId) {
        isLoading = true;
        hasRequested = true;
        clearCachedRequests();
        swipeRefreshHelper.updateRefreshing(true);

        // Book, novel and Disney book types go to loadBooks; newspaper and magazine go to
        // loadMagazines.
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()
                || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            loadBooks();
        } else if (contentType == ContentType.NEWSPAPER.getIntValue() || contentType == ContentType.MAGAZINE.getIntValue()) {
            loadMagazines();
        } else {
            // Any other type, audio included, starts no load here, so the indicator is turned off
            // right away instead of spinning.
            stopLoading();
        }
    }


    /**
     * Needs onCreateView to have run, since it reads the header views and appBarLayout.
     */
    protected void loadHeaderImage(String headerImgUrl) {
        ImageView bookCover = (ImageView) rootView.findViewById(R.id.header_image);
        LinearLayout imageParent = (LinearLayout) rootView.findViewById(R.id.header_image_container);

        // An empty or null URL hides the header container and collapses the app bar; otherwise the
        // bar is expanded and Glide loads the image into the header view.
        if (TextUtils.isEmpty(headerImgUrl)) {
            imageParent.setVisibility(View.GONE);
            appBarLayout.setExpanded(false);
        } else {
            appBarLayout.setExpanded(true);
            Glide.with(getActivity()).load(headerImgUrl).into(bookCover);
        }
    }


    /**
     * INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the surrounding
     * views.
     */
    protected void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * On tablets, re-reads the column count from resources, which can differ with the new
     * configuration, and reapplies the layout manager so the grid reflows.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Phones keep the fixed count set in onCreateView, so there is nothing to redo.
        if (!AppFeatureFlags.IS_TABLET) {
            return;
        }
        // A configuration change can arrive before onCreateView has run; gridLayoutManager is also
        // still null then.
        if (recyclerView == null) {
            return;
        }

        gridLayoutManager.setSpanCount(getResources().getInteger(R.integer.grid_column_count));
        recyclerView.setLayoutManager(gridLayoutManager);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (featureAdapter != null) {
            featureAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add the sortable list menu, including the search action, to the
        // options menu.
        setHasOptionsMenu(true);
        this.initLoadingDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title feature has to be requested on the window before its content is set, which is
        // why it happens here while the dialog is still being built.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates only into an empty menu, so repeated calls or a menu already filled by the host
        // do not add the items a second time.
        if (menu.size() == 0) {
            inflater.inflate(R.menu.sortable_list_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained view is returned as is, so the lookups, listeners and layout manager below
        // are set up only once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.sortable_list_fragment, container, false);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(getActivity(), R.color.toolbar_title));
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getActivity(), R.color.toolbar_title));
        viewToggleButton = (Button) rootView.findViewById(R.id.view_toggle_button);

        // Relies on the layout containing a toolbar, as the navigation icon is set on the result
        // without a null check.
        Toolbar toolbar = this.initToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow closes this dialog rather than navigating in the host activity.
                dismiss();
            }
        });

        // Must run before onStart and loadContent, which use swipeRefreshHelper without checking
        // it.
        this.initRefreshLayout(refreshListener);

        sortButton1 = (Button) rootView.findViewById(R.id.sort_button_1);
        sortButton2 = (Button) rootView.findViewById(R.id.sort_button_2);
        sortButton3 = (Button) rootView.findViewById(R.id.sort_button_3);
        sortButton4 = (Button) rootView.findViewById(R.id.sort_button_4);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);


        // One shared listener handles all four buttons and tells them apart by view id.
        sortButton1.setOnClickListener(sortClickListener);
        sortButton2.setOnClickListener(sortClickListener);
        sortButton3.setOnClickListener(sortClickListener);
        sortButton4.setOnClickListener(sortClickListener);

        filterLayout = (LinearLayout) rootView.findViewById(R.id.filter_layout);

        // All sort buttons and the filter row start hidden, leaving subclasses to show the ones
        // that apply.
        sortButton1.setVisibility(View.GONE);
        sortButton2.setVisibility(View.GONE);
        sortButton3.setVisibility(View.GONE);
        sortButton4.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Change animations are switched off so that notifyDataSetChanged does not make items
        // flash.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Phones always use three columns; tablets read the count from resources.
        int columnCount = 3;

        if (AppFeatureFlags.IS_TABLET) {
            columnCount = getResources().getInteger(R.integer.grid_column_count);
            viewToggleButton.setVisibility(View.VISIBLE);
        } else {
            viewToggleButton.setVisibility(View.GONE);
        }

        // Kept in a field so onConfigurationChanged can change its span count later.
        gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            SearchDialogFragment searchDialogFragment = new SearchDialogFragment();
            // Opens the search dialog through the activity's fragment manager, not this fragment's
            // child manager.
            searchDialogFragment.show(getActivity().getSupportFragmentManager(), "");

            // Returns false even though the search action was handled here.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the offset listener is attached only while the fragment is
        // visible.
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both managers are started on every start, before the early return below, so they run
        // while visible even when data is already loaded.
        secondarySpiceManager.start(getActivity());
        spiceManager.start(getActivity());

        // With data already loaded, onStart neither shows progress nor starts a new load.
        if (isDataLoaded) {
            return;
        } else {
            showProgress();
        }

        // Unlike loadContent, this first load does not clear the request cache, so cached widget
        // results may be used.
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            swipeRefreshHelper.updateRefreshing(true);
            loadBooks();
        } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
            swipeRefreshHelper.updateRefreshing(true);
            loadBooks();
        } else if (contentType == ContentType.NEWSPAPER.getIntValue() || contentType == ContentType.MAGAZINE.getIntValue()) {
            swipeRefreshHelper.updateRefreshing(true);
            loadMagazines();
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            swipeRefreshHelper.updateRefreshing(true);
            stopLoading();
        }

    }

    @Override
    public void onStop() {
        // Loading is cancelled before the managers are told to stop and before the superclass
        // stops.
        cancelLoading();
        secondarySpiceManager.shouldStop();
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * The no-frame, full-screen style has to be set before the dialog is created, which happens
     * after show commits the fragment.
     */
    @Override
    public int show(FragmentTransaction manager, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
        return super.show(manager, tag);
    }

    /**
     * Only analytic events of the reload type trigger a new load; every other notification is
     * ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            if (((AnalyticEvent) data).getType() == AnalyticEvent.TYPE_RELOAD) {
                // Turns the indicator on before loadContent, which also switches it on itself.
                swipeRefreshHelper.updateRefreshing(true);
                loadContent(contentType);
            }
        }
    }

    /**
     * Same style setup as the transaction overload, for callers that pass a FragmentManager.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
        super.show(manager, tag);
    }

}
