/*
 * A widget section view that shows article widgets in a grid whose column and item counts depend
 * on device type and orientation. setInfo stores the info, sets the title and the more button, and
 * builds the grid for the current orientation. initViews does the same when info is already
 * present. Grid item callbacks reach bindInfo, which opens the given widget in a web view.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;

public class ArticleCustomNormalGridView extends BaseViewType implements BaseViewType.ViewTypeListener {

    private TextView titleView;
    private TextView moreButton;
    private RecyclerView recyclerView;
    private boolean initialLayoutPending = true;

    public ArticleCustomNormalGridView(Context context) {
        super(context);
    }

    private void setupAdapter(boolean isLandscape) {
        // Phones get 2 columns and 6 items. Tablets get 3 columns and 6 items in portrait, and 4
        // columns and 8 items in landscape, so a landscape tablet shows two full rows of four.
        int itemCount = 6, spanCount = 2;

        if (FragmentTabs.isTablet(context)) {
            spanCount = 3;
            if (isLandscape) {
                spanCount = 4;
                itemCount = 8;
            } else {
                itemCount = 6;
            }
        }

        GridLayoutManager manager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(manager);

        // The layout manager is set even without info, so the grid has its column count before any
        // data arrives; the adapter is created only once info is present.
        if (info == null)
            return;

        WidgetAdapter adapter = new WidgetAdapter(context, info.getSubWidgetList(), 0, itemCount, this);
        recyclerView.setAdapter(adapter);
    }

    private boolean isLandscape() {
        // Reads the current resource configuration; any value other than ORIENTATION_LANDSCAPE,
        // including portrait and undefined, counts as not landscape.
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        return isLandscape;
    }

    private void onOrientationChange(boolean isLandscape) {
        Toast.makeText(context, "onConfigurationChanged", Toast.LENGTH_SHORT).show();
        setupAdapter(isLandscape);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.view_article_grid;
    }

    @Override
    protected void initViews(View v) {
        recyclerView = v.findViewById(ResourceIds.ViewIds.widget_list);
        recyclerView.setNestedScrollingEnabled(false);

        titleView = v.findViewById(ResourceIds.ViewIds.widget_title);
        moreButton = v.findViewById(ResourceIds.ViewIds.widget_more);


        // Builds the grid here when info was set before the views were found.
        if (info != null) {
            setupAdapter(isLandscape());
        }
    }

    @Override
    public void bindInfo(WidgetInfoServiceV4 info, int position) {
        // A null widget is ignored; any other opens in a web view.
        if (info == null) return;
        openWebView(info);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed && !initialLayoutPending) {
            onOrientationChange(isLandscape());
            initialLayoutPending = false;
        }
    }


    @Override
    public void onFreemiumUnlocked(WidgetFreemiumInfo info, int position) {

    }

    @Override
    public void onFreemiumLocked(WidgetFreemiumInfo info, int position) {

    }

    @Override
    public void setInfo(WidgetInfoServiceV4 info) {
        this.info = info;
        // Dereferences titleView and moreButton, so initViews must have run before setInfo.
        titleView.setText(info.getTitle());

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClicked();
            }
        });
        setupAdapter(isLandscape());
    }

    @Override
    public void onMoreClicked() {
        // Opens the section's sort link with the section info.
        openBook(info.getSortLinkUrl(), info);
    }

    public ArticleCustomNormalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleCustomNormalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public ArticleCustomNormalGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
