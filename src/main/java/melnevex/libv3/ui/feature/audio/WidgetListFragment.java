/*
 * Lays out each widget as a titled row with two lines of item cells, built by hand in a
 * LinearLayout rather than through an adapter. Each row also has a see-more link that fetches back
 * issues and opens them in a new fragment. The constructor takes the widget list, and onCreateView
 * keeps the inflater and renders the rows. setWidgets, refreshRows and configuration changes all
 * rebuild every row from scratch. Network work goes through a SpiceManager started in onStart and
 * stopped in onStop, and a progress dialog created in onCreate covers the see-more request.
 */
package melnevex.libv3.ui.feature.audio;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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
import melnevex.libv3.service.shop.WidgetListRequestResult;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.categories.CategoryBooksFragment;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class WidgetListFragment extends Fragment {

    private View rootView;
    private RefreshCallback itemListener;
    private RefreshHelper pullRefresh;
    private boolean loading = false;
    private List<WidgetInfo> widgets = new ArrayList<>();
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Holds the row views of the last render; it is cleared and refilled in step with the
     * container's children.
     */
    private List<View> viewCache = new ArrayList<>();

    private int categoryIndex;
    /**
     * Created once in onCreate; the see-more handler and onStop both call it without a null check.
     */
    private AutoDismissDialog dialog;
    private WidgetRequestResult widgetResult;
    private ContentActionHandler itemListAdapter;
    private ArrayAdapter<WidgetInfo> adapter;
    /**
     * Kept from onCreateView because renderWidgetRows also inflates rows outside that callback.
     */
    private LayoutInflater inflater;

    public WidgetListFragment() {}

    /**
     * Everything shown comes from the sub-widget list of this result, and itemListAdapter is
     * handed to every cell view.
     */
    public WidgetListFragment(int categoryIndex, WidgetRequestResult widgetResult, RefreshCallback itemListener) {
        this.categoryIndex = categoryIndex;
        this.itemListener = itemListener;
        this.widgetResult = widgetResult;

        widgets = widgetResult.getResult().getSubListSubwidgets();
        itemListAdapter = new ContentActionHandler(this, spiceManager, categoryIndex);
    }

    private void showProgressDialog() {
        // Only builds the dialog; the see-more handler shows it later.
        if (dialog == null) dialog = new AutoDismissDialog(this.getActivity());
    }

    private void initPullRefresh(RefreshCallback pullRefreshCallBack) {
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.ViewIds.swipeRefresh);
        pullRefresh = new RefreshHelper(getActivity(), swipeRefresh, pullRefreshCallBack);
    }

    /**
     * Must run after onCreateView, since it needs rootView and the stored inflater; each call
     * discards all previous rows before building new ones.
     */
    private void renderWidgetRows() {
        final LinearLayout rootLayout = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.widgetContainer);
        // Width 0 with weight 1 gives every cell in a line an equal share, and this one params
        // object is set on every cell and spacer.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);


        viewCache.clear();
        rootLayout.removeAllViews();
        for (final WidgetInfo widget : widgets) {
            final ViewGroup rowView = (ViewGroup) inflater.inflate(ResourceIds.LayoutIds.widgetRow, rootLayout, false);
            ((TextView) rowView.findViewById(ResourceIds.ViewIds.widgetTitle)).setText(widget.getTitle());


            // Read for each row so that the value for the current configuration applies; each row
            // has room for twice that many cells.
            final int maximumColumn = getResources().getInteger(ResourceIds.IntegerIds.columnCount);
            final int maximumRow = maximumColumn * 2;
            for (int i = 0; i < maximumRow; i++) {
                LinearLayout parentView;
                // Slots 0 to columns minus one fill the first line and the rest fill the second.
                // With 3 columns, slots 0-2 go to firstRow and 3-5 go to secondRow.
                if (i < getResources().getInteger(ResourceIds.IntegerIds.columnCount))
                    parentView = (LinearLayout) rowView.findViewById(ResourceIds.ViewIds.firstRow);
                else
                    parentView = (LinearLayout) rowView.findViewById(ResourceIds.ViewIds.secondRow);

                // Sub-widgets past the slot count are not shown; with 3 columns and 8 sub-widgets,
                // only the first 6 appear.
                if (i < widget.getSubListSubwidgets().size()) {
                    final WidgetInfo subWidget = widget.getSubListSubwidgets().get(i);
                    WidgetInfoItem item = new WidgetInfoItem(subWidget, categoryIndex);

                    FeatureBookItemView bookView = new FeatureBookItemView(getActivity(), spiceManager, itemListAdapter, categoryIndex);
                    bookView.setInfo(item);

                    // Copied to a final local so the click listener captures this slot's index.
                    final int position = i;
                    bookView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeepLinkHandler.openWidgets(subWidget.getLinkUrl(),
                                    widget.getSubListSubwidgets(),
                                    position,
                                    getActivity(),
                                    spiceManager,
                                    categoryIndex,
                                    subWidget.isMatureContent());
                        }
                    });

                    bookView.setLayoutParams(layoutParams);
                    parentView.addView(bookView);
                } else {
                    // An empty frame with the same weight keeps the real cells at the same width
                    // when a row has fewer sub-widgets than slots. With 3 columns and 4
                    // sub-widgets, slots 4 and 5 are blanks.
                    final FrameLayout view = new FrameLayout(getActivity());
                    view.setLayoutParams(layoutParams);
                    parentView.addView(view);
                }
            }

            ///handle see more
            rowView.findViewById(ResourceIds.ViewIds.seeMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Relies on onCreate having run, since that is where the dialog is made.
                    dialog.show(false, getActivity().getString(ResourceIds.StringIds.loading));

                    String url = widget.getLinkUrl();
                    Uri u = Uri.parse(url);
                    // The back-issue request is keyed by the id query parameter of the widget's
                    // link; a link without that parameter yields null here.
                    final String id = u.getQueryParameter("id");
                    final SpringAndroidSpiceRequest<WidgetListRequestResult> request = ObServiceContext.getInstance().requestGetBackIssueByMagazineCode(id);
                    spiceManager.execute(request, new RequestListener<WidgetListRequestResult>() {
                        @Override
                        public void onRequestSuccess(WidgetListRequestResult widgetListRequestResult) {
                            // The dialog is closed on both success and failure.
                            dialog.dismissDialog();
                    
                            String name = getResources().getString(ResourceIds.StringIds.backIssues);
                            // The new screen gets the back-issue list, the category and the same
                            // id used for the request.
                            CategoryBooksFragment fragment = new CategoryBooksFragment(widgetListRequestResult.getResult(), categoryIndex, id);
                            FragmentTabs.setScreenTitle(name);
                    
                            FragmentTabs.addPendingLog(name);
                            // Replaces the shared fragment container and adds the step to the back
                            // stack, so Back returns to this list.
                            final FragmentTransaction tsx = getActivity().getSupportFragmentManager().beginTransaction();
                            tsx.replace(ResourceIds.ViewIds.fragmentContainer, fragment);
                            tsx.setTransition(4097); // fragment open transition
                            tsx.addToBackStack(null);
                            tsx.commit();
                        }
                    
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // On failure a toast is shown and the dialog closed, and the user can
                            // tap see more again.
                            Toast.makeText(getActivity(), "Failed, Please try again", Toast.LENGTH_SHORT).show();
                            dialog.dismissDialog();
                        }
                    });
                }
            });

            viewCache.add(rowView);
            rootLayout.addView(rowView);
        }
    }

    /**
     * Appends a fetched page to the current list and rebuilds all rows through setWidgets. An
     * empty page changes nothing, and failures do nothing.
     */
    private void loadSubWidgets(int page, int pageSize) {
        SpringAndroidSpiceRequest<SubWidgetRequestResult> request = ObServiceContext.getInstance().requestGetSubWidgetInfo(widgetResult.getResult().getId(), page, pageSize);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestSuccess(SubWidgetRequestResult subWidgetRequestResult) {
                if (subWidgetRequestResult.getResult().size() == 0) return; //no more item
                widgets.addAll(subWidgetRequestResult.getResult());
                setWidgets(widgets);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Rebuilds every row from the current list without changing it.
     */
    public void refreshRows() {
        renderWidgetRows();
    }

    /**
     * Since the rows are not backed by an adapter, replacing the list and rebuilding is how new
     * data reaches the screen.
     */
    public void setWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
        loading = false;
        renderWidgetRows();
    }

    public void setRefreshing(boolean refeshing) {
        if (pullRefresh != null)
            pullRefresh.finishRefresh(refeshing);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        renderWidgetRows();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragmentWidgetList, container, false);
        initPullRefresh(itemListener);

        renderWidgetRows(); //render to screen
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started on every onStart and asked to stop on every onStop, so requests run only between
        // the two.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        setRefreshing(false);
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        // The dialog from onCreate is dismissed on every stop.
        dialog.dismissDialog();
        super.onStop();
    }


}
