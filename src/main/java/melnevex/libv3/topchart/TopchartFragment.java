/*
 * Shows a top-chart screen: a category selector and a payment selector above a grid of shop items,
 * all filled by a TopchartPresenter through the View2 callbacks. The presenter loads the category
 * menu, then the payment menu for a category, then pages of items for a payment entry. Category
 * entries can nest, and each level opens its own popup headed by a back entry. Scrolling to the
 * end asks for the next 20 items until an empty page sets the loading flag, which a swipe refresh
 * or a new selection clears.
 */
package melnevex.libv3.topchart;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.config.AppFeatureFlags;
import common.util.collection.CollectionUtils;
import melnevex.lib.DisplayUtils;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.shop.adapter.ShopAdapter;
import melnevex.libv3.menu.tree.BackMenuNode;
import melnevex.libv3.menu.tree.MenuNode;
import melnevex.libv3.ui.base.FragmentTabs;

public class TopchartFragment extends TrackedFragment implements TopchartContract.View2 {

    /**
     * Bundle key holding the ContentType's int value, written by newInstance and read back by
     * getContentType.
     */
    protected static final String ARG_CONTENT_TYPE = "KEY_ARGS_CONTENT_TYPE";
    public static final int VIEW_MODE_GRID = 0;
    public static final int VIEW_MODE_LIST = 1;

    protected SwipeRefreshLayout swipeRefresh;

    protected ProgressBar categoryProgress;
    protected TextView categoryText;

    protected ProgressBar paymentProgress;
    protected TextView paymentText;

    private LinearLayout categoryLayout;
    private LinearLayout paymentLayout;

    private RecyclerView recyclerView;

    protected ShopAdapter adapter;
    /**
     * Set true here only when an appended page comes back empty. While it is true, the scroll
     * listener stops requesting pages; a swipe refresh or a new category or payment selection
     * clears it.
     */
    private boolean loading = false;
    /**
     * Mirrors showRefreshing and hideRefreshing, so the scroll listener skips paging while a
     * widget request runs, even before the posted spinner change has happened.
     */
    private boolean refreshing = false;


    /**
     * Copies of the last non-empty menus pushed by the presenter; the popups themselves read the
     * lists passed to showPaymentMenu and showCategoryMenu.
     */
    private List<MenuNode> payments = new ArrayList<>();
    private List<MenuNode> categories = new ArrayList<>();

