/*
 * Abstract grid screen that lists items of one content type, with an All/New filter popup, a sort
 * button, a count label and pull-to-refresh. The base class owns the views and the state, and the
 * network work goes through abstract hooks: onCreateView inflates the layout once and initViews
 * wires the views and then calls loadBooks, onStart starts the SpiceManager and calls
 * startService, and the filter popup calls loadFilterZero or loadFilterOne. Results come back
 * through loadListener, which asks for a page through loadPage, and through setItems, which swaps
 * the list, ends the refresh and reveals the grid. tabIndex holds the active filter (0 for all, 1
 * for new) and is shared by the popup, the listeners and paging.
 */
package melnevex.libv3.ui.baseclass;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import app.config.AppFeatureFlags;
import app.support.TaggedLog;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.libv3.R;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.listener.ShopItemListener;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.listener.WidgetItemListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.feature.WidgetInfoOrderComparator;
import melnevex.libv3.ui.topseller.TopSellerPopup;
import common.util.collection.CollectionUtils;

public abstract class BaseFilterFragment<T> extends TrackedFragment {
    protected static final int FILTER_ALL = 0;
    protected static final int FILTER_NEW = 1;

    /**
     * Overwritten from contentType by reloadForType each time a refresh or a content update picks
     * the URL to load.
     */
    protected int currentType;
    protected GridView gridView;
    protected List<T> items = new ArrayList<>();
    protected int selectedIndex = -1;
    protected boolean loaded = false;
    protected ArrayAdapter<T> adapter;
    /**
     * Created with the fragment and handed to ContentActionHandler in the constructor, so both
     * share one manager that is started in onStart and told to stop in onStop.
     */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected int pendingType = -1;
    protected AutoDismissDialog loadingDialog;
    protected boolean started;
    protected TopSellerPopup dialog;
    private View rootView;
    private LinearLayout filterButton;
    private LinearLayout sortButton;
    protected TextView countText, filterText;
    private ProgressBar progressBar;
    private SingleActionListener callback;
    protected boolean bookLoaded, magazineLoaded, newspaperLoaded, disneyLoaded, novelLoaded, audioLoaded;
    protected WidgetRequestResult bookResult, magazineResult, newspaperResult, disneyResult, novelResult;
    protected List<T> bookItems = new ArrayList<>();
    protected List<T> magazineItems = new ArrayList<>();
    protected List<T> newspaperItems = new ArrayList<>();
    protected List<T> disneyItems = new ArrayList<>();
    protected List<T> novelItems = new ArrayList<>();
    protected ContentActionHandler contentActionHandler;
    private ListPopupWindow filterPopup;
    private boolean popupShowing = false;
    private ActionMenu.ActionMenuItemListener filterListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int position, int itemId, List<ActionMenuItem> items) {
            // An option that is already active only relabels the filter text; progress is shown
            // and tabIndex changes only when the selection differs from the current tab.
            if (itemId == 0) {
                filterText.setText(getActivity().getString(R.string.filter_all) + " ");
                if (tabIndex != 0) {
                    showProgress();
                    tabIndex = 0;
                }
            } else if (itemId == 1) {
                filterText.setText(getActivity().getString(R.string.filter_new) + " ");
                if (tabIndex != 1) {
                    showProgress();
                    tabIndex = 1;
                    loadFilterOne(contentType);
                }
            }
        }
    };
    /**
     * reloadForType passes these per-type URLs to loadUrl, chosen by the value of contentType.
     */
    protected String bookUrl = "";
    protected String allUrl = "";
    protected String magazineUrl = "";
    protected String newspaperUrl = "";
    protected String disneyUrl = "";
    protected String novelUrl = "";
    protected int contentType;
    private TabCallbacks host;

    public BaseFilterFragment(int contentType, TabCallbacks host) {
        this.contentType = contentType;
        this.host = host;
        // The handler shares this fragment's spiceManager and content type, so its requests follow
        // the same onStart/onStop lifecycle.
        this.contentActionHandler = new ContentActionHandler(this, spiceManager, contentType);
    }

    /**
     * Leaves contentType at 0, host null and contentActionHandler null, so a refresh on such an
     * instance loads allUrl.
     */
    public BaseFilterFragment() {
    }

    private void reloadForType() {
        // Mapping from contentType to URL: 0 gives allUrl, 1 book, 2 magazine, 3 newspaper, 5
        // disney and 6 novel; any other value, for example 4, reaches no branch and calls loadUrl
        // not at all.
        currentType = contentType;
        if (currentType == 0) {
            loadUrl(allUrl);
        } else if (currentType == 1) {
            loadUrl(bookUrl);
        } else if (currentType == 2) {
            loadUrl(magazineUrl);
        } else if (currentType == 3) {
            loadUrl(newspaperUrl);
        } else if (currentType == 5) {
            loadUrl(disneyUrl);
        } else if (currentType == 6) {
            loadUrl(novelUrl);
        }
    }

    private void initViews() {
        // rootView must already be inflated, because every lookup here reads from it; the refresh
        // helper and the filter popup are built before loadBooks, so the subclass's first load
        // finds the views ready.
        initRefresh();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        countText = (TextView) rootView.findViewById(R.id.count_text);
        filterButton = (LinearLayout) rootView.findViewById(R.id.filter_button);
        filterText = (TextView) rootView.findViewById(R.id.filter_text);
        sortButton = (LinearLayout) rootView.findViewById(R.id.sort_button);
        sortButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        initFilterPopup();
        // Tablets take their column count from the grid_columns resource, and every other device
        // gets a single column.
        if (AppFeatureFlags.isTablet) {
            gridView.setNumColumns(getResources().getInteger(R.integer.grid_columns));
        } else {
            gridView.setNumColumns(1);
        }
        loadBooks();
    }

    private void initDialog() {
        // Called from onCreate, so hideLoading can rely on a dialog existing once the fragment is
        // created.
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }
    private void initFilterPopup() {
        filterPopup = new ListPopupWindow(getActivity());
        final ArrayList<String> options = new ArrayList<>();
        // The option labels come from the application context's resources, while the adapter and
        // popup use the activity.
        Resources rsc = AppConfig.getInstance().getContext().getResources();
        String allString = rsc.getString(R.string.filter_all);
        String newString = rsc.getString(R.string.filter_new);
        options.add(allString);
        options.add(newString);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_filter_popup, options);
        filterPopup.setAdapter(adapter);
        filterPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is matched by comparing the option text with the two labels, not by
                // position; choosing the active "All" does nothing at all, while choosing "New"
                // always relabels but reloads only on a change of tab.
                if (options.get(position).equalsIgnoreCase(allString)) {
                    if (tabIndex != 0) {
                        filterText.setText(allString + " ");
                        showProgress();
                        tabIndex = 0;
                        loadFilterZero(contentType);
                    }
                } else if (options.get(position).equalsIgnoreCase(newString)) {
                    filterText.setText(newString + " ");
                    if (tabIndex != 1) {
                        showProgress();
                        tabIndex = 1;
                        loadFilterOne(contentType);
                    }
                }
                // The popup closes after any click on an option.
                if (filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
            }
        });
    }

    //region Tabs
    protected int tabIndex = 0;
    /**
     * Starts true and is cleared by the first setItems call.
     */
    protected boolean firstLoad = true;
    //endregion

    private void initRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // A pull gesture reaches refreshListener, which reloads the current type's URL through
        // reloadForType.
        refreshHelper = new RefreshHelper(getActivity(), swipeRefreshLayout, refreshListener);
    }

    /**
     * Called once, from initViews, when the layout is first inflated.
     */
    protected abstract void loadBooks();

    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    private RefreshHelper refreshHelper;

    private RefreshCallback refreshListener = new RefreshCallback() {
        @Override
        public void onRefresh() {
            reloadForType();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sort button delegates to the subclass, and the filter button toggles the popup
            // using the popupShowing flag rather than asking the popup whether it is visible.
            if (v.getId() == R.id.sort_button) {
                onTabClicked(v);
            } else if (v.getId() == R.id.filter_button) {
                // The popup is rebuilt here if it does not exist yet, so a click never
                // dereferences a null popup.
                if (filterPopup == null) {
                    initFilterPopup();
                }
                // Toggles the filter popup anchored on the filter button
                if (popupShowing) {
                    filterPopup.dismiss();
                    popupShowing = false;
                } else {
                    filterPopup.setAnchorView(v);
                    filterPopup.show();
                    popupShowing = true;
                }
            }
        }
    };

    protected abstract void onTabClicked(View v);

    protected abstract void loadFilterZero(int contentType);

    protected abstract void loadFilterOne(int contentType);

    protected ShopItemListener loadListener = new ShopItemListener() {

        // A cached result (isFromCache true) leads to loading the page for the current tabIndex
        // and contentType; otherwise the error message goes to showError.
        @Override
        public void onSelectItem(String errorMessage, boolean isFromCache) {
            if (isFromCache) {
                loadPage(tabIndex, contentType);
            } else {
                showError(errorMessage);
            }
        }

        @Override
        public void onDeleteItem(String errorMessage) {
            showError(errorMessage);
        }

        @Override
        public void onSelectItemAt(String ooksite, int position, boolean isFromCache) {

        }


        @Override
        public void onMoveItem(String error, int lastId) {

        }
    };

    protected abstract void showError(String errorMessage);

    // region Count
    protected WidgetItemListener countListener = new WidgetItemListener() {

        @Override
        public void onItemClick(String count) {
            // The count arrives already formatted as a string and is shown with two trailing
            // spaces.
            countText.setText(count + "  ");
        }

        @Override
        public void onItemSelected(WidgetInfo widget, int tab) {

        }
    };
    //endregion

    // region Paging
    protected abstract void loadPage(int tabIndex, int contentType);

    //endregion
    protected abstract void startService();

    /**
     * Builds a menu list that starts with a synthetic "All" widget and adds the sub-widgets of
     * every widget whose lower-cased title contains the keyword for contentType; unmatched types
     * fall back to "book". For example, a magazine type with titles "Magazines" and "Books" keeps
     * only the sub-widgets of "Magazines", and these are inserted at index 1 so that a later match
     * lands before an earlier one. The final order, including where "All" ends up, comes from
     * WidgetInfoOrderComparator.
     */
    protected List<WidgetInfo> sortWidgets(List<WidgetInfo> list, int contentType) {
        // An empty input gives an empty result, without the "All" entry.
        if (CollectionUtils.isEmpty(list))
            return new ArrayList<>();
        List<WidgetInfo> filtered = new ArrayList<>();
        WidgetInfo zeroWidget = new WidgetInfo();
        zeroWidget.setTitle("All");
        filtered.add(0, zeroWidget);
        String filter = "book";
        if (contentType == ContentType.BOOK.getIntValue()) {
            filter = "book";
        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            filter = "magazine";
        } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
            filter = "newspaper";
        } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
            filter = "disney";
        } else if (contentType == ContentType.NOVEL.getIntValue()) {
            filter = "novel";
        }
        for (WidgetInfo item : list) {
            if (item.getTitle().toLowerCase().contains(filter)) {
                filtered.addAll(1, item.getSubListSubwidgets());
            }
        }
        Collections.sort(filtered, new WidgetInfoOrderComparator());
        return new ArrayList<>(filtered);
    }

    protected void hideLoading() {
        // Assumes onCreate has already created loadingDialog; after dismissing it, the listener
        // set through setListener is told via onTap.
        loadingDialog.dismissDialog();
        if (callback != null) {
            callback.onTap();
        }
    }

    public void setItems(List<T> items) {
        // Order matters: the refresh indicator is finished first, then the list reference is
        // swapped and the adapter notified, and only then is the grid made visible and the
        // progress bar hidden.
        setRefreshing();
        this.items = items;
        adapter.notifyDataSetChanged();
        firstLoad = false;
        showGrid();
    }

    public void setListener(SingleActionListener callback) {
        this.callback = callback;
    }

    protected abstract void loadUrl(String url);

    /**
     * Only a CONTENT_UPDATED event has an effect: it shows the refresh indicator and reloads the
     * URL for the current content type.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            if (((AnalyticEvent) data).getType() == AnalyticEvent.CONTENT_UPDATED) {
                refreshHelper.updateRefreshing(true);
                reloadForType();
            }
        }
    }

    /**
     * Sends no screen report for this fragment.
     */
    @Override
    protected void sendGoogleAnalyticsScreen() {
    }

    //region Utilities
    private void setRefreshing() {
        // refreshHelper exists only after onCreateView has run initRefresh, so a call before that
        // is skipped.
        if (refreshHelper != null) {
            refreshHelper.finishRefresh(true);
        }
    }

    public void showProgress() {
        // Needs the views from initViews, because progressBar is null before onCreateView.
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showGrid() {
        gridView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the progress bar's layout space, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }
    //endregion

    //region LifeCycle
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets re-read the column count on rotation; phones keep the single column set in
        // initViews.
        if (AppFeatureFlags.isTablet) {
            if (gridView != null) {
                gridView.setNumColumns(getResources().getInteger(R.integer.grid_columns));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the views are bound and loadBooks runs only
        // on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_base_filter, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager is started before startService so that the subclass's requests are issued on
        // a running manager.
        spiceManager.start(getActivity());
        TaggedLog.debug("startservice", "start");
        startService();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the start call in onStart.
        spiceManager.shouldStop();
    }
    //endregion

}
