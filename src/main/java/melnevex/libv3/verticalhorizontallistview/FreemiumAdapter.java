/*
 * Drives a RecyclerView of freemium sections, using each FreemiumInfo's display type directly as
 * the view type. onCreateViewHolder maps display types 1 to 4 to a gallery banner, small banner
 * pager, horizontal item list or horizontal pager slide, and any other value to an invisible
 * zero-size placeholder. onBindViewHolder then passes each section's widgets, or the whole
 * FreemiumInfo, to its view along with the listeners given through the setters. Those listeners
 * are null until their setters run, and the horizontal item row needs the context to be an
 * AppCompatActivity.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.octo.android.robospice.SpiceManager;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.libv3.library.action.ContentActions2.ContentActionsBuilder;
import melnevex.libv3.servicev4.shop.freemium.FreemiumInfo;
import melnevex.libv3.ui.v4.feature.collectionview.BaseViewType;
import melnevex.libv3.ui.v4.feature.collectionview.FeatureGalleryBannerServiceV4;
import melnevex.libv3.ui.v4.feature.collectionview.SmallBannerPagerSlideItemType;
import melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view.HorizontalItemView;
import melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view.HorizontalPagerSlideItemView;

public class FreemiumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These must equal the values FreemiumInfo.getDisplayType returns, because getItemViewType
     * passes them through unchanged.
     */
    private static final int TYPE_GALLERY_BANNER = 1;
    private static final int TYPE_SMALL_BANNER = 2;
    private static final int TYPE_HORIZONTAL_ITEM = 3;
    private static final int TYPE_PAGER_SLIDE = 4;

    private List<FreemiumInfo> freemiumItems;
    private SpiceManager spiceManager;
    /**
     * Set only through setters, so views bound before those calls receive null.
     */
    private ContentActionsBuilder itemSelectListener;
    private BaseViewType.ViewTypeListener viewTypeListener;
    private Context context;
    private RefreshHelper pullToRefreshListener;

    public FreemiumAdapter(Context context, RefreshHelper pullToRefreshListener, List<FreemiumInfo> freemiumItems) {
        this.freemiumItems = freemiumItems;
        this.context = context;
        this.pullToRefreshListener = pullToRefreshListener;
    }

    private FreemiumInfo getFreemiumAt(int index) {
        return freemiumItems.get(index);
    }

    public void setViewTypeListener(BaseViewType.ViewTypeListener viewTypeListener) {
        this.viewTypeListener = viewTypeListener;
    }

    public void setItemSelectListener(ContentActionsBuilder itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setSpiceManager(SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
    }

    /**
     * Replaces the list without notifying observers.
     */
    public void setFreemiumItems(List<FreemiumInfo> freemiumItems) {
        this.freemiumItems = freemiumItems;
    }

    @Override
    public int getItemCount() {
        return freemiumItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // No mapping happens here: a display type outside 1 to 4 ends up in EmptyHolder.
        return getFreemiumAt(position).getDisplayType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreemiumInfo freemiumInfo = getFreemiumAt(position);
        if (holder == null) return;

        // EmptyHolder matches no branch, so placeholder rows are never bound.
        if (holder instanceof GalleryBannerHolder) {
            GalleryBannerHolder h = (GalleryBannerHolder) holder;
            // Only the banner row receives the pull-to-refresh helper.
            h.galleryBannerView.setPullToRefresh(pullToRefreshListener);
            h.galleryBannerView.setInfoFreemium(freemiumInfo.getWidgets(), freemiumInfo.getDisplayType());
            h.galleryBannerView.setItemSelectListener(itemSelectListener);

        } else if (holder instanceof SmallBannerHolder) {
            SmallBannerHolder h = (SmallBannerHolder) holder;
            h.smallBannerView.setInfo(freemiumInfo.getWidgets(), viewTypeListener);

        } else if (holder instanceof HorizontalItemHolder) {
            HorizontalItemHolder h = (HorizontalItemHolder) holder;
            // The context is cast to AppCompatActivity to reach its support fragment manager, so
            // an adapter built from any other context throws ClassCastException here.
            h.horizontalItemView.setListInfo(freemiumInfo, viewTypeListener, ((AppCompatActivity) context).getSupportFragmentManager());

        } else if (holder instanceof PagerSlideHolder) {
            PagerSlideHolder h = (PagerSlideHolder) holder;
            // Like the horizontal list, the pager slide takes the whole FreemiumInfo rather than
            // just its widgets.
            h.pagerSlideView.setInfo(freemiumInfo, viewTypeListener);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {

            case TYPE_GALLERY_BANNER:
                viewHolder = new GalleryBannerHolder(new FeatureGalleryBannerServiceV4(context));
                break;
            case TYPE_SMALL_BANNER:
                viewHolder = new SmallBannerHolder(new SmallBannerPagerSlideItemType(context));
                break;
            case TYPE_HORIZONTAL_ITEM:
                viewHolder = new HorizontalItemHolder(new HorizontalItemView(context));
                break;
            case TYPE_PAGER_SLIDE:
                viewHolder = new PagerSlideHolder(new HorizontalPagerSlideItemView(context));
                break;
            default:
                // Unrecognised types get a plain View that EmptyHolder collapses and hides, so
                // they take no space in the list.
                viewHolder = new EmptyHolder(new View(context));
                break;
        }

        return viewHolder;
    }

    class GalleryBannerHolder extends RecyclerView.ViewHolder {
        private FeatureGalleryBannerServiceV4 galleryBannerView;

        GalleryBannerHolder(View itemView) {
            super(itemView);
            galleryBannerView = (FeatureGalleryBannerServiceV4) itemView;

        }
    }

    class SmallBannerHolder extends RecyclerView.ViewHolder {
        private SmallBannerPagerSlideItemType smallBannerView;

        SmallBannerHolder(View itemView) {
            super(itemView);
            smallBannerView = (SmallBannerPagerSlideItemType) itemView;

        }
    }

    class HorizontalItemHolder extends RecyclerView.ViewHolder {
        private HorizontalItemView horizontalItemView;

        HorizontalItemHolder(View itemView) {
            super(itemView);
            horizontalItemView = (HorizontalItemView) itemView;
            // Full width and content height, so each horizontal list spans the RecyclerView while
            // its height follows its content.
            horizontalItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            horizontalItemView.requestLayout();
            horizontalItemView.invalidate();
        }
    }

    class PagerSlideHolder extends RecyclerView.ViewHolder {
        private HorizontalPagerSlideItemView pagerSlideView;

        PagerSlideHolder(View itemView) {
            super(itemView);
            pagerSlideView = (HorizontalPagerSlideItemView) itemView;

        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
            // Zero size plus GONE keeps the placeholder from taking space or being drawn.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            itemView.setVisibility(View.GONE);
        }
    }
}
