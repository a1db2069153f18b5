/*
 * A widget section view that shows a header widget and a grid of article widgets under a title and
 * a more button. setInfo copies the sub-widget list, binds its first entry as the header and
 * removes it, then builds the grid through setupAdapter. Tablets use a separate layout with a
 * cover image. On phones, the span size of each grid item depends on its view type. Grid item
 * callbacks reach bindInfo, which opens the given widget in a web view, and the more button opens
 * the section's sort link.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;

public class ArticleCustomGridView extends BaseViewType implements BaseViewType.ViewTypeListener {

    private TextView titleView;
    private TextView moreButton;
    private RecyclerView recyclerView;
    /**
     * The sub-widgets without the header entry; filled by setInfo and read by the tablet branch of
     * setupAdapter.
     */
    private List<WidgetInfoServiceV4> widgets;
    private TextView headerTitleView;
    private ImageView coverImage;

    public ArticleCustomGridView(Context context) {
        super(context);
    }

    private void setupAdapter() {
        // Both branches use two columns but pass different arguments to the adapter.
        if (FragmentTabs.isTablet(context)) {
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(manager);
            // widgets is null until setInfo has run, and in that case no adapter is set on the
            // tablet path.
            if (widgets != null) {
                WidgetAdapter adapter = new WidgetAdapter(context, widgets, 0, 4, this);
                recyclerView.setAdapter(adapter);
            }
        } else {
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(manager);
            // The phone path reads the full sub-widget list from info, header entry included, not
            // the trimmed widgets copy.
            final WidgetAdapter adapter = new WidgetAdapter(context, info.getSubWidgetList(), 2, 5, this);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int addType = adapter.getItemViewType(position);
                    if (addType != 2) return -1;
                    if (adapter.isFullSpan(position)) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    private void bindHeader(final WidgetInfoServiceV4 widget) {
        // The cover image click and image load apply only on tablets; the header title is set on
        // any device where its view exists.
        if (FragmentTabs.isTablet(context)) {
            if (coverImage != null) {
                coverImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWebView(widget);
                    }
                });
                Glide.with(context).load(widget.getImageUrl()).into(coverImage);
            }
        }
        if (headerTitleView != null) {
            headerTitleView.setText(widget.getTitle());
        }
    }

    private void refreshLayout() {
        // Called after a configuration change to redraw the grid and lay out the cover again.
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        coverImage.requestLayout();
    }

    @Override
    protected int getLayoutId() {
        if (FragmentTabs.isTablet(context)) {
            return ResourceIds.LayoutIds.view_article_grid_tablet;
        } else {
            return ResourceIds.LayoutIds.view_article_grid;
        }
    }

    @Override
    protected void initViews(View v) {
        recyclerView = v.findViewById(ResourceIds.ViewIds.widget_list);
        recyclerView.setNestedScrollingEnabled(false);
        titleView = v.findViewById(ResourceIds.ViewIds.widget_title);
        moreButton = v.findViewById(ResourceIds.ViewIds.widget_more);

        // These two are looked up by id and are null when the inflated layout lacks them, which is
        // why bindHeader checks them before use.
        coverImage = v.findViewById(ResourceIds.ViewIds.widget_cover);
        headerTitleView = v.findViewById(ResourceIds.ViewIds.widget_header_title);
    }

    @Override
    public void bindInfo(WidgetInfoServiceV4 info, int position) {
        // A listener callback for a grid item that opens the given widget in a web view; null is
        // ignored.
        if (info == null) return;
        openWebView(info);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout();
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

        // titleView and moreButton are used without checks, so initViews must have run before
        // setInfo.
        titleView.setText(info.getTitle());

        // The list is copied so that removing the header entry leaves info's own list unchanged.
        // For example, five sub-widgets give one header and four grid entries on tablets.
        widgets = new ArrayList<>(info.getSubWidgetList());
        if (widgets.size() > 0) {
            bindHeader(widgets.get(0));
            widgets.remove(0);
        }

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClicked();
            }
        });
        setupAdapter();
    }

    @Override
    public void onMoreClicked() {
        // Passes the section's sort link together with the section info.
        openBook(info.getSortLinkUrl(), info);
    }

    public ArticleCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleCustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public ArticleCustomGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
