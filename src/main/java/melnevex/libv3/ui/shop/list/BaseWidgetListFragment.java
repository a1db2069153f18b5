/*
 * Shows a full-screen dialog fragment that lists shop widgets fetched from the link URL in its
 * arguments, with category sort tabs, a collapsing header image, pull-to-refresh and paging on
 * scroll. Subclasses supply loadData, initViews and each widget's content type; onStart calls
 * loadData while categoryLoaded is false, and requestCategorySortMenu sets it once the sort menu
 * arrives. That menu feeds showCategories, which builds tabs and requests widgets through
 * requestCategoryWidgets. That call stores linkUrl, and the scroll listener reuses it for paging
 * with the current item count as offset. Both SpiceManagers start in onStart and stop in onStop.
 */
package melnevex.libv3.ui.shop.list;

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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.R;
import melnevex.libv3.analytics.ShopTracker;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.category.CategorySortMenuJson;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.audiolist.SearchDialogFragment;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.shop.adapter.ShopAdapter;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;

/**
 * Base for shop widget lists; the widgets list and the adapter items are kept in the same order,
 * so an adapter position also indexes the matching widget.
 */
abstract public class BaseWidgetListFragment extends ManagedDialogFragment implements AppBarLayout.OnOffsetChangedListener, ShopAdapter.ItemClickListener {
    /**
     * Argument keys; LINK_URL_ARG holds the URL used for the sort-menu request, while the linkUrl
     * field holds the category URL currently being paged.
     */
    public static final String TITLE_ARG = "TITLE_PAGE_KEY";
    public static final String CONTENT_TYPE_ARG = "CONTENT_TYPE_INT_KEY";
    public static final String LINK_URL_ARG = "LINK_URL_KEY";

    protected AutoDismissDialog loadingDialog;

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected RecyclerView recyclerView;

    protected ShopAdapter adapter;

    protected SpiceManager widgetRequestManager;

    protected melnevex.libv3.library.action.ContentActions2.ContentActionsBuilder presenter;

    protected JsonErrorSpiceRequest serviceRequestManager;
    protected CollapsingToolbarLayout collapsingToolbar;
    /**
     * Set by requestCategoryWidgets; paging is skipped while it is empty, so no more pages load
     * until a category has been requested.
     */
    protected String linkUrl;
    private RecyclerView categoryRecyclerView;
    protected String defaultTitle = "";
    /**
     * Becomes true only after a successful sort-menu request; onStart reloads while it is false,
     * so a failed load is retried on the next start.
     */
    protected boolean categoryLoaded = false;
    /**
     * Set and cleared only by setLoading; while true the scroll listener starts no further page
     * request, which prevents duplicate loads for the same offset.
     */
    private boolean loadingMore = false;
    private Toolbar toolbar;
    protected View rootView;
    protected AppBarLayout appBarLayout;
    protected GridLayoutManager layoutManager;
    /**
     * Both request managers are built here so they exist before onStart starts them;
     * widgetRequestManager runs list and menu requests, and serviceRequestManager is shared with
     * the adapter and the presenter.
     */
    protected BaseWidgetListFragment() {
        super();
        widgetRequestManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        serviceRequestManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    }

    /**
     * Holds the widgets in adapter order; setWidgets replaces it, appendWidgets extends it, and
     * reload clears it.
     */
    private List<WidgetInfoServiceV4> widgets = new ArrayList<WidgetInfoServiceV4>();

