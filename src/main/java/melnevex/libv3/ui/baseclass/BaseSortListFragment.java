/*
 * Provides an abstract grid-list fragment that fetches content through two RoboSpice managers and
 * lets the user re-order it with four sort buttons. onCreate builds the progress dialog, and
 * onCreateView inflates the layout once, wires the swipe-refresh helper and the sort buttons, and
 * hides the buttons and their bar. onStart then starts both managers and, while dataLoaded is
 * false, shows the progress bar and calls the load hook matching contentType. The load hooks are
 * empty here, so subclasses supply the requests, the adapter and the items. A swipe or a REFRESH
 * analytic event clears the per-sort caches and reloads, and onStop closes the dialog, stops both
 * managers and empties the image memory cache.
 */
package melnevex.libv3.ui.baseclass;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.config.AppFeatureFlags;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

/**
 * Base class for content list fragments.
 * It provides functionalities to load media and show list of media.
 * There are extras button as sorting button, banner and standard refresh view.
 *
 * @param <T> Model of list of this.
 */
public abstract class BaseSortListFragment<T> extends ManagedDialogFragment
{

    /**
     * Supplied by a subclass. setItems dereferences it without a null check, so it must be set
     * before items arrive; onConfigurationChanged checks it first.
     */
    protected ArrayAdapter<T> adapter;
    /**
     * Found in onCreateView and null before that, which is why onConfigurationChanged checks it
     * before changing the column count.
     */
    protected GridView gridView;
    /**
     * Bound in onCreateView to the sort button bar view, which starts hidden; showBanner works on
     * separate views that it looks up on each call.
     */
    protected LinearLayout bannerLayout;
    /**
     * Inflated once and kept. onCreateView hands it back on later calls, and setupRefreshHelper
     * and showBanner look their child views up inside it.
     */
    protected View rootView;
    protected Button rankButton, dateButton, priceButton, titleButton;
    /**
     * Created in onCreate by ensureProgressDialog. showMessage and cancelPendingWork call it
     * without a null check, so they rely on onCreate having run.
     */
    protected AutoDismissDialog progressDialog;
    protected String filterText = "";
    protected String subtitle = "";
    protected String description = "";
    protected String imageUrl = "";
    protected String linkUrl = "";
    protected String sortPageDefault         = "sortpage_default";
    protected String sortPageRank            = "sortpage_rank";
    protected String sortPageInvertRank      = "sortpage_invertrank";
    protected String sortPageDate            = "sortpage_date";
    protected String sortPageInvertDate      = "sortpage_invertdate";
    protected String sortPagePrice           = "sortpage_price";
    protected String sortPageInvertPrice     = "sortpage_invertprice";
    protected String sortPageTitle           = "sortpage_title";
    protected String sortPageInvertTitle     = "sortpage_inverttitle";
    /**
     * Suffixes that clearSortCaches appends to a fixed prefix to build the nine cache keys it
     * removes, one per sort order plus the default.
     */
    protected String cacheKeyDefault         = "KEY_DEFAULT";
    protected String cacheKeyRank            = "KEY_RANK";
    protected String cacheKeyInvertRank      = "KEY_INVERTRANK";
    protected String cacheKeyDate            = "KEY_DATE";
    protected String cacheKeyInvertDate      = "KEY_INVERTDATE";
    protected String cacheKeyPrice           = "KEY_PRICE";
    protected String cacheKeyInvertPrice     = "KEY_INVERTPRICE";
    protected String cacheKeyTitle           = "KEY_TITLE";
    protected String cacheKeyInvertTitle     = "KEY_INVERTTITLE";
    private SingleActionListener pollingTask;
    protected String keyword                 = "";
    /**
     * Starts at SORT_OFF, which matches no case in either style switch, so no button is
     * highlighted until a sort button is tapped.
     */
    protected int sortMode = SORT_OFF;
    /**
     * Checked in onStart. While it stays false, each onStart shows the progress bar and calls the
     * load hook again.
     */
    protected boolean dataLoaded             = false;
    protected String sortLabel               = "";
    private ProgressBar progressBar;
    /**
     * Sort modes pair up per button: FIRST and FIFTH for rank, SECOND and SIXTH for date, THIRD
     * and SEVENTH for price, FOURTH and EIGHTH for title. A first tap sets the first mode of the
     * pair, and tapping the same button again sets the second.
     */
    protected static final int SORT_OFF          = 0;
    protected static final int SORT_FIRST        = 1;
    protected static final int SORT_SECOND       = 2;
    protected static final int SORT_THIRD        = 3;
    protected static final int SORT_FOURTH       = 4;
    protected static final int SORT_FIFTH        = 5;
    protected static final int SORT_SIXTH        = 6;
    protected static final int SORT_SEVENTH      = 7;
    protected static final int SORT_EIGHTH       = 8;

