/*
 * Feeds a RecyclerView with one row per WidgetInfoServiceV4 and picks each widget's row layout
 * lazily, the first time its position is looked up. getItemViewType and onBindViewHolder both go
 * through getWidgetAt, which calls assignViewType when the widget still holds TYPE_NONE and stores
 * the chosen layout code on the widget. onCreateViewHolder then builds the matching custom view,
 * and onBindViewHolder hands that view the widget data and the select listener. The stored codes
 * and the headerPending flag are state shared across calls. Because of that, the layout a widget
 * gets depends on whether position 0 was made a gallery banner.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.library.action.ContentActions2.ContentActionsBuilder;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.v4.feature.collectionview.ArticleCustomListGridView;
import melnevex.libv3.ui.v4.feature.collectionview.ArticleCustomNormalGridView;
import melnevex.libv3.ui.v4.feature.collectionview.ArticleCustomSpanListGridView;
import melnevex.libv3.ui.v4.feature.collectionview.ArticleFullPreviewItemType;
import melnevex.libv3.ui.v4.feature.collectionview.ArticlePagerSlideItemType;
import melnevex.libv3.ui.v4.feature.collectionview.FeatureGalleryBannerServiceV4;

public class ArticleCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_NONE marks a widget with no layout code yet; the other codes are the RecyclerView view
     * types that onCreateViewHolder maps to holders.
     */
    private static final int TYPE_NONE = -1;
    private static final int TYPE_NORMAL_GRID = 0;
    private static final int TYPE_LIST_GRID = 1;
    private static final int TYPE_SPAN_LIST = 2;
    private static final int TYPE_GALLERY_BANNER = 3;
    private static final int TYPE_PAGER_SLIDE = 4;
    private static final int TYPE_FULL_PREVIEW = 5;

    /**
     * These are compared against a widget's getType(), not its view type; a widget whose type
     * equals TYPE_LEGACY_SPAN is always shown as a gallery banner.
     */
    private static final int TYPE_LEGACY_SINGLE = 1;
    private static final int TYPE_LEGACY_SPAN = 2;
    private static final int TYPE_LEGACY_BANNER = 3;

    /**
     * Layout order for phones; the tablet cycle drops TYPE_SPAN_LIST, so it repeats every four
     * widgets instead of five.
     */
    private int[] viewTypeCycle = new int[]{TYPE_FULL_PREVIEW, TYPE_PAGER_SLIDE, TYPE_NORMAL_GRID, TYPE_LIST_GRID, TYPE_SPAN_LIST};
    private int[] tabletViewTypeCycle = new int[]{TYPE_FULL_PREVIEW, TYPE_PAGER_SLIDE, TYPE_NORMAL_GRID, TYPE_LIST_GRID};

    private List<WidgetInfoServiceV4> widgets;
    private ContentActionsBuilder itemSelectListener;
    private Context context;
    private RefreshHelper pullToRefreshListener;
    /**
     * Stays true while position 0 is a banner or unassigned; while true, later widgets are shifted
     * back one slot so the cycle starts at FULL_PREVIEW right after the banner. Nothing resets it,
     * so it carries over across setWidgets calls.
     */
    private boolean headerPending = true;

    public ArticleCollectionAdapter(Context context, RefreshHelper pullToRefreshListener, List<WidgetInfoServiceV4> collectionModelList) {
        this.widgets = collectionModelList;
        this.context = context;
        this.pullToRefreshListener = pullToRefreshListener;
    }

    private WidgetInfoServiceV4 getWidgetAt(int index) {
        WidgetInfoServiceV4 widget = widgets.get(index);
        // The code is computed once and cached on the widget, so repeated getItemViewType and
        // onBindViewHolder calls reuse it instead of re-running the cycle.
        if (widget.getRecycleViewType() == TYPE_NONE) {
            assignViewType(widget, index);
        }
        return widget;
    }

    // Cycles through the layout styles; the first widget becomes a gallery banner when its type asks for it.
    private void assignViewType(WidgetInfoServiceV4 widget, int index) {
        // widgetIndex is -1 only for position 0 while headerPending is true; otherwise it is
        // index-1 after a banner or index without one. Phone example with a banner at 0: index 1
        // gets style[0] FULL_PREVIEW, index 5 gets style[4] SPAN_LIST, index 6 wraps to 5 % 5 = 0,
        // FULL_PREVIEW. Without a banner, index 0 gets FULL_PREVIEW and index 5 wraps to 5 % 5 =
        // 0.
        int widgetIndex = index - 1;
        final int[] style = FragmentTabs.isTablet(context) ? tabletViewTypeCycle : viewTypeCycle;
        final int len = style.length;

        if (!headerPending) widgetIndex++;
        if (widgetIndex == -1) {
            // A span-type first widget keeps headerPending true and becomes the banner; any other
            // first widget clears the flag and takes style[0].
            if (widget.getType() == TYPE_LEGACY_SPAN) {
                headerPending = true;
                widget.setRecycleViewType(TYPE_GALLERY_BANNER);
            } else {
                headerPending = false;
                widget.setRecycleViewType(style[widgetIndex + 1]);
            }
        } else {
            // Below the cycle length widgetIndex is already in range; past it, the modulo wraps
            // back to the start of the cycle.
            if (index < len) {
                widget.setRecycleViewType(style[widgetIndex]);
            } else {
                widget.setRecycleViewType(style[widgetIndex % len]);
            }
        }
    }

    /**
     * Replaces the list and select listener without notifying observers. The constructor leaves
     * itemSelectListener null, so views bound before this call get a null listener. Widgets
     * carried over from an earlier list keep their cached layout codes.
     */
    public void setWidgets(List<WidgetInfoServiceV4> collectionModelList, ContentActionsBuilder itemSelectListener) {
        this.widgets = collectionModelList;
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any TYPE_LEGACY_SPAN widget is reported as a gallery banner whatever code it cached; the
        // first getWidgetAt call here also triggers the lazy assignment.
        int type = getWidgetAt(position).getType();
        int viewType = getWidgetAt(position).getRecycleViewType();
        return type == TYPE_LEGACY_SPAN ? TYPE_GALLERY_BANNER : viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The banner is bound to the widget's sub-widget list plus the pull-to-refresh helper;
        // every other layout is bound to the whole widget.
        if (holder instanceof GalleryBannerHolder) {
            GalleryBannerHolder h = (GalleryBannerHolder) holder;
            h.galleryBannerView.setPullToRefresh(pullToRefreshListener);
            h.galleryBannerView.setInfo(getWidgetAt(position).getSubWidgetList());
            h.galleryBannerView.setItemSelectListener(itemSelectListener);

        } else if (holder instanceof NormalGridHolder) {
            NormalGridHolder h = (NormalGridHolder) holder;
            h.normalGridView.setInfo(widgets.get(position));
            h.normalGridView.setItemSelectListener(itemSelectListener);

        } else if (holder instanceof ListGridHolder) {
            ListGridHolder h = (ListGridHolder) holder;
            h.listGridView.setInfo(widgets.get(position));
            h.listGridView.setItemSelectListener(itemSelectListener);

        } else if (holder instanceof SpanListHolder) {
            SpanListHolder h = (SpanListHolder) holder;
            h.spanListView.setInfo(widgets.get(position));
            h.spanListView.setItemSelectListener(itemSelectListener);

        } else if (holder instanceof PagerSlideHolder) {
            PagerSlideHolder h = (PagerSlideHolder) holder;
            h.pagerSlideView.setInfo(widgets.get(position));
            h.pagerSlideView.setItemSelectListener(itemSelectListener);

        } else if (holder instanceof FullPreviewHolder) {
            FullPreviewHolder h = (FullPreviewHolder) holder;
            h.fullPreviewView.setInfo(widgets.get(position));
            h.fullPreviewView.setItemSelectListener(itemSelectListener);
            // A full preview at position 0 is bound with its content hidden; at any later position
            // the content is shown.
            h.fullPreviewView.setContentVisible(position > 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_NORMAL_GRID:
                viewHolder = new NormalGridHolder(new ArticleCustomNormalGridView(context));
                break;
            case TYPE_LIST_GRID:
                viewHolder = new ListGridHolder(new ArticleCustomListGridView(context));
                break;
            case TYPE_SPAN_LIST:
                viewHolder = new SpanListHolder(new ArticleCustomSpanListGridView(context));
                break;
            case TYPE_GALLERY_BANNER:
                viewHolder = new GalleryBannerHolder(new FeatureGalleryBannerServiceV4(context));
                break;
            case TYPE_PAGER_SLIDE:
                viewHolder = new PagerSlideHolder(new ArticlePagerSlideItemType(context));
                break;
            case TYPE_FULL_PREVIEW:
                viewHolder = new FullPreviewHolder(new ArticleFullPreviewItemType(context));
                break;
            // Unknown codes fall back to a gallery banner, so every view type yields a holder.
            default:
                viewHolder = new GalleryBannerHolder(new FeatureGalleryBannerServiceV4(context));
                break;
        }

        return viewHolder;
    }

    /**
     * Each holder casts its item view to one concrete view class, so it must receive the view
     * onCreateViewHolder pairs with it or the cast throws ClassCastException.
     */
    class GalleryBannerHolder extends RecyclerView.ViewHolder {
        private FeatureGalleryBannerServiceV4 galleryBannerView;

        GalleryBannerHolder(View itemView) {
            super(itemView);
            galleryBannerView = (FeatureGalleryBannerServiceV4) itemView;
        }
    }

    class NormalGridHolder extends RecyclerView.ViewHolder {
        private ArticleCustomNormalGridView normalGridView;

        NormalGridHolder(View itemView) {
            super(itemView);
            normalGridView = (ArticleCustomNormalGridView) itemView;
        }
    }

    class ListGridHolder extends RecyclerView.ViewHolder {
        private ArticleCustomListGridView listGridView;

        ListGridHolder(View itemView) {
            super(itemView);
            listGridView = (ArticleCustomListGridView) itemView;
        }
    }

    class SpanListHolder extends RecyclerView.ViewHolder {
        private ArticleCustomSpanListGridView spanListView;

        SpanListHolder(View itemView) {
            super(itemView);
            spanListView = (ArticleCustomSpanListGridView) itemView;
        }
    }

    class PagerSlideHolder extends RecyclerView.ViewHolder {
        private ArticlePagerSlideItemType pagerSlideView;

        PagerSlideHolder(View itemView) {
            super(itemView);
            pagerSlideView = (ArticlePagerSlideItemType) itemView;
        }
    }

    class FullPreviewHolder extends RecyclerView.ViewHolder {
        private ArticleFullPreviewItemType fullPreviewView;

        FullPreviewHolder(View itemView) {
            super(itemView);
            fullPreviewView = (ArticleFullPreviewItemType) itemView;
        }
    }
}
