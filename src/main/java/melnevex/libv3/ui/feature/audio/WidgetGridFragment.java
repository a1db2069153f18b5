/*
 * Shows a widget's sub-widgets in a GridView and fetches more pages from the shop service when the
 * user scrolls to the end. The constructor takes the first list from the widget result.
 * onCreateView inflates the layout, wires pull-to-refresh to the supplied callback and binds the
 * adapter, whose cells read the shared widgets list each time they are drawn. loadSubWidgets
 * appends each new page to that list. setWidgets notifies the adapter and clears the loading flag
 * that onScroll sets, so onScroll starts no new page request while one is pending. The
 * SpiceManager runs between onStart and onStop.
 */
package melnevex.libv3.ui.feature.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class WidgetGridFragment extends Fragment {

    private View rootView;
    private RefreshCallback itemListener;
    private RefreshHelper pullRefresh;
    /**
     * Set by onScroll before a page request and cleared by setWidgets or by a failed request;
     * while it is true, reaching the bottom starts no new request.
     */
    private boolean loading = false;
    private List<WidgetInfo> widgets = new ArrayList<>();

    /**
     * Each fragment owns its own SpiceManager, and RoboSpice only runs requests passed to execute
     * once the manager is started in onStart.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private int categoryIndex;
    private WidgetRequestResult widgetResult;
    private ContentActionHandler itemListAdapter;
    private ArrayAdapter<WidgetInfo> adapter;

    /**
     * The framework recreates fragments through the no-arg constructor, and an instance made that
     * way has no widget result, listener or handler set.
     */
    public WidgetGridFragment() {}



    public WidgetGridFragment(int categoryIndex, WidgetRequestResult widgetResult, RefreshCallback itemListener) {
        this.categoryIndex = categoryIndex;
        this.itemListener = itemListener;
        this.widgetResult = widgetResult;

        // widgets starts as the result's sub-widget list, and loadSubWidgets later appends to
        // whatever list this field holds.
        widgets = widgetResult.getResult().getSubListSubwidgets();
        itemListAdapter = new ContentActionHandler(this, spiceManager, categoryIndex);
    }

    private void initPullRefresh(RefreshCallback pullRefreshCallBack) {
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.ViewIds.swipeRefresh);
        pullRefresh = new RefreshHelper(getActivity(), swipeRefresh, pullRefreshCallBack);
    }

    private void bindGridView() {
        final GridView gridView = (GridView) rootView.findViewById(ResourceIds.ViewIds.gridView);
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                // A null list counts as empty, so the grid draws nothing instead of failing.
                return widgets == null ? 0 : widgets.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when the grid offers one, since every cell here is a
                // FeatureBookItemView and only the bound item changes.
                final FeatureBookItemView view = (FeatureBookItemView) (convertView == null ? new FeatureBookItemView(getActivity(), spiceManager, itemListAdapter, categoryIndex) : convertView);
                view.setInfo(new WidgetInfoItem(widgets.get(position), categoryIndex));
                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole list and the tapped position, not just the one link, along with
                // that item's mature-content flag.
                DeepLinkHandler.openWidgets(widgets.get(position).getLinkUrl(), widgets, position, getActivity(), spiceManager, categoryIndex, widgets.get(position).isMatureContent());
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the first-visible and visible counts are both zero, no rows are laid out
                // yet, so there is nothing to page from.
                if (firstVisibleItem + visibleItemCount == 0) return;
                // The last visible cell is the last item. For example, first 40, visible 8 and
                // total 48 give 48 == 48, so a request goes out with 48 as the page argument and
                // 48 as the page size.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
                    loading = true;
                    loadSubWidgets(totalItemCount, 48);
                }
            }
        });
    }

    /**
     * Callers pass the current item count as page, so each request asks to continue after the
     * items already held.
     */
    private void loadSubWidgets(int page, int pageSize) {
        SpringAndroidSpiceRequest<SubWidgetRequestResult> request = ObServiceContext.getInstance().requestGetSubWidgetInfo(widgetResult.getResult().getId(), page, pageSize);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestSuccess(SubWidgetRequestResult subWidgetRequestResult) {
                // An empty page returns here without clearing loading, so onScroll makes no
                // further requests once the end is reached.
                if (subWidgetRequestResult.getResult().size() == 0) return; //no more item
                widgets.addAll(subWidgetRequestResult.getResult());
                // Setting the same list again triggers notifyDataSetChanged and clears loading.
                setWidgets(widgets);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Clearing the flag lets the next scroll to the bottom ask for the same page
                // again.
                loading = false;
                // The callback can arrive after the fragment is detached, when getActivity returns
                // null.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not load more items", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void invalidateGrid() {
        if (adapter != null)
            adapter.notifyDataSetInvalidated();
    }

    /**
     * Requires bindGridView to have run, since adapter is only created there.
     */
    public void setWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
        adapter.notifyDataSetChanged();
        loading = false;
    }

    public void setRefreshing(boolean refeshing) {
        if (pullRefresh != null)
            pullRefresh.finishRefresh(refeshing);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragmentWidgetGrid, container, false);
        initPullRefresh(itemListener);
        bindGridView(); //render to screen
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the manager only when it is not already started and an activity is attached and
        // not finishing.
        if (!spiceManager.isStarted() && getActivity() != null && !getActivity().isFinishing())
            spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        setRefreshing(false);
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        // Drops Universal Image Loader's in-memory bitmaps when the fragment stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }
}
