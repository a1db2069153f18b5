/*
 * Shows an article sort menu as a widget list fetched from the link URL stored in the fragment
 * arguments. fetchWidgets sends the request through the SpiceManager it is given and passes
 * non-empty item lists to setupSortMenu. An item decoration spaces the rows using getSpanCount. A
 * click opens that widget's link, and a configuration change rebinds the rows shortly afterwards.
 */
package melnevex.libv3.audiocategories;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import app.config.AppFeatureFlags;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.shop.category.CategorySortMenuJson;
import melnevex.libv3.shop.adapter.ShopAdapter;

import org.springframework.util.CollectionUtils;

public class CategorySortMenuFragment extends WidgetListFragment {

    /**
     * Sets the arguments before the fragment is attached; the content type it stores is the same
     * ARTICLE value that getContentType returns.
     */
    public static CategorySortMenuFragment newInstance(final String title) {
        CategorySortMenuFragment fragment = new CategorySortMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LINK_URL_KEY", "app/YOUR_APP_ID/widget/internaltest/sort");
        bundle.putString("TITLE_PAGE_KEY", title);
        bundle.putInt("CONTENT_TYPE_INT_KEY", ContentType.ARTICLE.getIntValue());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    /**
     * Grid mode is off, yet getSpanCount still drives the spacing rule in the decoration.
     */
    @Override
    protected void configureAdapter(ShopAdapter shopAdapter) {
        shopAdapter.setGridMode(false);
    }

    @Override
    protected int getSpanCount() {
        // Falls back to two columns whenever the AppFeatureFlags.isTablet flag is false.
        return AppFeatureFlags.isTablet ? getResources().getInteger(ResourceIds.IntegerIds.grid_column_count) : 2;
    }

    @Override
    public void onItemClick2(int position) {
        openWebPage(getWidget(position).getTitle(), getWidget(position).getLinkUrl());
    }

    @Override
    public ContentType getContentType() {
        return ContentType.ARTICLE;
    }

    @Override
    public void onRecyclerReady(RecyclerView mRecyclerView) {
        super.onRecyclerReady(mRecyclerView);
        // Items get left, right and bottom spacing only while the adapter holds at least one item.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getAdapter().getItemCount() > 0) {
                    outRect.left = (int) getResources().getDimension(ResourceIds.DimenIds.grid_item_spacing);
                    outRect.right = (int) getResources().getDimension(ResourceIds.DimenIds.grid_item_spacing);
                    outRect.bottom = (int) getResources().getDimension(ResourceIds.DimenIds.grid_item_spacing);
                    int itemPosition = parent.getChildAdapterPosition(view);
                    // Only the first row gets a top spacing
                    if (itemPosition < getSpanCount()) {
                        outRect.top = (int) getResources().getDimension(ResourceIds.DimenIds.grid_item_spacing);
                    }
                    view.requestLayout();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rebind is posted on the list view and runs about 100 ms later, so offsets and the
        // span count are read again under the new configuration.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }, 100);
        }
    }

    /**
     * Fetches the article sort menu items
     */
    @Override
    void fetchWidgets(SpiceManager spiceManager, String linkUrl) {
        // An empty value from getLinkUrl() turns the refresh indicator off and sends no request.
        if (TextUtils.isEmpty(getLinkUrl())) {
            setRefreshing(false);
            return;
        }
        setRefreshing(true);
        // Request the sort menu
        spiceManager.execute(ObServiceContext.getInstance().requestInternalTestArticleSortMenuJson(linkUrl), new RequestListener<CategorySortMenuJson>() {
            @Override
            public void onRequestSuccess(CategorySortMenuJson result) {
                // The fragment is marked loaded even when the response carries no items.
                loaded = true;
                setRefreshing(false);
                if (result != null && result.getData() != null && !CollectionUtils.isEmpty(result.getData().getItems())) {
                    // Show the sort menu items
                    setupSortMenu(result.getData().getItems());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure clears the loaded flag and leaves the shown items untouched.
                loaded = false;
                setRefreshing(false);
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "";
    }

}