    private TopchartPresenter presenter;
    /**
     * Shared with the presenter and the ShopAdapter, so both send requests through the one manager
     * that onStart and onStop start and stop.
     */
    protected JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);


    /**
     * Handed to the presenter only once, in onCreate, so setMenuType has effect only if called
     * before that; otherwise the presenter gets 0.
     */
    private int menuType;

    /**
     * Builds a modal popup anchored to the given view whose rows show each node's title, sized to
     * the widest row. Back entries get a left arrow, entries with widgets and sub-menus get a
     * right arrow to mark another level, and all others get no icon, which also clears icons left
     * on recycled rows.
     */
    private ListPopupWindow createPopupWindow(final View anchor, final List<MenuNode> menuItems) {

        final ListPopupWindow popup = new ListPopupWindow(anchor.getContext());
        popup.setModal(true);
        popup.setAnchorView(anchor);
        popup.setDropDownAlwaysVisible(false);

        final ListAdapter adapter = new ArrayAdapter<MenuNode>(anchor.getContext(),
                android.R.layout.simple_list_item_1, menuItems) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);

                final MenuNode menuItem = menuItems.get(position);
                view.setText(menuItem.getTitle());

                if (menuItem instanceof BackMenuNode) {

                    Drawable arrowLeft = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_left);
                    view.setCompoundDrawablesWithIntrinsicBounds(arrowLeft, null, null, null);

                } else if (menuItem.hasWidgets() && !CollectionUtils.isNullOrEmpty(menuItem.getSubMenus())) {

                    Drawable arrowRight = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_right);
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRight, null);

                } else {

                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                }

                return view;

            }
        };

        popup.setAdapter(adapter);

        final int measureContentWidth = measureContentWidth(adapter);

        popup.setContentWidth(measureContentWidth);

        return popup;

    }

    /**
     * Handles a tap on one level of the category popup. A back entry reopens its stored parent
     * list, an entry with widgets and non-empty sub-menus opens them as a new level, and any other
     * entry is a leaf that selects that category and shows its title. Each new level gets its own
     * listener from this method, so nesting can go any depth.
     */
    private AdapterView.OnItemClickListener createItemClickListener(final View anchor, final ListPopupWindow popupWindow, final List<MenuNode> menuItems) {

        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {

                MenuNode item = menuItems.get(position);

                // The current popup closes before any new one opens, so only one level is visible
                // at a time.
                popupWindow.dismiss();

                if (item instanceof BackMenuNode) {

                    BackMenuNode back = (BackMenuNode) item;
                    final ListPopupWindow popup = createPopupWindow(anchor, back.getItems());
                    popup.setOnItemClickListener(createItemClickListener(anchor, popup, back.getItems()));
                    popup.show();

                } else if (item.hasWidgets() && !CollectionUtils.isNullOrEmpty(item.getSubMenus())) {

                    // Copied so that inserting the back entry leaves the node's own sub-menu list
                    // unchanged. The back entry holds the current level's list, so choosing it
                    // returns here; when the first sub-menu already is a back entry, no second one
                    // is added.
                    final List<MenuNode> items = new ArrayList<>(item.getSubMenus());
                    if (!(items.get(0) instanceof BackMenuNode)) {
                        items.add(0, new BackMenuNode(menuItems));
                    }

                    final ListPopupWindow popup = createPopupWindow(anchor, items);
                    popup.setOnItemClickListener(createItemClickListener(anchor, popup, items));
                    popup.show();

                } else {

                    onCategorySelected(item);
                    categoryText.setText(item.getTitle());

                }
            }


        };

    }

    private int getMenuType() {
        return this.menuType;
    }

    /**
     * Wires swipe-to-refresh, the grid, pagination and the adapter. The column count comes from
     * one resource for SKILLLANE content, from another when AppFeatureFlags.MULTI_COLUMN is on,
     * and is 1 otherwise.
     */
    private void setupViews() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the end-of-list flag first so pages can load again after the reload.
                setLoading(false);
                refreshContent();
            }
        });


        GridLayoutManager gridLayoutManager = null;

        final ContentType contentType = getContentType();

        if (contentType == ContentType.SKILLLANE) {

            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.topchart_skilllane_column_count));

        } else if (AppFeatureFlags.MULTI_COLUMN) {

            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.topchart_column_count));

        } else {

            gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        }

        recyclerView.setLayoutManager(gridLayoutManager);

        addPaginationListener(recyclerView);

        FragmentTabs.getInstance().addScrollListener(recyclerView, null);

        // The adapter outlives view recreation, so items already loaded stay and onViewCreated can
        // skip the initial menu request.
        if (adapter == null) {

            adapter = new ShopAdapter(getActivity(), spiceManager);

            adapter.setCompactMode(true);

        }

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);

    }

    /**
     * Returns the popup width: every row is measured with no size limit, the widest is kept, and
     * 16 dp is added. A row view is reused while consecutive rows share a view type and dropped
     * when the type changes, with one throwaway FrameLayout as parent. For example, rows of 140,
     * 212 and 180 px on a screen where 16 dp is 32 px give 212 + 32 = 244 px.
     */
    private int measureContentWidth(ListAdapter listAdapter) {
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final ListAdapter adapter = listAdapter;
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(getContext());
            }

            itemView = adapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth + DisplayUtils.dpToPx(16,getActivity());
    }

    /**
     * Stores the content type as its int value in the arguments, so it survives fragment
     * recreation and is read again in onCreate and setupViews.
     */
    public static TopchartFragment newInstance(ContentType contentType) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CONTENT_TYPE, contentType.getIntValue());
        TopchartFragment topchartFragment = new TopchartFragment();
        topchartFragment.setArguments(bundle);
        return topchartFragment;
    }


    /**
     * Falls back to BOOK when there are no arguments or no stored value.
     */
    private ContentType getContentType() {
        if (getArguments() != null) {
            return ContentType.parseType(getArguments().getInt(ARG_CONTENT_TYPE, ContentType.BOOK.getIntValue()));
        }
        return ContentType.BOOK;
    }


    /**
     * Asks for the next page when the visible range reaches the item count, using the child count
     * plus the first visible position. With 6 children, first visible position 14 and 20 items,
     * the sum is 20, so loadPage(20, 20) asks for 20 items from offset 20. A zero sum means an
     * empty list and is ignored; a running refresh or a set loading flag also stops the request.
     */
    private void addPaginationListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

                if (view.getLayoutManager() == null) {
                    return;
                }

                if (view.getLayoutManager() instanceof GridLayoutManager) {

                    GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
                    int firstVisiableItemPosition = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastItem = firstVisiableItemPosition + layoutManager.findFirstVisibleItemPosition();
                    if (lastItem == 0) {
                        return;
                    }
                    if (lastItem == totalItemCount) {
                        if (refreshing || swipeRefresh.isRefreshing() || isLoading()) {
                            return;
                        }
                        loadPage(totalItemCount, 20);
                    }

                }

            }
        });
    }


    private void showCategoryPopup(View anchor, List<MenuNode> menuItems) {

        final ListPopupWindow popup = createPopupWindow(anchor, menuItems);
        popup.setModal(true);
        popup.setOnItemClickListener(createItemClickListener(anchor, popup, menuItems));
        popup.show();

    }

    private void loadCategoryMenu() {
        presenter.loadCategoryMenu();
    }

    @Override
    public void hidePaymentProgress() {
        paymentProgress.setVisibility(View.GONE);
    }

    /**
     * Sets the flag at once but posts the spinner change to the SwipeRefreshLayout's queue instead
     * of applying it within this call.
     */
    @Override
    public void showRefreshing() {
        refreshing = true;
        swipeRefresh.post(showRefreshTask);
    }

    @Override
    public void hideCategoryProgress() {
        categoryProgress.setVisibility(View.GONE);
    }

    /**
     * Ignores null or empty lists, keeping the previous menu and click handler. Otherwise it shows
     * the first entry's title, the entry the presenter has already started loading items for, and
     * makes the payment row open a one-level popup of these entries.
     */
    @Override
    public void showPaymentMenu(final List<MenuNode> menus) {

        if (CollectionUtils.isNullOrEmpty(menus)) {
            return;
        }

        payments.clear();
        payments.addAll(menus);

        paymentText.setText(menus.get(0).getTitle());

        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ListPopupWindow popup = createPopupWindow(view, menus);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        popup.dismiss();

                        MenuNode menuNode = menus.get(i);

                        // A back entry here does not navigate: it closes the popup and reopens the
                        // same list by clicking the row again.
                        if (menuNode instanceof BackMenuNode) {
                            paymentLayout.performClick();
                            return;
                        }

                        onPaymentSelected(menuNode);
                        paymentText.setText(menuNode.getTitle());
                    }
                });
                popup.show();
            }
        });

    }

    /**
     * Ignores null or empty lists; otherwise it titles the category row with the first entry,
     * whose payment menu the presenter has already requested, and lets the row open the nested
     * category popup.
     */
    @Override
    public void showCategoryMenu(final List<MenuNode> menus) {

        if (CollectionUtils.isNullOrEmpty(menus)) {
            return;
        }

        categories.clear();
        categories.addAll(menus);

        categoryText.setText(menus.get(0).getTitle());

        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryPopup(view, menus);
            }
        });

    }

    @Override
    public void showPaymentProgress() {
        paymentProgress.setVisibility(View.VISIBLE);
    }

    /**
     * An empty page marks the end of the list by setting the loading flag, which stops further
     * page requests; the empty list is still handed to the adapter.
     */
    @Override
    public void appendWidgets(List<ShopItem> widgets) {

        if (widgets.isEmpty()) {
            setLoading(true);
        }

        adapter.addItems(widgets);
        adapter.notifyDataSetChanged();

    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Uses the URL of the latest widget request, so pages continue the current category and
     * payment selection.
     */
    protected void loadPage(int start, int limit) {

        presenter.loadWidgets(presenter.getCurrentUrl(), start, limit);

    }

    /**
     * Clears the end-of-list flag before the presenter fetches this category's payment menu, which
     * in turn reloads items from offset 0.
     */
    public void onCategorySelected(MenuNode menuNode) {

        setLoading(false);

        presenter.onCategorySelected(menuNode.getUrl());
    }

    public void onPaymentSelected(MenuNode menuNode) {

        setLoading(false);

        presenter.onPaymentSelected(menuNode.getUrl());

    }

    /**
     * With no widget URL yet, meaning no item request has been made, it starts over from the
     * category menu; otherwise it reloads the first page of the current URL, which replaces the
     * shown items.
     */
    public void refreshContent() {

        if (TextUtils.isEmpty(presenter.getCurrentUrl())) {

            loadCategoryMenu();

        } else {

            presenter.reloadWidgets(presenter.getCurrentUrl());

        }

    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }


    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public void clearCache() {
        melnevex.libv3.utilities.AppUtilities.getInstance().stopAndClear();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * The presenter exists before any view, but its requests only begin from onViewCreated, after
     * the widget fields are bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TopchartPresenter(this, spiceManager, getContentType(), AlacarteClientService.INSTANCE.getShopApi(), getMenuType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topchart, container, false);
    }

    /**
     * Started here and stopped in onStop, so request handling follows the fragment's started
     * state.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    /**
     * Widgets are bound before setupViews uses them. The category menu is requested only when the
     * adapter holds no items, so a view recreated with a kept adapter shows its old items without
     * a new request.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        categoryLayout = (LinearLayout) view.findViewById(R.id.layout_category);
        paymentLayout = (LinearLayout) view.findViewById(R.id.layout_payment);

        categoryText = (TextView) view.findViewById(R.id.text_category);
        paymentText = (TextView) view.findViewById(R.id.text_payment);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        categoryProgress = (ProgressBar) view.findViewById(R.id.progress_category);
        paymentProgress = (ProgressBar) view.findViewById(R.id.progress_payment);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        setupViews();

        if (CollectionUtils.isNullOrEmpty(adapter.getItems())) {
           loadCategoryMenu();
        }

    }

    /**
     * Replaces all shown items; used for first pages, including empty or failed ones, which clear
     * the grid.
     */
    @Override
    public void showWidgets(List<ShopItem> widgets) {
        adapter.setItems(widgets);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideRefreshing() {
        refreshing = false;
        swipeRefresh.post(hideRefreshTask);
    }

    private Runnable showRefreshTask = new Runnable() {
        @Override
        public void run() {
           swipeRefresh.setRefreshing(true);
        }
    };

    private Runnable hideRefreshTask = new Runnable() {
        @Override
        public void run() {
           swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public void showCategoryProgress() {
        categoryProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onLayoutReplaced() {

    }

    /**
     * A REFRESH analytic event shows the spinner and reloads, as a swipe does, but without
     * clearing the end-of-list flag.
     */
    @Override
    public void update(Observable o, Object arg) {

        if (arg instanceof AnalyticEvent) {

            final AnalyticEvent event = (AnalyticEvent) arg;

            if (event.getType() == AnalyticEvent.REFRESH) {

                showRefreshing();
                refreshContent();

            }

        }

    }

}
