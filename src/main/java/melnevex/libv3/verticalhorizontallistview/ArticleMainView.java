/*
 * Shows a RecyclerView-backed list of articles. It is configured through chained setters that
 * write the inherited fields, and then built by load(), which runs the base class's initView. The
 * adapter is created once on first request and refreshed through onDataChanged. An item decoration
 * stretches each row to full width and alternates row background colors by position.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.R.ColorIds;
import melnevex.libv3.library.action.ContentActions2.ContentActionsBuilder;
import melnevex.libv3.ui.v4.feature.collectionview.BaseRecycleView;

public class ArticleMainView extends BaseRecycleView {

    private ArticleCollectionAdapter adapter;

    public ArticleMainView(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Built once and reused; it captures activity, refreshController and items as they are at
        // first creation, so later setter calls do not reach an adapter that already exists.
        if (adapter == null) adapter = new ArticleCollectionAdapter(activity, refreshController, items);
        return adapter;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Full width items with alternating row background colors
                if (parent.getAdapter().getItemCount() > 0) {

                    // Width and background are set as a side effect of the offset calculation, and
                    // the offsets from super are left untouched; requestLayout below applies the
                    // new width.
                    view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                    // The parity of the layout position picks the color: positions 0 and 2 get the
                    // even color, and position 1 gets the odd one.
                    if (parent.getLayoutManager().getPosition(view) % 2 == 0) {
                        view.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.row_background_even));
                    } else {
                        view.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.row_background_odd));
                    }

                    view.requestLayout();
                }
            }
        });
    }

    @Override
    protected void onDataChanged() {
        // Does nothing until createAdapter has run; after that it pushes the current items and
        // selection handler to the adapter.
        if (adapter != null) adapter.setWidgets(items, selectListener);
    }

    public ArticleMainView setActivity(FragmentActivity activity) {
        this.activity = activity;
        return this;
    }

    public ArticleMainView setStateListener(RefreshCallback refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public ArticleMainView setDataSource(ContentActionsBuilder dataSource) {
        this.selectListener = dataSource;
        return this;
    }

    public ArticleMainView setRefreshCallback(RefreshHelper refreshController) {
        this.refreshController = refreshController;
        return this;
    }

    public ArticleMainView setSpiceManager(SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
        return this;
    }

    public ArticleMainView setPageSize(int pageSize) {
        // The page size is stored in the inherited contentType field.
        this.contentType = pageSize;
        return this;
    }

    public ArticleMainView load() {
        // Each setter returns this, so a configuration chain ends with load(), which runs the
        // inherited initView.
        initView();
        return this;
    }

    public ArticleMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = 21)
    public ArticleMainView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
