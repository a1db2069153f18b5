/*
 * An abstract dialog fragment that shows a paged grid of shop widgets for a link URL. It adds a
 * horizontal sort menu, pull-to-refresh and load-on-scroll paging. Subclasses supply fetchWidgets
 * and the content type; a sort-menu tap or setupSortMenu goes through requestWidgets, which
 * replaces the whole list via onWidgetsLoaded, and the scroll listener's loadMore appends further
 * pages. The widgets list and the adapter's items are kept in the same order, so a clicked
 * position maps back to its widget. The loading, empty and requestGeneration fields coordinate
 * paging so that a page is never requested twice and a stale page is never appended.
 */
package melnevex.libv3.audiocategories;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.config.AppFeatureFlags;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.category.CategorySortMenuJson;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.shop.adapter.ShopAdapter;
import melnevex.libv3.ui.shop.list.WidgetAdapter;
import melnevex.libv3.audiolist.SearchDialogFragment;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;
import common.util.collection.CollectionUtils;

/**
 * Also acts as the app bar offset listener, which gates pull-to-refresh, and as the click listener
 * for the shop adapter.
 */
public abstract class WidgetListFragment extends ManagedDialogFragment implements AppBarLayout.OnOffsetChangedListener, ShopAdapter.ItemClickListener {
    /**
     * Argument keys read from getArguments(): the listing URL and the page title.
     */
    public static final String KEY_LINK_URL = "LINK_URL_KEY";
    public static final String KEY_TITLE_PAGE = "TITLE_PAGE_KEY";
    public static final String KEY_CONTENT_TYPE = "CONTENT_TYPE_INT_KEY";
    protected View rootView;
    protected ShopAdapter adapter;
    protected String linkUrl;
    protected String title = "";
    protected SwipeRefreshLayout swipeRefresh;
    protected RecyclerView recyclerView;
    protected GridLayoutManager gridLayoutManager;
    protected AutoDismissDialog progressDialog;
    protected boolean loaded = false;
    protected ContentActions2.ContentActionsBuilder presenter;
    /**
     * Runs the widget requests on the activity's lifecycle: started in onStart and told to stop in
     * onStop, so responses arrive only while the fragment is started.
     */
    protected SpiceManager requestManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected JsonErrorSpiceRequest requestService = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private RecyclerView categoryList;
    /**
     * Holds the widgets in adapter order; onItemClick2 and getWidget index into it by adapter
     * position.
     */
    private List<WidgetInfoServiceV4> widgets = new ArrayList<>();
    /**
     * Becomes true when a loadMore page returns no items, which stops further paging; a sort
     * change or a swipe refresh resets it.
     */
    private boolean empty = false;
    /**
     * Mirrors whether a request is in flight, as set by setRefreshing, so the scroll listener does
     * not start a second page load.
     */
    private boolean loading = false;
    /**
     * Incremented by every requestWidgets call; loadMore captures it so that responses belonging
     * to an earlier listing can be recognised and ignored.
     */
    private int requestGeneration = 0;
    /**
     * Posted to swipeRefresh rather than called directly, so the spinner changes on the view's own
     * message queue even when setRefreshing runs before layout.
     */
    private Runnable showRefresh = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(true);
        }
    };
    private Runnable hideRefresh = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(false);
        }
    };

    protected WidgetListFragment() {
    }

    /**
     * Creates and sets the adapter data.
     */
    private void setupRecyclerView() {
        // The adapter shares requestService with the fragment; configureAdapter lets subclasses
        // adjust it before it is attached.
        adapter = new ShopAdapter(getActivity(), requestService);
        adapter.setOnItemClickListener(this);
        configureAdapter(adapter);

        /* use this setting to improve performance if you know that changes
           in content do not change the layout size of the RecyclerView */
        recyclerView.setHasFixedSize(true);

        /* set adapter to recycler view */
        recyclerView.setAdapter(adapter);
        // Subclass hook runs after the adapter is attached but before the scroll listeners are
        // added.
        onRecyclerReady(recyclerView);
        // Two scroll listeners are registered: the shared tab host's listener and the paging
        // listener below.
        FragmentTabs.getInstance().addScrollListener(recyclerView, null);
        addScrollListener(recyclerView, gridLayoutManager);
    }

    /**
     * Creates the progress dialog lazily and only once, so repeated onCreate calls keep the same
     * instance.
     */
    private void initDialog() {
        if (progressDialog == null)
            progressDialog = new AutoDismissDialog(getActivity());
    }

    /**
     * Records a screen view on the app tracker, passing the page title and link as custom
     * dimensions.
     */
    private void trackScreenEvent(String pageTitle, String linkUrl) {
        Tracker mTracker = ((AnalyticsApplication) AppConfig.getInstance().getContext()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        mTracker.setScreenName("shop-detail");
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        builder.setCustomDimension(6, "article");
        builder.setCustomDimension(7, "");
        builder.setCustomDimension(8, linkUrl);
        builder.setCustomDimension(12, pageTitle);
        mTracker.send(builder.build());
    }

    /**
     * Replaces the whole listing. The copy kept in the widgets field and the adapter items are
     * rebuilt together, each widget wrapped with the subclass's content type.
     */
    private void updateWidgets(List<WidgetInfoServiceV4> widgets) {
        this.widgets.clear();
        this.widgets.addAll(widgets);
        List<ShopItem> shopItems = new ArrayList<>();
        for (WidgetInfoServiceV4 w : widgets) {
            shopItems.add(new WidgetInfoServiceItem(w, getContentType().getIntValue()));
        }
        adapter.setItems(shopItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Load-on-scroll paging. When the last visible row reaches the end of the loaded items, the
     * next page starts at offset totalItemCount.
     */
    private void addScrollListener(RecyclerView recyclerView, final GridLayoutManager layoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.getChildCount();

                // Example: if the first visible position is 15, there are 5 visible children and
                // 20 items in total, then lastInScreen is 20, so loadMore(20, 20) requests items
                // 20 to 39.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Zero means nothing is laid out yet, for example with an empty adapter, so no
                // page is requested.
                if (lastInScreen == 0) return;

                final int pageSize = 20;
                // Paging uses the linkUrl field set by requestWidgets. It is skipped while a
                // request is running, while the spinner shows, or once an empty page has marked
                // the listing as exhausted.
                if (!TextUtils.isEmpty(linkUrl) && lastInScreen == totalItemCount
                        && !loading && !swipeRefresh.isRefreshing() && !isEmpty()) {
                    loadMore(totalItemCount, pageSize);
                }

            }
        });
    }

    /**
     * Loads the first 20 items of a listing and makes it the current one. Bumping the generation
     * invalidates any loadMore response still pending for the previous URL.
     */
    private void requestWidgets(String linkUrl) {
        this.linkUrl = linkUrl;
        requestGeneration++;
        setRefreshing(true);
        BaseRestRequest request = AlacarteClientService.INSTANCE
                .getShopApi()
                .requestWidgetInfo(linkUrl, 0, 20,
                        AppPreferences.isParentalControlOn(getActivity()), WidgetRequestResultServiceV4.class);

        // A successful response marks the fragment as loaded, so onStart does not fetch again; a
        // failure clears the flag, so the next onStart retries.
        requestManager.execute(request, new RequestListener<WidgetRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 result) {
                loaded = true;
                setRefreshing(false);
                // A null or empty result leaves the current items in place and does not set the
                // empty flag.
                if (result != null && result.getData() != null && !CollectionUtils.isEmpty(result.getData().getList())) {
                    onWidgetsLoaded(result.getData().getList(), result.getData().getImageUrl());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loaded = false;
                setRefreshing(false);
            }
        });
    }

    /**
     * Adds a page to the end of both the widgets list and the adapter, keeping their positions
     * aligned; the full notifyDataSetChanged rebinds every row.
     */
    protected void appendWidgets(List<WidgetInfoServiceV4> widgets) {
        this.widgets.addAll(widgets);
        List<ShopItem> shopItems = new ArrayList<>();
        for (WidgetInfoServiceV4 w : widgets) {
            shopItems.add(new WidgetInfoServiceItem(w, getContentType().getIntValue()));
        }
        adapter.addItems(shopItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Default adapter setup turns on price fetching; subclasses may override this to change it.
     */
    protected void configureAdapter(ShopAdapter adapter) {
        adapter.setAutoFetchPrices(true);
    }

    /**
     * Subclass entry point for the initial load and for refresh; it receives the started request
     * manager and the argument link URL.
     */
    abstract void fetchWidgets(SpiceManager spiceManager, String linkUrl);

    public abstract ContentType getContentType();

    /**
     * On large screens the column count comes from a resource; otherwise the grid uses three
     * columns.
     */
    protected int getSpanCount() {
        return AppFeatureFlags.LARGE_SCREEN
                ? getResources().getInteger(ResourceIds.DimenIds2.grid_span_count)
                : 3;
    }

    protected WidgetInfoServiceV4 getWidget(int position) {
        return widgets.get(position);
    }

    /**
     * Falls back to an empty string both when arguments are missing and when the key is absent, so
     * callers can test it with TextUtils.isEmpty.
     */
    protected String getLinkUrl() {
        return this.getArguments() != null
                ? this.getArguments().getString(KEY_LINK_URL, "")
                : "";
    }

    /**
     * Rebuilds the shop item from the widgets list at the clicked adapter position, which relies
     * on both lists staying in the same order.
     */
    @Override
    public void onItemClick2(int position) {
        final ShopItem item = new WidgetInfoServiceItem(widgets.get(position), getContentType().getIntValue());
        presenter.openLink(item, getTitle());
    }

    /**
     * Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0), so a
     * downward drag over a collapsed bar scrolls rather than refreshes.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0)
            swipeRefresh.setEnabled(true);
        else
            swipeRefresh.setEnabled(false);
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Fetches one more page of the current linkUrl. Setting the loading flag first blocks a second
     * page request from further scroll events.
     */
    protected void loadMore(int offset, int limit) {
        // Snapshot compared on response; a requestWidgets call in between changes
        // requestGeneration and the response is dropped.
        final int generation = requestGeneration;
        setRefreshing(true);
        BaseRestRequest request = AlacarteClientService.INSTANCE
                .getShopApi()
                .requestWidgetInfo(linkUrl, offset, limit,
                        AppPreferences.isParentalControlOn(getActivity()), WidgetRequestResultServiceV4.class);

        requestManager.execute(request, new RequestListener<WidgetRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 result) {
                // A page for a listing that has since been replaced is dropped.
                if (generation != requestGeneration) return;
                setRefreshing(false);
                if (result != null && result.getData() != null && !CollectionUtils.isEmpty(result.getData().getList())) {
                    appendWidgets(result.getData().getList());
                } else {
                    // An empty or null page means the end of the listing, so the scroll listener
                    // stops requesting more.
                    setEmpty(true);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed page only clears the loading state and does not set empty, so scrolling
                // to the end again retries the same offset.
                if (generation != requestGeneration) return;
                setRefreshing(false);
            }
        });
    }

    /**
     * Logs the screen view and then opens the link in an in-app web view, keeping the given title
     * instead of the page's HTML title.
     */
    protected void openWebPage(String pageTitle, String link) {
        trackScreenEvent(pageTitle, link);
        new FinestWebView.Builder(getActivity()).titleDefault(pageTitle).updateTitleFromHtml(false).theme(ResourceIds.StyleIds.WebViewTheme)
                .toolbarColorRes(ResourceIds.ColorIds.web_toolbar)
                .titleColorRes(android.R.color.black)
                .showUrl(false).show(link);
    }

    protected String getTitle() {
        // Unlike getLinkUrl, this can return null when arguments exist but have no title.
        return this.getArguments() != null ? this.getArguments().getString(KEY_TITLE_PAGE) : "";
    }

    /**
     * Clears local and adapter items and delegates reloading to the subclass with the argument URL
     * rather than the current sort link.
     */
    protected void refresh() {
        if (widgets != null) {
            widgets.clear();
        }
        if (adapter != null) {
            adapter.clearItems(true);
        }
        fetchWidgets(requestManager, getLinkUrl());
    }

    /**
     * Default handling replaces the listing; the title argument is unused here, and subclasses may
     * override this.
     */
    public void onWidgetsLoaded(List<WidgetInfoServiceV4> widgets, String title) {
        updateWidgets(widgets);
    }

    protected void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /**
     * Builds the sort bar from menu items that share a display name, typically one ascending and
     * one descending link per name. It then loads the first item's link, so items must not be
     * empty.
     */
    public void setupSortMenu(final List<CategorySortMenuJson.DataEntity.ItemEntity> items) {
        /* Remove duplication in display name. */
        final List<String> displayNames = new ArrayList<>();
        // Display names are deduplicated case-sensitively, and any name equal to "default" in any
        // letter case is left off the bar.
        for (CategorySortMenuJson.DataEntity.ItemEntity item : items) {
            String name = item.getDisplayName();
            if (!name.equalsIgnoreCase("default") && !displayNames.contains(name)) {
                displayNames.add(name);
            }
        }
        // With no sortable names the bar is hidden, but the first item's listing is still
        // requested below.
        if (displayNames.size() > 0) {
            /* Set up top menu. */
            WidgetAdapter adapter = new WidgetAdapter() {
                // Tracks the last tapped button so the previous selection can be reset to state 1
                // when another button is chosen.
                private WidgetAdapter.ViewHolder selectedHolder;

                @Override
                public int getItemCount() {
                    return displayNames.size();
                }

                @Override
                public void onBindViewHolder(final WidgetAdapter.ViewHolder holder, int position) {
                    // Reads the position from the holder so that the label and click handler use
                    // its current adapter position.
                    holder.button.setText(displayNames.get(holder.getAdapterPosition()));
                    holder.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedHolder != null && selectedHolder != holder) {
                                selectedHolder.setState(1);
                            }
                            selectedHolder = holder;
                            // Collects every menu item with the tapped display name; these are the
                            // ascending and descending variants to choose between.
                            final List<CategorySortMenuJson.DataEntity.ItemEntity> entities = new ArrayList<>();
                            String name = displayNames.get(holder.getAdapterPosition());
                            for (CategorySortMenuJson.DataEntity.ItemEntity item : items) {
                                if (TextUtils.equals(item.getDisplayName(), name)) {
                                    entities.add(item);
                                }
                            }

                            // Example: a button in state 1 requests its descending link and moves
                            // to 2; the next tap requests the ascending link and moves to 3; the
                            // tap after that goes back to descending. Any other state does
                            // nothing.
                            if (holder.getState() == 1 ||
                                    holder.getState() == 3) {
                                /* Default (1) or ascending (3) state: switch to descending (2). */
                                for (CategorySortMenuJson.DataEntity.ItemEntity item : entities) {
                                    // Clearing empty reopens paging for the new listing before
                                    // requestWidgets replaces it.
                                    if (item.isDesc()) {
                                        setEmpty(false);
                                        requestWidgets(item.getLinkUrl());
                                        holder.setState(2);
                                    }
                                }
                            } else if (holder.getState() == 2) {
                                /* Descending state: switch to ascending. */
                                for (CategorySortMenuJson.DataEntity.ItemEntity item : entities) {
                                    if (!item.isDesc()) {
                                        setEmpty(false);
                                        requestWidgets(item.getLinkUrl());
                                        holder.setState(3);
                                    }
                                }
                            }
                        }
                    });
                }
            };
            categoryList.setAdapter(adapter);
        } else {
            categoryList.setVisibility(View.GONE);
        }
        // Loads the first menu item's link as the initial listing whether or not the bar is shown.
        requestWidgets(items.get(0).getLinkUrl());
    }

    /**
     * On large screens the span count is re-read after a configuration change and the layout
     * manager is reassigned so the grid lays out again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppFeatureFlags.LARGE_SCREEN && recyclerView != null) {
            gridLayoutManager.setSpanCount(getSpanCount());
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * The presenter is created before the URL check so item clicks still have one. With an empty
     * URL a toast is shown and the options menu and progress dialog are skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = ContentActions2.builder(requestService, getActivity());
        if (TextUtils.isEmpty(getLinkUrl())) {
            Toast.makeText(getActivity(), "URL is empty.", Toast.LENGTH_SHORT).show();
            return;
        }
        setHasOptionsMenu(true);
        initDialog();
    }

    /**
     * The dialog window drops its title bar and uses the shared dialog animation; requestFeature
     * has to run here, before any content is set.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.DialogAnimation;
        return dialog;
    }

    /**
     * Inflates the search menu only into an empty menu, so a host that already added items does
     * not get duplicates.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu.size() == 0) {
            inflater.inflate(ResourceIds.MenuIds.menu_search, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns the cached view if one exists, so the inflated hierarchy is reused when the view is
     * created again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* inflate the layout */
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_widget_list, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The search action opens a search dialog on the activity's fragment manager and returns
     * false, leaving the event unconsumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds.ViewIds.action_search) {
            final SearchDialogFragment searchFragment = new SearchDialogFragment();
            searchFragment.show(getActivity().getSupportFragmentManager(), "");
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both request managers are started against the activity before any fetch, since requests only
     * run while they are started.
     */
    @Override
    public void onStart() {
        super.onStart();
        requestService.start(getActivity());
        requestManager.start(getActivity());
        // Fetches only until a requestWidgets response has marked the fragment as loaded, so
        // returning to the screen does not reload the list.
        if (!loaded) {
            setRefreshing(true);
            fetchWidgets(requestManager, getLinkUrl());
        }

        getContextTracker().logScreenView("Screen - Back Issues");
    }

    /**
     * Requests are told to stop before the superclass stops the fragment.
     */
    @Override
    public void onStop() {
        requestService.shouldStop();
        requestManager.shouldStop();
        super.onStop();
    }

    /**
     * Wires the views from the cached root view. The sort bar scrolls horizontally, and
     * pull-to-refresh resets the empty flag before reloading.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* Set up categories sort menu. */
        categoryList = (RecyclerView) rootView.findViewById(ResourceIds.ViewIds.sort_menu_list);
        categoryList.setLayoutManager(new LinearLayoutManager(categoryList.getContext(), LinearLayoutManager.HORIZONTAL, false));

        /* Set up swipe to refresh behaviour. */
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.ViewIds.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                setEmpty(false);
                refresh();
            }
        });

        /* get recycler view */
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.ViewIds.recycler_view);

        // Change animations are turned off so that rebinding rows on notifyDataSetChanged does not
        // make them flicker.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        /* setting layout manager for recycler view */
        gridLayoutManager = new GridLayoutManager(getActivity(), getSpanCount());
        recyclerView.setLayoutManager(gridLayoutManager);

        // Must run after the grid layout manager exists, because the paging listener keeps a
        // reference to it.
        setupRecyclerView();
    }

    /**
     * Keeps the loading flag in step with the spinner. The flag changes immediately, while the
     * spinner changes when the posted runnable runs.
     */
    protected void setRefreshing(boolean refreshing) {
        if (refreshing) {
            loading = true;
            swipeRefresh.post(showRefresh);
        } else {
            loading = false;
            swipeRefresh.post(hideRefresh);
        }
    }

    /**
     * Both show overrides apply the frameless dialog style before showing, so the theme is in
     * place when the dialog is created.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceIds.StyleIds.DialogTheme);
        return super.show(transaction, tag);
    }

    /**
     * Observer callback: a RELOAD analytic event shows the spinner and refreshes the listing;
     * other arguments are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof AnalyticEvent) {
            final AnalyticEvent event = (AnalyticEvent) arg;
            if (event.getType() == AnalyticEvent.RELOAD) {
                setRefreshing(true);
                refresh();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceIds.StyleIds.DialogTheme);
        super.show(manager, tag);
    }

    /**
     * Empty hook that subclasses can override to customise the grid once the adapter is attached.
     */
    public void onRecyclerReady(RecyclerView recyclerView) {
    }
}