    protected static final String LABEL_DEFAULT  = "Default";
    protected static final String LABEL_RANK  = "Rank";
    protected static final String LABEL_DATE  = "Date";
    protected static final String LABEL_PRICE  = "Price";
    protected static final String LABEL_TITLE  = "Title";

    protected TabCallbacks contentCallback;
    protected ContentActionHandler listLoader;
    /**
     * Field initialisers run before the constructor body, so this manager already exists when the
     * constructors pass it to ContentActionHandler. It is started in onStart and stopped in
     * onStop.
     */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected JsonErrorSpiceRequest melnevexSpiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    protected List<T> allItems = new ArrayList<T>();
    /**
     * setItems replaces this reference with the caller's list and leaves allItems untouched.
     */
    protected List<T> items = new ArrayList<T>();
    protected boolean refreshing;
    protected boolean isLoading = false;
    private RefreshHelper refreshHelper;
    private boolean hasData;
    protected int contentType;
    protected boolean forceRefresh = false;

    private Runnable pendingTask = null;

    /**
     * Handed to RefreshHelper in onCreateView, so a swipe gesture ends in loadContent, which
     * clears the sort caches before fetching.
     */
    private RefreshCallback refreshListener = new RefreshCallback()
    {
        @Override
        public void onRefresh()
        {
            loadContent(contentType);
        }
    };

    /**
     * Creates the dialog only once, so a repeated call keeps the existing instance.
     */
    private void ensureProgressDialog()
    {
        if (progressDialog == null)
            progressDialog = new AutoDismissDialog(getActivity());
    }

    /**
     * Create the refresh helper in fragment.
     *
     * @param listener Called to refresh item list.
     */
    private void setupRefreshHelper(final RefreshCallback listener)
    {
        // The swipe layout is looked up inside rootView, so this must run after inflation;
        // onCreateView calls it right after inflating.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)rootView.findViewById(ResourceIds.ViewIds.swipeRefresh);
        refreshHelper = new RefreshHelper(getActivity(), refreshLayout, listener);
    }

    /**
     * Called from onStop to close any loading dialog that a sort tap opened before the fragment
     * leaves the screen.
     */
    protected void cancelPendingWork()
    {
        progressDialog.dismissDialog();
        if (pollingTask != null)
            pollingTask.onTap();
    }

    /**
     * Both constructors bind a ContentActionHandler to this fragment, the shared spiceManager and
     * the content type; this one leaves contentCallback null.
     */
    protected BaseSortListFragment(int contentType)
    {
        this.contentType = contentType;
        listLoader = new ContentActionHandler(this, spiceManager, contentType);
    }

    protected BaseSortListFragment(int contentType, TabCallbacks handler)
    {
        this.contentType = contentType;
        this.contentCallback = handler;
        listLoader = new ContentActionHandler(this, spiceManager, contentType);
    }

    /**
     * Recomputes the column count from resources when the configuration changes, but only under
     * the new design and only once the grid exists. The adapter refresh makes the grid lay its
     * cells out again with the new count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppFeatureFlags.newDesign && gridView != null) {
            gridView.setNumColumns(getResources().getInteger(ResourceIds.DimenIds2.gridColumnCount));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Show message in the progress dialog; an empty message shows the default text.
     *
     * @param message Message to show.
     */
    private void showMessage(String message)
    {
        // Returns without showing anything when the fragment is detached, because the default text
        // needs the activity to resolve.
        if(getActivity()== null)
        {
            return;
        }
        // Sort taps pass an empty string, so they get the default loading text.
        if (message.isEmpty())
            progressDialog.show(false, getActivity().getString(ResourceIds.StringIds.loading));
        else
            progressDialog.show(false, message);
    }

