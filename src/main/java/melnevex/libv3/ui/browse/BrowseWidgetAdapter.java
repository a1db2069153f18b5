/*
 * Shows a sticky-header list of widgets sorted by title, fetches a tapped widget over the network
 * and opens its sub-widgets in a FeaturedWidgetFragment. onItemClick calls loadWidget. For
 * magazines with subtype MODE_NONE the first response is shown directly; otherwise the first
 * sub-widget's id is fetched again through loadWidgetById with a cache key before
 * showWidgetFragment runs. selectedId and selectedPosition are shared across these callbacks, so
 * failures from a stale request are ignored. The SpiceManager is started in onStart and asked to
 * stop in onStop, so requests depend on the fragment being started.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.AppFeatureFlags;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.listener.WidgetActionListener;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BrowseWidgetAdapter extends Fragment implements AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    private static final int MODE_BOOK = 0;
    private static final int MODE_MAGAZINE = 1;
    public static final int MODE_NONE = 0;
    /**
     * Id of the widget most recently requested. onWidgetLoadFailed compares against it to drop
     * failures from older requests.
     */
    private String selectedId = "";
    private View rootView;
    private ProgressBar progressBar;

    private BrowseAdapter adapter;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private AutoDismissDialog loadingDialog;
    /**
     * Index into widgets of the tapped row, or -1 when nothing is selected. It is reset after a
     * failure so that tapping the same row again retries the load.
     */
    private int selectedPosition = -1;
    private FeaturedWidgetFragment widgetFragment;
    private List<WidgetInfo> widgets = new ArrayList<>();
    private int contentType;
    private int subType;
    private WidgetActionListener shopListener;

    public BrowseWidgetAdapter(FragmentActivity activity) {
    }

    public BrowseWidgetAdapter() {
    }

    private void loadWidget(final WidgetInfo widgetInfo) {
        // The id is recorded before the request is issued so failure handling can match it. The
        // loading dialog stays open until a success path or onWidgetLoadFailed dismisses it.
        selectedId = widgetInfo.getId();
        loadingDialog.show(false, getActivity().getString(StringIds.loading));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetInfo.getId());
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                onWidgetLoadFailed(widgetInfo.getId());
            }

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                // A null result dismisses the dialog and shows a no-content toast. Any exception
                // thrown there, such as from getString when the fragment is no longer attached, is
                // swallowed.
                if (result == null) {
                    try {
                        loadingDialog.dismissDialog();
                        Toast.makeText(getActivity(), getString(StringIds.no_content), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    return;
                }
                // Magazines with no subtype show the fetched widget's own sub-widgets. Every other
                // case takes the first sub-widget as the one to open and fetches it. An empty
                // sub-widget list is reported as a failure for the tapped widget's id.
                if (contentType == ContentType.MAGAZINE.getIntValue() && subType == MODE_NONE) {
                    loadingDialog.dismissDialog();
                    loadMagazineInfo(result);
                    showWidgetFragment(result);
                } else if (result.getResult().getSubListSubwidgets().isEmpty()) {
                    onWidgetLoadFailed(widgetInfo.getId());
                } else {
                    loadWidgetById(result.getResult().getSubListSubwidgets().get(0).getId());
                }
            }
        });
    }

    private void showWidgetFragment(WidgetRequestResult result) {
        List<WidgetInfo> listWidget = result.getResult().getSubListSubwidgets();
        // Reads widgets.get(selectedPosition), so selectedPosition must still be the tapped row
        // when the response arrives; after a failure it is -1.
        widgetFragment = new FeaturedWidgetFragment(listWidget, widgets.get(selectedPosition), selectedId, contentType, subType, false, shopListener, selectedPosition);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Book content goes into the book container and everything else into the magazine
        // container, replacing whatever fragment was there.
        if (contentType == ContentType.BOOK.getIntValue()) {
            transaction.replace(ViewIds.browse_book_container, widgetFragment);
        } else {
            transaction.replace(ViewIds.browse_magazine_container, widgetFragment);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    private void loadWidgetById(final String widgetId) {
        selectedId = widgetId;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest innerRequest = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        // The cache key is built from the widget id, so reopening the same widget within the given
        // cache duration can be answered from the cache.
        spiceManager.execute(innerRequest, "key_v3_melnevex_get_by_widget" + widgetId, AppFeatureFlags.CachePolicy.FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                onWidgetLoadFailed(widgetId);
            }

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                // A null result counts as a failure. Because selectedId was set to this inner id,
                // the check in onWidgetLoadFailed passes unless another load has started since.
                if (result == null) {
                    onWidgetLoadFailed(widgetId);
                    return;
                }
                loadingDialog.dismissDialog();
                showWidgetFragment(result);
            }
        });
    }

    private void loadMagazineInfo(WidgetRequestResult result) {
        if (result.getResult() != null && !TextUtils.isEmpty(result.getResult().getLinkUrl())) {
            String href = result.getResult().getLinkUrl();
            // Takes everything after the first "?id=" as the magazine id. For example, a link
            // ending in "?id=42" yields "42".
            String magId = href.substring(href.indexOf("?id=") + 4, href.length());
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineInfo(magId);
            spiceManager.execute(request, "key_v3_melnevex_page_detial" + magId, AppFeatureFlags.CachePolicy.FIVE_MINUTES_MS, new RequestListener<MagazineRequestResult>() {
                @Override
                public void onRequestFailure(SpiceException e) {

                }

                @Override
                public void onRequestSuccess(MagazineRequestResult magazineRequestResult) {

                }
            });
        }
    }

    private void initDialog() {
        // loadWidget and the failure path use loadingDialog without a null check, so this runs
        // from onCreate, before any click can happen.
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    private void onWidgetLoadFailed(String widgetId) {
        // Failures for an id other than the latest requested one are ignored. For example, if A is
        // tapped and then B, a late failure for A returns here without dismissing B's dialog or
        // clearing its selection.
        if (!TextUtils.equals(widgetId, selectedId)) {
            return;
        }
        selectedPosition = -1;
        try {
            loadingDialog.dismissDialog();
            Toast.makeText(getActivity(), getString(StringIds.no_content), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    public void setRefreshing(boolean refreshing) {
        widgetFragment.updateFollowState(refreshing);
    }

    public void setWidgets(List<WidgetInfo> widgets, int type, int tag) {
        // Sorts the incoming list in place by title, resets the selection and pushes the list to
        // the adapter. adapter is created in onCreateView, so this must be called after the view
        // exists.
        Collections.sort(widgets, AppFeatureFlags.TitleComparator.widgetTitleComparator);
        this.widgets = widgets;
        this.contentType = type;
        this.subType = tag;
        selectedPosition = -1;
        adapter.setItems(widgets, type, tag);
    }

    public void setWidgetList(List<WidgetInfo> widgets) {
        // Only replaces and sorts the backing list. It neither resets the selection nor updates
        // the adapter.
        Collections.sort(widgets, AppFeatureFlags.TitleComparator.widgetTitleComparator);
        this.widgets = widgets;
    }

    public void showLoading() {
        rootView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        rootView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_browse_widget, container, false);
        // A fresh adapter is built on each view creation from the current widgets, type and
        // subtype.
        adapter = new BrowseAdapter(getActivity(), widgets, shopListener, contentType, subType, false);
        adapter.setItems(widgets, contentType, subType);
        StickyListHeadersListView listView = (StickyListHeadersListView) rootView.findViewById(ViewIds.sticky_list);
        listView.setOnItemClickListener(this);
        listView.setOnHeaderClickListener(this);
        listView.setOnStickyHeaderOffsetChangedListener(this);
        listView.setEmptyView(rootView.findViewById(ViewIds.empty_view));
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setAdapter(adapter);
        // Registration with the shared tab host is attempted. Any exception it throws is ignored
        // so the view is still returned.
        try {
            FragmentTabs.getInstance().addScrollListener(listView, null);
        } catch (Exception ex) {

        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already selected does nothing. loadWidget runs before
        // selectedPosition is updated to the new row.
        if (selectedPosition != position) {
            WidgetInfo selectedWidget = widgets.get(position);
            loadWidget(selectedWidget);
            selectedPosition = position;
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int itemPosition) {

    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        // Stops the request service and clears the image loader's memory cache when the fragment
        // stops.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    public BrowseWidgetAdapter(List<WidgetInfo> widgets, int type, int tag, WidgetActionListener shopListener) {
        // Collections.sort works in place, so the caller's list is reordered too.
        Collections.sort(widgets, AppFeatureFlags.TitleComparator.widgetTitleComparator);
        this.widgets = widgets;
        this.contentType = type;
        this.subType = tag;
        this.shopListener = shopListener;
    }

    public BrowseWidgetAdapter(List<WidgetInfo> widgets, int type, int tag) {
        Collections.sort(widgets, AppFeatureFlags.TitleComparator.widgetTitleComparator);
        this.widgets = widgets;
        this.contentType = type;
        this.subType = tag;
    }

    static class ViewHolder {
        public TextView titleView;
    }
}
