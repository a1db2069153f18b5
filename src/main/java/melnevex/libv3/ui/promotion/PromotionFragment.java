/*
 * Shows promotions in a staggered grid, grouped by sub-widgets that the user picks from a spinner.
 * On the first start it fetches the promotion widget's sub-widgets and fills the spinner; each
 * selection clears the list and fetches the first 20 promotions for that sub-widget. Scrolling
 * near the end fetches further pages of 20, and swipe-to-refresh reloads the first page. All
 * requests go through one SpiceManager that is started in onStart and stopped in onStop. The
 * refreshing, loadingMore and firstLoad flags decide which progress, refresh and paging path each
 * response takes.
 */
package melnevex.libv3.ui.promotion;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.service.shop.GetPromotionRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.promotion.list.PromotionAdapter;
import melnevex.libv3.utilities.DeepLinkHandler;

public class PromotionFragment extends BaseAnalyticsFragment implements AdapterView.OnItemClickListener, PromotionClickListener {

    private static final String TAG = "StaggeredGridActivityFragment";

    private PromotionAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;

    /**
     * True from onRefresh until the next first-page response is handled; while it is set,
     * loadPromotions skips the progress bar and its response replaces the list and ends the swipe
     * refresh.
     */
    private boolean refreshing;
    /**
     * Set when the scroll listener asks for another page, and cleared only by a non-empty page or
     * by onRefresh, so at most one page request is started at a time. A null, empty or failed page
     * leaves it set, and paging stays off until a refresh.
     */
    private boolean loadingMore;

    protected ProgressBar progressBar;
    /**
     * Sub-widgets of the promotion widget, replaced on each successful loadWidgets; initRefresh
     * enables swipe-to-refresh only when this list is non-empty.
     */
    public List<WidgetInfo> widgets = new ArrayList<>();
    private AppCompatSpinner widgetSpinner;
    private TextView emptyText;
    /**
     * Id of the sub-widget whose promotions are shown; every promotion request, for the first page
     * or a later one, is made for this id.
     */
    private String widgetId = "";

    private RefreshHelper refreshHelper;
    private AutoDismissDialog loadingDialog;

    /**
     * Executes every network request of this fragment; onStart starts it before loadWidgets runs,
     * and onStop tells it to stop.
     */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * The list handed to the adapter; it is never reassigned, only cleared and appended in place,
     * with the adapter notified after each change.
     */
    private List<GetPromotionInfo> promotions = new ArrayList<>();
    /**
     * Stays true until a first-page request succeeds. Until then, each onStart shows the progress
     * bar and reloads the widgets, and the scroll listener does not page.
     */
    private boolean firstLoad = true;

    /**
     * Builds the spinner from the widget titles in list order, so spinner position N maps to
     * widgets.get(N) in the selection handler.
     */
    private void setupWidgetSpinner(final List<WidgetInfo> widgets) {
        List<String> spinnerItemList = new ArrayList<String>();
        for (WidgetInfo item : widgets) {
            spinnerItemList.add(item.getTitle());
        }
        ArrayAdapter<String> ll = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, spinnerItemList);
        ll.setDropDownViewResource(ResourceIds.LayoutIds.spinner_dropdown_item);
        widgetSpinner.setAdapter(ll);

        widgetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showProgressBar();
                widgetId = widgets.get(position).getId();
                // Switching sub-widgets empties the shown list before fetching, so items of the
                // previous sub-widget never mix with the new first page.
                promotions.clear();
                adapter.notifyDataSetChanged();
                loadPromotions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sorts one response page in place by ascending order id; for example, ids 3, 1, 2 become 1,
     * 2, 3. Pages are sorted separately, so the combined list is ordered only within each page.
     */
    private void sortPromotions(GetPromotionRequestResult result) {
        Collections.sort(result.getResult(), new Comparator<GetPromotionInfo>() {
            @Override
            public int compare(GetPromotionInfo o1, GetPromotionInfo o2) {
                if (o1.getOrderId() == o2.getOrderId())
                    return 0;
                else if (o1.getOrderId() > o2.getOrderId())
                    return 1;
                else
                    return -1;
            }
        });
    }