    /**
     * Swaps in the new list and tells the adapter to redraw, then clears isLoading to mark the
     * load as finished.
     */
    protected void setItems(List<T>items)
    {
        this.items = items;
        adapter.notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Both sort-mode setters only store the mode here, and sortClickListener has already stored
     * the same value before calling them. Being protected, they can be overridden to react
     * separately for audio and for other content.
     */
    protected void setAudioSortMode(int mode)
    {
        sortMode = mode;
    }

    protected void setOtherSortMode(int mode)
    {
        sortMode = mode;
    }


    /**
     * This removes the cached widget results for every sort key so that each sort order is fetched
     * fresh. The prefix plus a key gives entries such as "key_v3_melnevex_get_by_widget" +
     * "KEY_RANK". Changing either part means cached entries stop matching.
     */
    public void clearSortCaches()
    {
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyDefault);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyRank);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyInvertRank);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyDate);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyInvertDate);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyPrice);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyInvertPrice);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyTitle);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyInvertTitle);
    }

    // The parameter is not used; the fragment's own content type decides what is loaded.
    protected void loadContent(int contentType)
    {
        // Marks the load as a forced refresh and clears every sort cache first, so the fetch that
        // follows is not served from the entries just removed.
        forceRefresh = true;
        refreshing = true;
        clearSortCaches();
        // Routing differs from onStart: DISNEYBOOK and NOVEL also go to loadBooks, NEWSPAPER goes
        // to loadMagazines rather than loadNewspapers, and every other type, AUDIO included, goes
        // to loadAudio.
        if (this.contentType == ContentType.BOOK.getIntValue() || this.contentType == ContentType.DISNEYBOOK.getIntValue() || this.contentType == ContentType.NOVEL.getIntValue())
        {
            loadBooks();
        }
        else if(this.contentType == ContentType.NEWSPAPER.getIntValue() || this.contentType == ContentType.MAGAZINE.getIntValue())
        {
            loadMagazines();
        }
        else
        {
            loadAudio();
        }
    }

    /**
     * Empty load hooks that a subclass overrides for its content types; the base class only
     * decides which one runs.
     */
    protected void loadBooks() {}

    protected void loadAudio(){}

    protected void loadMagazines() {}

    protected void loadNewspapers() {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created here so the dialog exists before any sort tap or onStop uses it.
        ensureProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // View is already created. Return it.
        if(rootView != null)
            return rootView;

        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragmentSortList, container, false);

        setupRefreshHelper(refreshListener);
        rankButton = (Button)rootView.findViewById(ResourceIds.ViewIds.sortRankButton);
        dateButton = (Button)rootView.findViewById(ResourceIds.ViewIds.sortDateButton);
        priceButton = (Button)rootView.findViewById(ResourceIds.ViewIds.sortPriceButton);
        titleButton = (Button)rootView.findViewById(ResourceIds.ViewIds.sortTitleButton);
        progressBar = (ProgressBar)rootView.findViewById(ResourceIds.ViewIds.progressBar);

        // All four buttons share one listener, which tells them apart by view id.
        rankButton.setOnClickListener(sortClickListener);
        dateButton.setOnClickListener(sortClickListener);
        priceButton.setOnClickListener(sortClickListener);
        titleButton.setOnClickListener(sortClickListener);

        bannerLayout = (LinearLayout)rootView.findViewById(ResourceIds.ViewIds.sortButtonBar);

        // The buttons and the bar start hidden, and nothing in this class shows them again, so any
        // change in their visibility is left to subclasses.
        rankButton.setVisibility(View.GONE);
        dateButton.setVisibility(View.GONE);
        priceButton.setVisibility(View.GONE);
        titleButton.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.GONE);

        gridView = (GridView)rootView.findViewById(ResourceIds.ViewIds.gridView);
        // Under the new design the column count comes from an integer resource, so it can vary
        // with screen configuration; otherwise the layout's own setting stays.
        if (AppFeatureFlags.newDesign) {
            gridView.setNumColumns(getResources().getInteger(ResourceIds.DimenIds2.gridColumnCount));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Both managers bind to the activity here and are released in onStop, so requests are tied
        // to the started part of the lifecycle.
        melnevexSpiceManager.start(getActivity());
        spiceManager.start(getActivity());

        // Only BOOK, MAGAZINE, NEWSPAPER and AUDIO start a load here. For any other type the
        // progress bar is still shown, but no hook runs.
        if (!dataLoaded)
        {
            showProgress();
            if(contentType == ContentType.BOOK.getIntValue())
            {
                loadBooks();
            }
            else if(contentType == ContentType.MAGAZINE.getIntValue())
            {
                loadMagazines();
            }
            else if(contentType == ContentType.NEWSPAPER.getIntValue())
            {
                loadNewspapers();
            }
            else if(contentType == ContentType.AUDIO.getIntValue())
            {
                loadAudio();
            }
        }
    }

    private void showProgress()
    {
        // Relies on progressBar from onCreateView, which the framework runs before onStart calls
        // this.
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress()
    {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        progressBar.setVisibility(View.INVISIBLE);
    }

    protected void startRefreshing()
    {
        // Does nothing until onCreateView has built the helper.
        if (refreshHelper != null)
            refreshHelper.finishRefresh(true);
    }

    @Override
    public void onStop()
    {
        // Closes the dialog first, then stops both managers, then clears the memory cache of the
        // ImageLoader singleton, which is shared app-wide, so other screens lose their in-memory
        // bitmaps too.
        cancelPendingWork();
        melnevexSpiceManager.shouldStop();
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if(data instanceof AnalyticEvent){
            AnalyticEvent event = (AnalyticEvent) data;
            if(event.getType() == AnalyticEvent.REFRESH){
                refreshHelper.updateRefreshing(true);
                loadContent(contentType);
            }
        }
    }

    /**
     * Resets all four buttons to the regular look, then highlights the one matching sortMode with
     * the selected background, style and an arrow. For example, SORT_FIRST gives rank a down arrow
     * and SORT_FIFTH gives it an up arrow, while price and title start with an up arrow and flip
     * to down.
     */
    private void applySortButtonStyleLegacy() {
        //set sort buttons as regular status
        rankButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackground);
        rankButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonText);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
        dateButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackground);
        dateButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonText);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
        priceButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackground);
        priceButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonText);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
        titleButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackground);
        titleButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonText);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);

        switch(sortMode)
        {
            case SORT_FIRST:
                rankButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                rankButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableIds.sortArrowDown, 0);
                // setTextSize follows setTextAppearance so that the fixed size of 14 sp overrides
                // whatever size the selected style sets.
                rankButton.setTextSize(14);
                break;
            case SORT_SECOND:
                dateButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                dateButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowDown, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_THIRD:
                priceButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                priceButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowUp, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_FOURTH:
                titleButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                titleButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowUp, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_FIFTH:
                rankButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                rankButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowUp, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_SIXTH:
                dateButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                dateButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowUp, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_SEVENTH:
                priceButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                priceButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowDown, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_EIGHTH:
                titleButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                titleButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowDown, 0);
                titleButton.setTextSize(14);
                break;
        }
    }

    /**
     * Runs the same reset-then-highlight pass as the legacy version but with the new-design text
     * styles, and takes the legacy path when the flag is off. The arrow for each mode is identical
     * in both.
     */
    protected void applySortButtonStyle() {
        if (!AppFeatureFlags.newDesign) {
            applySortButtonStyleLegacy();
            return;
        }
        //set sort buttons as regular status
        rankButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackground);
        rankButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNew);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
        dateButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackground);
        dateButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNew);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
        priceButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackground);
        priceButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNew);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
        titleButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackground);
        titleButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNew);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);

        switch(sortMode)
        {
            case SORT_FIRST:
                rankButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                rankButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNewSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableIds.sortArrowDown, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_SECOND:
                dateButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                dateButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNewSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowDown, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_THIRD:
                priceButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                priceButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNewSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowUp, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_FOURTH:
                titleButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                titleButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNewSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowUp, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_FIFTH:
                rankButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                rankButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNewSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowUp, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_SIXTH:
                dateButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                dateButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNewSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowUp, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_SEVENTH:
                priceButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                priceButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNewSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowDown, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_EIGHTH:
                titleButton.setBackgroundResource(ResourceIds.DrawableIds.sortButtonBackgroundSelected);
                titleButton.setTextAppearance(getActivity(), ResourceIds.StyleIds.sortButtonTextNewSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, ResourceIds.DrawableIds.sortArrowDown, 0);
                titleButton.setTextSize(14);
                break;
        }
    }

    /**
     * Each tap first shows the loading dialog, then picks the mode: a button whose first mode is
     * not active gets that mode, otherwise it switches to its second mode. Trace for rank:
     * SORT_OFF goes to FIRST with a down arrow, a second tap gives FIFTH with an up arrow, and a
     * third gives FIRST again because FIFTH is not FIRST. Tapping date while rank is active moves
     * straight to SECOND.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMessage("");
            if(v.getId() == ResourceIds.ViewIds.sortRankButton)
            {
                if(sortMode != SORT_FIRST)
                {
                    sortMode = SORT_FIRST;
                    applySortButtonStyle();
                    // The content type only decides which setter receives the mode; sortMode
                    // already holds it.
                    if(contentType == ContentType.AUDIO.getIntValue())
                       setAudioSortMode(SORT_FIRST);
                    else
                        setOtherSortMode(SORT_FIRST);

                }
                else
                {
                    sortMode = SORT_FIFTH;
                    applySortButtonStyle();
                    if(contentType == ContentType.AUDIO.getIntValue())
                        setAudioSortMode(SORT_FIFTH);
                    else
                        setOtherSortMode(SORT_FIFTH);
                }
            }
            else if(v.getId() == ResourceIds.ViewIds.sortDateButton)
            {
                if(sortMode != SORT_SECOND)
                {
                    sortMode = SORT_SECOND;
                    applySortButtonStyle();
                    if(contentType == ContentType.AUDIO.getIntValue())
                        setAudioSortMode(SORT_SECOND);
                    else
                        setOtherSortMode(SORT_SECOND);
                }
                else
                {
                    sortMode = SORT_SIXTH;
                    applySortButtonStyle();
                    if(contentType == ContentType.AUDIO.getIntValue())
                        setAudioSortMode(SORT_SIXTH);
                    else
                        setOtherSortMode(SORT_SIXTH);
                }
            }
            else if(v.getId() == ResourceIds.ViewIds.sortPriceButton)
            {
                if(sortMode != SORT_THIRD)
                {
                    sortMode = SORT_THIRD;
                    applySortButtonStyle();
                    if(contentType == ContentType.AUDIO.getIntValue())
                        setAudioSortMode(SORT_THIRD);
                    else
                        setOtherSortMode(SORT_THIRD);
                }
                else
                {
                    sortMode = SORT_SEVENTH;
                    applySortButtonStyle();
                    if(contentType == ContentType.AUDIO.getIntValue())
                        setAudioSortMode(SORT_SEVENTH);
                    else
                        setOtherSortMode(SORT_SEVENTH);
                }
            }
            else if(v.getId() == ResourceIds.ViewIds.sortTitleButton)
            {
                if(sortMode != SORT_FOURTH)
                {
                    sortMode = SORT_FOURTH;
                    applySortButtonStyle();
                    if(contentType == ContentType.AUDIO.getIntValue())
                        setAudioSortMode(SORT_FOURTH);
                    else
                        setOtherSortMode(SORT_FOURTH);
                }
                else
                {
                    sortMode = SORT_EIGHTH;
                    applySortButtonStyle();
                    if(contentType == ContentType.AUDIO.getIntValue())
                        setAudioSortMode(SORT_EIGHTH);
                    else
                        setOtherSortMode(SORT_EIGHTH);
                }
            }
        }
    };

    /**
     * Looks up the container and the image on every call, so rootView must exist. A null or empty
     * url hides the container; otherwise the image request goes to the shared ImageLoader with the
     * common display options, and the container is shown at once.
     */
    protected void showBanner(String url)
    {
        LinearLayout bannerLinearLayout = (LinearLayout)rootView.findViewById(ResourceIds.ViewIds.bannerContainer);
        ImageView bannerImageView = (ImageView)rootView.findViewById(ResourceIds.ViewIds.bannerImage);
        if((url == null) || url.isEmpty())
        {
            bannerLinearLayout.setVisibility(View.GONE);
        }
        else
        {
            ImageLoader.getInstance().displayImage(url, bannerImageView, ImageOptionsHelper.getDisplayOptions());
            bannerLinearLayout.setVisibility(View.VISIBLE);
        }
    }
}
