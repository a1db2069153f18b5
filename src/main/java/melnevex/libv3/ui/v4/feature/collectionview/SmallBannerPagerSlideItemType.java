/*
 * Horizontal strip of freemium widget cards: it inflates a header-and-list layout into itself,
 * hides the header texts, and sets up a horizontal RecyclerView that snaps items to its start
 * edge. Card width is a fraction of the screen width picked by orientation and a tablet flag. An
 * item decoration writes that width into every card and pads the first and last card. setInfo
 * builds a fresh FreemiumWidgetAdapter for each list, and a configuration change recomputes the
 * width and rebinds the items so the decoration runs again.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.utilities.ResourceUtils;
import melnevex.libv3.widget.FreemiumWidgetAdapter;

public class SmallBannerPagerSlideItemType extends LinearLayout {

    private RecyclerView recyclerView;
    private FreemiumWidgetAdapter adapter;

    private int itemWidth;

    public SmallBannerPagerSlideItemType(Context context) {
        super(context);
        initView();
    }

    public SmallBannerPagerSlideItemType(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmallBannerPagerSlideItemType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Portrait phones show 2.5 cards, portrait tablets 3 and any landscape screen 2.2; a 1080 px
     * wide portrait phone gives (int)(1080 / 2.5) = 432 px.
     */
    private int computeItemWidth(int orientation) {
        int itemWidth;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getResources().getBoolean(R.bool.is_tablet)) {
                itemWidth = (int) (getResources().getDisplayMetrics().widthPixels / 3.0);
            } else {
                itemWidth = (int) (getResources().getDisplayMetrics().widthPixels / 2.5);
            }
        } else {
            itemWidth = (int) (getResources().getDisplayMetrics().widthPixels / 2.2);
        }
        return itemWidth;
    }

    private void refreshItemWidth(int orientation) {
        itemWidth = computeItemWidth(orientation);
        // initView calls this before recyclerView is assigned, so the field can still be null
        // here.
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                // Rebinding every item makes the decoration run again, which is where the new
                // width is actually applied to the cards.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        requestLayout();
    }

    private void bindAdapter(List<WidgetFreemiumInfo> freemiumInfos, BaseViewType.ViewTypeListener listener) {
        // A null list leaves any previous adapter in place; otherwise the old adapter is replaced,
        // not updated.
        if (freemiumInfos != null) {
            adapter = new FreemiumWidgetAdapter(getContext(), freemiumInfos);
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
        }
    }


    // Adds a decoration that sizes every item and pads the first and the last one.
    private void addSpacingDecoration() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                applySpacing(outRect, view, parent, state);
            }
        });
    }

    private void initView() {
        // With attachToRoot true, inflate returns the root, which is this view, so the cast holds
        // and the inflated children become part of this layout.
        LinearLayout view = (LinearLayout) ((LayoutInflater) ResourceUtils.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutResId(), this, true);
        TextView titleView = (TextView) view.findViewById(R.id.header_title_text);
        TextView seeAllView = (TextView) view.findViewById(R.id.header_see_all_text);
        titleView.setVisibility(GONE);
        seeAllView.setVisibility(GONE);

        refreshItemWidth(getResources().getConfiguration().orientation);

        recyclerView = view.findViewById(R.id.banner_recycler_view);
        // Nested scrolling is off so the strip's scrolling is not passed on to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(ResourceUtils.appContext, RecyclerView.HORIZONTAL, false));
        addSpacingDecoration();
        // After a fling, the snap helper settles the card nearest the start edge flush against it.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Subclasses may return another layout, which must still contain the header text ids and
     * banner_recycler_view that initView looks up.
     */
    protected int getLayoutResId() {
        return R.layout.a0_small_banner_pager_slide_item_type;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Card width depends only on orientation, so this is where it is recomputed after
        // construction.
        refreshItemWidth(getResources().getConfiguration().orientation);
    }

    /**
     * The width is recomputed on every decoration pass instead of being read from itemWidth. When
     * parent.getChildAdapterPosition(view) is 0 the element takes only the left inset, even if it is also the last.
     */
    private void applySpacing(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter().getItemCount() > 0) {
            // Writing the width into the layout params resizes the card on its next measure;
            // landscape at 1920 px gives (int)(1920 / 2.2) = 872 px.
            view.getLayoutParams().width = computeItemWidth(getResources().getConfiguration().orientation);
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = (int) getContext().getResources().getDimension(R.dimen.banner_edge_spacing);
            } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = (int) getContext().getResources().getDimension(R.dimen.banner_edge_spacing);
            }
            // The width change above only takes effect once the card is laid out again.
            view.requestLayout();
        }
    }

    public void setInfo(@NonNull List<WidgetFreemiumInfo> freemiumInfos, BaseViewType.ViewTypeListener listener) {
        bindAdapter(freemiumInfos, listener);
    }
}