    /**
     * Finds the toolbar once and caches it; rootView is reused across view creations, so later
     * calls return the same toolbar without setting the action bar again.
     */
    private Toolbar initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) rootView.findViewById(R.id.HD);
            if (toolbar != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    /**
     * Hook called by setupList after the adapter is attached, before the scroll listeners are
     * added; the default does nothing.
     */
    public void onSetupRecyclerView(RecyclerView recyclerView) {

    }
    /**
     * Replaces both the widget list and the adapter contents, wrapping each widget with the int
     * value of its subclass-chosen content type.
     */
    private <T extends WidgetInfoServiceV4> void setWidgets(List<T> widgets) {
        this.widgets.clear();
        this.widgets.addAll(widgets);

        List<ShopItem> items = new ArrayList<ShopItem>();
        for (T widget :widgets) {
            ContentType type = getContentType4(widget);
            items.add(new WidgetInfoServiceItem(widget, type.getIntValue()));
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a paging listener: when the last visible position reaches the item count, it requests
     * the next page starting at that count.
     */
    private <T> void addScrollListener(RecyclerView recyclerView, final GridLayoutManager layoutManager, final RequestListener<T> listener, final Class<T> clazz) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Child count plus the first visible position gives one past the last shown
                // position; for example, 6 children from position 6 of 12 items gives 12, which
                // equals the total and triggers loading offset 12.
                int topRowCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount(); // count items
                int lastDisplayedItem = topRowCount + layoutManager.findFirstVisibleItemPosition(); // get
                // last
                // display
                if (lastDisplayedItem == 0)
                    return;
                int offset = totalItemCount;
                // The load runs only with a category URL and when no load, swipe refresh or
                // subclass refresh is in progress; otherwise each scroll event at the end would
                // send another request.
                if (!TextUtils.isEmpty(linkUrl) && lastDisplayedItem == totalItemCount && !loadingMore && !swipeRefreshLayout.isRefreshing() && !isRefreshing()) {
                    int limit = 200;
                    loadMore(offset, limit, listener, clazz);
                }
            }
        });
    }

    /**
     * Adds one page to the end of the list and the adapter, keeping both in the same order so
     * positions still map to widgets.
     */
    protected  <T extends WidgetInfoServiceV4> void appendWidgets(List<T> appendingWidgets) {
        widgets.addAll(appendingWidgets);

        List<ShopItem> items = new ArrayList<ShopItem>();
        for (T widget :appendingWidgets) {
            ContentType type = getContentType4(widget);
            items.add(new WidgetInfoServiceItem(widget, type.getIntValue()));
        }
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Subclasses decide the content type per widget; its int value is stored in each list item and
     * passed to the presenter on click.
     */
    abstract public <T extends WidgetInfoServiceV4> ContentType getContentType4(T widgetInfo);

    /**
     * Default adapter setup turns on automatic price fetching; subclasses may override it to
     * change this before the adapter is attached.
     */
    protected void configureAdapter(ShopAdapter adapter) {
        adapter.setAutoFetchPrices(true);
    }

    /**
     * Tablets take the column count from a resource, so it can differ by orientation; other
     * devices always use 3.
     */
    protected int getColumnCount() {
        return app.config.AppFeatureFlags.isTablet ? getResources().getInteger(R.integer.J) : 3;
    }

    protected WidgetInfoServiceV4 getWidget(int position) {
        return widgets.get(position);
    }

    /**
     * Returns an empty string when there are no arguments or no URL, so callers can test it with
     * TextUtils.isEmpty.
     */
    protected String getLinkUrl3() {
        if (getArguments() != null)
            return getArguments().getString(LINK_URL_ARG, "");
        else {
            return "";
        }
    }

    /**
     * Opens the clicked widget through the presenter, rebuilding the item from the widget list at
     * the same position with the fragment title.
     */
    @Override
    public void onItemClick2(int position) {
        presenter.openItem(new WidgetInfoServiceItem(widgets.get(position), getContentType4(widgets.get(position)).getIntValue()), getTitle());
    }

    /**
     * Pull-to-refresh is enabled only when the app bar is fully expanded (offset 0); at any other
     * offset a downward drag expands the bar instead of refreshing.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset == 0) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Must run after onViewCreated has set recyclerView and layoutManager, for example from
     * initViews; the listener and class are passed on to the paging scroll listener.
     */
    protected <T> void setupList(RequestListener<T> requestListener, Class<T> clazz) {
        adapter = new ShopAdapter(getActivity(), serviceRequestManager);
        adapter.setOnItemClickListener(this);
        configureAdapter(adapter);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        onSetupRecyclerView(recyclerView);
        FragmentTabs.getInstance().addScrollListener(recyclerView, null);

        addScrollListener(recyclerView, layoutManager, requestListener, clazz);
    }

    /**
     * A subclass-controlled flag, separate from the swipe spinner, that also blocks paging while
     * true.
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    private boolean isRefreshing = false;

    /**
     * Posted rather than run directly, so the spinner changes on the view's thread even when
     * setLoading is called from request callbacks.
     */
    private Runnable showLoadingRunnable = new Runnable() {

        public void run() {
            swipeRefreshLayout.setRefreshing(true);
        }
    };

    private Runnable hideLoadingRunnable = new Runnable() {

        public void run() {
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Marks loading first so the scroll listener does not fire a second request, then fetches
     * limit items from offset for linkUrl, applying the parental control setting.
     */
    protected <T> void loadMore(int offset, int limit, RequestListener<T> listener, Class<T> clazz) {
        setLoading(true);
        BaseRestRequest<T> requestSpiceListRequest = AlacarteClientService.INSTANCE.getShopApi(). requestWidgetInfo(linkUrl, offset, limit, AppPreferences.isParentalControlOn(getActivity()), clazz);
        widgetRequestManager.execute(requestSpiceListRequest, listener);
    }

    /**
     * Records analytics for the widget, then opens its link URL in an in-app web view titled with
     * the widget title.
     */
    protected void openWidgetWeb(WidgetInfoServiceV4 widgetInfoServiceV4) {
        trackWidgetClick(widgetInfoServiceV4);
        new FinestWebView.Builder(getActivity()).titleDefault(widgetInfoServiceV4.getTitle()).updateTitleFromHtml(false).theme(R.style.z).toolbarColorRes(R.color.Z1).titleColorRes(android.R.color.black).showUrl(false).show(widgetInfoServiceV4.getLinkUrl());
    }
    /**
     * Sends a screen view named shop-detail with article, article id and title dimensions, then
     * sends the category and publisher only when the tracker accepts their ids.
     */
    private void trackWidgetClick(WidgetInfoServiceV4 item) {
        AnalyticsApplication app = (AnalyticsApplication) AppConfig.getInstance().getContext();
        Tracker tracker = app.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName("shop-detail");
        HitBuilders.ScreenViewBuilder eventBuilder2 = new HitBuilders.ScreenViewBuilder();
        eventBuilder2.setCustomDimension(6, "article");
        eventBuilder2.setCustomDimension(7, "");
        eventBuilder2.setCustomDimension(8, item.getArticleId());
        eventBuilder2.setCustomDimension(12, item.getTitle());
        tracker.send(eventBuilder2.build());

        ShopTracker shopTracker = new ShopTracker();
        if (shopTracker.isValidId(item.getPrimaryCategoryId())) {
            shopTracker.trackPrimaryCategoryId(item.getPrimaryCategoryId(), getActivity());
            shopTracker.trackPrimaryCategoryName(item.getPrimaryCategoryName(), getActivity());
        }
        if (shopTracker.isValidId(item.getPublisherId())) {
            shopTracker.trackPublisherId(item.getPublisherId(), getActivity());
            shopTracker.trackPublisherName(item.getPublisherName(), getActivity());
        }
    }

    /**
     * Returns null if arguments exist without a title, and an empty string when there are no
     * arguments.
     */
    protected String getTitle() {
        if (getArguments() != null) {
            return getArguments().getString(TITLE_ARG);
        } else {
            return "";
        }
    }

    /**
     * Empties the local list and the adapter before loadData so that data arriving again is not
     * appended to stale items.
     */
    protected void reload() {
        if (widgets != null) {
            widgets.clear();
        }
        if (adapter != null) {
            adapter.clearItems(true);
        }
        loadData();
    }

    abstract protected void loadData();

    protected void setAdapterListener(ShopAdapter.ItemClickListener listener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    abstract protected void initViews();

    /**
     * Shows the fragment title in the collapsing toolbar, replaces the list, and expands or
     * collapses the header depending on whether headerUrl is empty.
     */
    public <T extends WidgetInfoServiceV4> void showWidgets(List<T> widgets, String headerUrl) {
        collapsingToolbar.setTitle(getTitle());
        setWidgets(widgets);
        loadHeaderImage(headerUrl);

    }

    protected void setRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }

    /**
     * On tablets the span count is recalculated because the column resource may change with
     * orientation; the layout manager is set again so the grid is laid out once more.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (app.config.AppFeatureFlags.isTablet && recyclerView != null) {
            layoutManager.setSpanCount(getColumnCount());
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * With an empty link URL a toast is shown and setup stops early, so no options menu is enabled
     * and no loading dialog is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = ContentActions2.builder(serviceRequestManager, getActivity());

        if (TextUtils.isEmpty(getLinkUrl3())) {
            Toast.makeText(getActivity(), "URL is empty.", Toast.LENGTH_SHORT).show();
            return;
        }

        setHasOptionsMenu(true);
        initLoadingDialog();
    }

    /**
     * The title feature is turned off before the dialog content is set, which the window requires,
     * and a custom window animation style is applied.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.N4;
        return dialog;
    }

    /**
     * Inflates the menu only when it is empty, so a host that has already added items does not get
     * duplicates.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu.size() == 0) {
            inflater.inflate(R.menu.g, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns the cached root view on later calls, so views and listeners set earlier are kept
     * when the fragment view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.p, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The search item opens a search dialog but returns false, leaving the event unconsumed for
     * other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mo) {
            new SearchDialogFragment().show(getActivity().getSupportFragmentManager(), "");
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pairs with onResume so the offset listener is attached only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
    }

    /**
     * Request managers must be started before loadData sends any request through them.
     */
    @Override
    public void onStart() {
        super.onStart();
        serviceRequestManager.start(getActivity());
        widgetRequestManager.start(getActivity());

        if (!categoryLoaded) {
            setLoading(true);
            loadData();
        }

        getContextTracker().logScreenView("Screen - Back Issues");
    }

    /**
     * Managers are told to stop before the superclass stop, the reverse of onStart.
     */
    @Override
    public void onStop() {
        serviceRequestManager.shouldStop();
        widgetRequestManager.shouldStop();
        super.onStop();
    }
    /**
     * Looks up the views from rootView, styles the collapsing toolbar, wires back navigation and
     * pull-to-refresh, sets up the grid, then calls initViews last so subclasses see every view
     * ready.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.X0);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.k6);
        categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.Ur);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(categoryRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        collapsingToolbar.setTitle(" ");
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getActivity(), R.color.Z1));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(getActivity(), R.color.Z1));
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.I3);

        Toolbar toolbar = initToolbar();
        toolbar.setNavigationIcon(R.drawable.t8);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.Vw);
        // A pull clears the subclass refresh flag and reloads from scratch.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                setRefreshing(false);
                reload();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.Rr);
        // Change animations are switched off so items updated in place, for example when prices
        // arrive, do not flash.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        layoutManager = new GridLayoutManager(getActivity(), getColumnCount());
        recyclerView.setLayoutManager(layoutManager);

        initViews();
    }

    /**
     * Builds unique tab titles from the entries, skipping any named default in any letter case;
     * with no titles the tab strip is hidden. Either way it loads the first entry's URL. Example:
     * default, Price, Price, Date gives tabs Price and Date and loads the default URL.
     */
    public <T> void showCategories(List<CategorySortMenuJson.DataEntity.ItemEntity> items, RequestListener<T> listener, Class<T> clazz) {
        List<String> titles = new ArrayList<>();
        for (CategorySortMenuJson.DataEntity.ItemEntity item : items) {
            String displayName = item.getDisplayName();
            if (!displayName.equalsIgnoreCase("default") && !titles.contains(displayName)) {
                titles.add(displayName);
            }
        }
        if (titles.size() > 0) {
            CategoryTabAdapter categoryTabAdapter = new CategoryTabAdapter(this, titles, items, listener, clazz);
            categoryRecyclerView.setAdapter(categoryTabAdapter);
        } else {
            categoryRecyclerView.setVisibility(View.GONE);
        }
        // Callers must pass a non-empty list; requestCategorySortMenu returns before this point
        // when the list is empty.
        requestCategoryWidgets(items.get(0).getLinkUrl(), listener, clazz);
    }

    /**
     * Tab strip adapter; each tab is a display name, and clicking it loads the descending or the
     * ascending entry with that name.
     */
    private class CategoryTabAdapter extends WidgetAdapter {
        final List titles;
        final List entities;
        final RequestListener listener;
        final BaseWidgetListFragment fragment;
        final Class itemClass;
        /**
         * The holder of the tab selected last, shared by all click listeners of this adapter so a
         * new selection can reset the old one.
         */
        ViewHolder viewHolder;

        CategoryTabAdapter(BaseWidgetListFragment fragment, List titles, List entities, RequestListener listener, Class itemClass) {
            this.fragment = fragment;
            this.titles = titles;
            this.entities = entities;
            this.listener = listener;
            this.itemClass = itemClass;
        }

        /**
         * Reads the title by the holder's adapter position and attaches a fresh click listener for
         * this holder on each bind.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.button.setText((String)titles.get(holder.getAdapterPosition()));
            holder.setOnItemClickListener(new CategoryTabClickListener(this, holder));
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        private class CategoryTabClickListener implements View.OnClickListener {

            final CategoryTabAdapter adapter;
            final ViewHolder holder;

            CategoryTabClickListener(CategoryTabAdapter adapter, ViewHolder holder) {
                this.adapter = adapter;
                this.holder = holder;
            }

            // tab states: 1 = not selected, 2 = sorted descending, 3 = sorted ascending
            @Override
            public void onClick(View v) {
                // Resets the previously selected tab to the unselected state, unless the same tab
                // was tapped again, so it keeps its sort state.
                if (viewHolder != null) {
                    if (viewHolder != holder) {
                        viewHolder.setState(1);
                    }
                }
                viewHolder = holder;

                // Collects every entry whose display name matches this tab, usually its descending
                // and ascending variants.
                List filteredItems = new ArrayList();
                String title = (String) titles.get(holder.getAdapterPosition());
                for (CategorySortMenuJson.DataEntity.ItemEntity item : (List<CategorySortMenuJson.DataEntity.ItemEntity>) entities) {
                    if (TextUtils.equals(item.getDisplayName(), title)) {
                        filteredItems.add(item);
                    }
                }

                // From unselected or ascending, load the descending entry and mark the tab
                // descending; for example, first tap descending, second tap ascending, third tap
                // descending again.
                if (holder.getState() == 1 ||
                        holder.getState() == 3) {
                    for (CategorySortMenuJson.DataEntity.ItemEntity item : (List<CategorySortMenuJson.DataEntity.ItemEntity>) filteredItems) {
                        if (item.isDesc()) {
                            fragment.setRefreshing(false);
                            fragment.requestCategoryWidgets(item.getLinkUrl(), listener,
                                    itemClass);
                            holder.setState(2);
                        }
                    }
                } else {
                    if (holder.getState() == 2) {
                        for (CategorySortMenuJson.DataEntity.ItemEntity item : (List<CategorySortMenuJson.DataEntity.ItemEntity>) filteredItems) {
                            if (!item.isDesc()) {
                                fragment.setRefreshing(false);
                                fragment.requestCategoryWidgets(item.getLinkUrl(), listener,
                                        itemClass);
                                holder.setState(3);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With no URL the app bar collapses; otherwise Glide loads the image and a copy blurred with
     * radius 80 into the shadow view, and the bar expands.
     */
    protected void loadHeaderImage(String url) {
        ImageView header_image = (ImageView) rootView.findViewById(R.id.Rc);
        ImageView header_Shadow = (ImageView) rootView.findViewById(R.id.jb);
        String headerUrl = url;

        if (TextUtils.isEmpty(headerUrl)) {
            appBarLayout.setExpanded(false);
        } else {
            com.bumptech.glide.Glide.with(getActivity()).load(headerUrl)
                    .into(header_image);
            // header: blurred shadow image
            com.bumptech.glide.Glide.with(getActivity()).load(headerUrl)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), com.bumptech.glide.Glide.get(getContext()).getBitmapPool(), 80)).into(header_Shadow);
            appBarLayout.setExpanded(true);
        }
    }

    /**
     * Keeps the paging guard and the swipe spinner in step; callbacks must call setLoading(false)
     * so that paging can resume.
     */
    protected void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingMore = true;
            swipeRefreshLayout.post(showLoadingRunnable);
        } else {
            loadingMore = false;
            swipeRefreshLayout.post(hideLoadingRunnable);
        }
    }

    /**
     * The no-frame style must be set before the dialog is created, so it is set here just before
     * showing.
     */
    @Override
    public int show(androidx.fragment.app.FragmentTransaction transaction, String tag) {
        setStyle(STYLE_NO_FRAME, R.style.P4);
        return super.show(transaction, tag);
    }

    /**
     * Stores the URL so later pages come from this category, then requests the first 200 items
     * from offset 0.
     */
    protected <T> void requestCategoryWidgets(String linkUrl,  final RequestListener<T> listener, Class<T> clazz) {
        this.linkUrl = linkUrl;
        setLoading(true);
        BaseRestRequest<T> request = AlacarteClientService.INSTANCE.getShopApi().requestWidgetInfo(linkUrl, 0, 200, AppPreferences.isParentalControlOn(getActivity()), clazz);
        widgetRequestManager.execute(request, listener);
    }

    /**
     * Observer callback; only a REFRESH analytic event triggers a reload, with the spinner shown
     * first.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            if (((AnalyticEvent) data).getType() == AnalyticEvent.REFRESH) {
                setLoading(true);
                reload();
            }
        }
    }

    /**
     * Does nothing without a link URL; otherwise it fetches the sort menu and passes its items
     * with the caller's listener to showCategories.
     */
    protected <T> void requestCategorySortMenu(final RequestListener<T> listener, final Class<T> clazz) {
        if (TextUtils.isEmpty(getLinkUrl3())) {
            return;
        }
        setLoading(true);
        RequestListener<CategorySortMenuJson> requestListener = new RequestListener<CategorySortMenuJson>() {

            @Override
            public void onRequestSuccess(final CategorySortMenuJson result) {
                categoryLoaded = true;
                setLoading(false);
                // Success with no items still sets categoryLoaded, so onStart does not retry, but
                // no tabs or widgets are requested.
                if (result == null || result.getData() == null || org.springframework.util.CollectionUtils.isEmpty(result.getData().getItems())) {
                    return;
                }

                showCategories(result.getData().getItems(), listener, clazz);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Failure leaves categoryLoaded false so the next onStart calls loadData again.
                categoryLoaded = false;
                setLoading(false);
            }
        };
        widgetRequestManager.execute(AlacarteClientService.INSTANCE.getShopApi().requestCategorySortMenuJson(getLinkUrl3(), AppPreferences.isParentalControlOn(getActivity())), requestListener);
    }

    /**
     * Same style setting as the transaction overload, for showing through a fragment manager.
     */
    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        setStyle(STYLE_NO_FRAME, R.style.P4);
        super.show(manager, tag);
    }
}