    private void loadWidgets() {
        // Asks for the widget with id "0.promotions", whose sub-widgets become the spinner
        // entries.
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID("0.promotions");
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                widgets = result.getResult().getSubListSubwidgets();
                widgetSpinner = (AppCompatSpinner) rootView.findViewById(ResourceIds.ViewIds.widget_spinner);
                // The first sub-widget is selected by default, so the response must contain at
                // least one sub-widget or get(0) throws.
                widgetId = widgets.get(0).getId();
                setupWidgetSpinner(result.getResult().getSubListSubwidgets());
                refreshHelper.getSwipeLayout().setEnabled(true);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(getActivity(), "Cannot get function from server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the first page (offset 0, 20 items) for the current widgetId and routes the response
     * by the refreshing flag.
     */
    private void loadPromotions() {
        if (!refreshing)
            showProgressBar();
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetPromotionInfo(widgetId, 0, 20);
        spiceManager.execute(request, new RequestListener<GetPromotionRequestResult>() {
            @Override
            public void onRequestSuccess(GetPromotionRequestResult result) {
                // Any successful response, even an invalid one, ends the first load and lets the
                // scroll listener start paging.
                firstLoad = false;
                // checkResultValid also makes emptyText visible for a valid result; the branches
                // below keep it visible for an empty page and hide it otherwise.
                if (!checkResultValid(result)) {
                    if (refreshing) {
                        refreshing = false;
                        stopRefreshing();
                    }
                    return;
                }
                fadeOutAndHide(progressBar);
                // An empty first page during a refresh ends the refresh through startRefreshing,
                // while an invalid result above ends it through stopRefreshing; these two pass
                // true and false to finishRefresh.
                if (result.getResult().size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    if (refreshing) {
                        refreshing = false;
                        startRefreshing();
                    }
                } else {
                    emptyText.setVisibility(View.GONE);
                    sortPromotions(result);
                    // During a refresh the list is cleared again just before appending, and the
                    // method then returns, so the page is added once.
                    if (refreshing) {
                        promotions.clear();
                        appendPromotions(result.getResult());
                        refreshing = false;
                        startRefreshing();
                        return;
                    }
                    fadeOutAndHide(progressBar);
                    appendPromotions(result.getResult());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed request ends any running refresh through stopRefreshing and leaves the
                // shown list unchanged.
                fadeOutAndHide(progressBar);
                if (refreshing) {
                    refreshing = false;
                    stopRefreshing();
                }
                Toast.makeText(getActivity(), "Cannot get promotions from server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates the dialog lazily, at most once per fragment instance.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    /**
     * Lets RefreshHelper reach this fragment's private onRefresh.
     */
    private RefreshCallback refreshListener = new RefreshCallback() {
        @Override
        public void onRefresh() {
            PromotionFragment.this.onRefresh();
        }
    };

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * The swipe layout stays disabled until loadWidgets has filled the widget list.
     */
    private void initRefresh(RefreshCallback fragment) {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.ViewIds.swipe_refresh);
        refreshHelper = new RefreshHelper(getActivity(), swipeLayout, fragment);
        refreshHelper.getSwipeLayout().setEnabled(!widgets.isEmpty());
    }

    /**
     * Returns false when the result list is null or reading it throws, for example when result
     * itself is null. Otherwise it shows emptyText and returns true, and the caller hides
     * emptyText again for a non-empty page.
     */
    private boolean checkResultValid(GetPromotionRequestResult result) {
        try {
            if (result.getResult() == null) {
                return false;
            }
            emptyText.setVisibility(View.VISIBLE);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Fetches itemPerLoadMore promotions starting at offset nextIndex for the current widgetId and
     * appends them after those already shown.
     */
    private void loadMorePromotions(int nextIndex, int itemPerLoadMore) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetPromotionInfo(widgetId, nextIndex, itemPerLoadMore);
        spiceManager.execute(request, new RequestListener<GetPromotionRequestResult>() {
            @Override
            public void onRequestSuccess(GetPromotionRequestResult result) {
                // Returning here keeps loadingMore true, which the scroll listener treats as a
                // page still loading.
                if (result.getResult() == null)
                    return;
                if (result.getResult().size() == 0)
                    return;
                loadingMore = false;
                sortPromotions(result);
                appendPromotions(result.getResult());
                fadeOutAndHide(progressBar);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Resets paging, empties the list and reloads the first page. Setting refreshing first makes
     * loadPromotions skip the progress bar and take its refresh branch.
     */
    private void onRefresh() {
        refreshing = true;
        loadingMore = false;
        if (promotions != null)
            promotions.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        loadPromotions();
    }

    /**
     * Sends a screen view under the name from getScreenName, with two custom dimensions: one read
     * from a string resource and one fixed to "promotion".
     */
    private void trackScreen() {
        Tracker tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.tracking_section_name))
                .setCustomDimension(15, "promotion")
                .build());
    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * Adds a page to the end of the list and redraws the whole adapter.
     */
    private void appendPromotions(List<GetPromotionInfo> result) {
        promotions.addAll(result);
        adapter.notifyDataSetChanged();
    }

    /**
     * Both refresh helpers do nothing when initRefresh has not yet created the RefreshHelper, so
     * they can run at any point, including from onStop.
     */
    private void startRefreshing() {
        if (refreshHelper != null) {
            refreshHelper.finishRefresh(true);
        }
    }

    private void stopRefreshing() {
        if (refreshHelper != null) {
            refreshHelper.finishRefresh(false);
        }
    }

    protected void showProgressBar() {
        fadeIn(progressBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (RecyclerView) getView().findViewById(ResourceIds.ViewIds.promotion_list);

        //disable blinking effect when rebind view in RecyclerView
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        emptyText = (TextView) getView().findViewById(ResourceIds.ViewIds.empty_text);
        emptyText.setVisibility(View.GONE);

        // The retained instance keeps the adapter and its list, so the adapter is created only on
        // the first call and simply reattached after that.
        if (adapter == null) {
            adapter = new PromotionAdapter(promotions, getActivity());
            adapter.setClickListener(this);
        }

        recyclerView.setAdapter(adapter);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(ResourceIds.IntegerIds.grid_column_count), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        FragmentTabs.getInstance().addScrollListener(recyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int[] firstVisibleItemPositions = new int[layoutManager.getSpanCount()];
                int totalItemCount = layoutManager.getItemCount();
                layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions);
                // Paging waits until a first page has arrived and until any pending page has
                // finished.
                if (!firstLoad) {
                    if (!loadingMore) {
                        // Triggers when the first span's first visible position plus the visible
                        // child count reaches the item count. For example, 20 items with first
                        // visible 14 and 6 visible children gives 20 >= 20, so 20 more are
                        // requested at offset 20.
                        if ((firstVisibleItemPositions[0] + visibleItemCount) >= totalItemCount) {
                            loadingMore = true;
                            loadMorePromotions(totalItemCount, 20);
                        }
                    } else {
                        // While a page is loading, scrolling hides the progress bar instead of
                        // requesting again.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        initRefresh(refreshListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the grid with the column count read from resources for the new configuration,
        // so the number of columns can differ between configurations.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(ResourceIds.IntegerIds.grid_column_count), StaggeredGridLayoutManager.VERTICAL));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Promotion Tab");
        // Retaining the instance keeps rootView, the adapter, the promotions and the flags across
        // configuration changes, which is why onCreateView and onActivityCreated reuse them when
        // present.
        setRetainInstance(true);
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view and its progress bar are looked up once, and the same view is returned on later
        // calls.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.promotion_fragment, container, false);
            progressBar = (ProgressBar) rootView.findViewById(ResourceIds.ViewIds.progress_bar);
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped promotion's link through DeepLinkHandler with the book content type;
        // onPromotionClick does the same for taps reported by the adapter.
        DeepLinkHandler.openWidgets(promotions.get(position).getLinkUrl(), null, 0, getActivity(), spiceManager, ContentType.BOOK.getIntValue(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firstLoad)
            showProgressBar();
        trackScreen();
        FragmentTabs.setDebugEnabled(true);
        // Started before loadWidgets below, whose request executes through this manager.
        spiceManager.start(getActivity());
        if (firstLoad)
            loadWidgets();
    }

    @Override
    public void onStop() {
        FragmentTabs.setDebugEnabled(false);
        // Ends any refresh in progress, then stops the request manager started in onStart.
        stopRefreshing();
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onPromotionClick(View view, int position) {
        DeepLinkHandler.openWidgets(promotions.get(position).getLinkUrl(), null, 0, getActivity(), spiceManager, ContentType.BOOK.getIntValue(), false);
    }

}
