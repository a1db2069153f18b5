/*
 * Shows article widgets in a grid on top of BaseWidgetListFragment, supplying list request
 * listeners, column count, item spacing and click handling. The factory puts the link URL, title
 * and ARTICLE content type into the arguments bundle. initViews gives setupList a listener that
 * appends each non-empty page of widgets. loadData requests the category sort menu, shows its
 * widgets with the response's image URL, and records in categoryLoaded whether that request
 * succeeded. Column count and spacing both come from resources, and a configuration change
 * triggers a delayed full rebind.
 */
package melnevex.libv3.freemium.sort;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import app.config.AppFeatureFlags;
import common.util.collection.CollectionUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoListServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.shop.adapter.ShopAdapter;
import melnevex.libv3.ui.shop.list.BaseWidgetListFragment;

public class ArticleWidgetFragment extends BaseWidgetListFragment
{
    /**
     * Arguments are set before the fragment is attached. The keys are the same string literals the
     * other widget fragments in this package use, and the content type here is always ARTICLE.
     */
    public static ArticleWidgetFragment newArticleInstance(String darurl, String title)
    {
        ArticleWidgetFragment fragment = new ArticleWidgetFragment();
        Bundle args = new Bundle();
        args.putString("LINK_URL_KEY", darurl);
        args.putString("TITLE_PAGE_KEY", title);
        args.putInt("CONTENT_TYPE_INT_KEY", ContentType.ARTICLE.getIntValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void configureAdapter(ShopAdapter adapter) {
        adapter.setAutoFetchPrices(false);
    }

    @Override
    protected int getColumnCount() {
        // When the resource flag is on, the count comes from an integer resource and may differ
        // per configuration; otherwise it is fixed at 2. The item decoration below uses this value
        // to find the first row.
        return AppFeatureFlags.USE_RESOURCE_COLUMNS ? getResources().getInteger(ResourceIds.DimenIds2.widget_grid_columns) : 2;
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public void onItemClick2(int position) {
        openWidgetWeb(getWidget(position));
    }

    @Override
    public <T extends WidgetInfoServiceV4> ContentType getContentType4(T item) {
        return ContentType.ARTICLE;
    }

    @Override
    public void onSetupRecyclerView(RecyclerView recyclerView) {
        super.onSetupRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Offsets are set only while the adapter has at least one item; otherwise the zero
                // offsets from the super call remain.
                if (parent.getAdapter().getItemCount() > 0)
                {
                    // Left, right and bottom spacing are read from the dimension resource and
                    // truncated to whole pixels. With 2 columns, positions 0 and 1 also get top
                    // spacing, but position 2 does not. Each gap between rows is then one bottom
                    // spacing, not two.
                    outRect.left = (int) getResources().getDimension(ResourceIds.DimenIds.widget_item_spacing);
                    outRect.right = (int) getResources().getDimension(ResourceIds.DimenIds.widget_item_spacing);
                    outRect.bottom = (int) getResources().getDimension(ResourceIds.DimenIds.widget_item_spacing);
                    if (parent.getChildAdapterPosition(view) < getColumnCount()) // items of the first row also get top spacing
                        outRect.top = (int) getResources().getDimension(ResourceIds.DimenIds.widget_item_spacing);
                }
            }
        });
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the list view or its adapter does not exist yet, nothing is scheduled. The rebind
        // is posted to the list's message queue 100 ms later, and the adapter is looked up again
        // when it runs.
        if (recyclerView != null && recyclerView.getAdapter() != null)
        {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }, 100);
        }
    }

    @Override
    protected void initViews() {
        setupList(new RequestListener<WidgetRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 res) {
                setLoading(false);
                // The cast assumes the response data is a WidgetInfoListServiceV4. A null
                // response, null data or an empty list appends nothing; only loading is cleared
                // and refreshing is set to true.
                if (res == null || res.getData() == null || CollectionUtils.isEmpty(((WidgetInfoListServiceV4) res.getData()).getList())) {
                    setRefreshing(true);
                    return;
                }
                appendWidgets(((WidgetInfoListServiceV4) res.getData()).getList());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                setLoading(false);
            }
        }, WidgetRequestResultServiceV4.class);
    }

    @Override
    public void loadData() {
        super.requestCategorySortMenu(new RequestListener<WidgetRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 res) {
                // Set to true on any successful response, even one with no widgets, and false on
                // failure. It therefore tracks whether the request succeeded, not whether anything
                // was shown.
                categoryLoaded = true;
                setLoading(false);
                if (res == null || res.getData() == null || CollectionUtils.isEmpty(((WidgetInfoListServiceV4) res.getData()).getList())) {
                    return;
                }
                showWidgets(((WidgetInfoListServiceV4) res.getData()).getList(), res.getData().getImageUrl());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                categoryLoaded = false;
                setLoading(false);
            }
        }, WidgetRequestResultServiceV4.class);
    }
}
