/*
 * Shows a titled horizontal list of a widget's sub-widgets, each paired with a randomly chosen
 * color resource, plus a see-all button that opens the widget's sort link. Item width comes from
 * the screen width and orientation. An item decoration applies that width to each child during
 * layout and pads the first and last items. initViews runs inside the base constructor before any
 * data exists, so the adapter is built only once setInfo provides the widget. setInfo also sets
 * the title and hooks up the see-all button. Tapping an item opens it in the in-app web view.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.widget.MixedWidgetAdapter;

public class ArticlePagerSlideItemType extends BaseViewType implements BaseViewType.ViewTypeListener, View.OnClickListener {

    private RecyclerView pagerRecycler;
    private TextView titleView;
    private TextView seeAllButton;
    /**
     * Holds the last computed item width. applyItemSpacing recomputes the width itself instead of
     * reading this field.
     */
    private int pageWidth;

    public ArticlePagerSlideItemType(Context context) {
        super(context);
    }

    public ArticlePagerSlideItemType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticlePagerSlideItemType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns one random color resource per sub-widget, in the same order, so the list given to
     * MixedWidgetAdapter matches the sub-widget list in size. Colors are drawn again each time the
     * adapter is rebuilt.
     */
    private List<Integer> createItemIds() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < info.getSubWidgetList().size(); i++) {
            int res = getRandomBackgroundRes();
            items.add(res);
        }
        return items;
    }

    /**
     * Divides the screen width by 2.2 in landscape, or in portrait when the C0 boolean resource is
     * true. Otherwise it divides by 1.2. For example, 1080 px in portrait gives 900 px, or 490 px
     * with C0 true, and 1920 px in landscape gives 872 px.
     */
    private int calcItemWidth(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getResources().getBoolean(ResourceIds.BoolIds.C0)) {
                return (int) (getResources().getDisplayMetrics().widthPixels / 2.2);
            } else {
                return (int) (getResources().getDisplayMetrics().widthPixels / 1.2);
            }
        } else {
            return (int) (getResources().getDisplayMetrics().widthPixels / 2.2);
        }
    }

    /**
     * On the call from initViews the list has not been found yet, so only the width is stored and
     * a layout is requested. After a rotation the adapter is also notified, so its children are
     * laid out again.
     */
    private void updatePageWidth(int orientation) {
        pageWidth = calcItemWidth(orientation);
        if (pagerRecycler != null && pagerRecycler.getAdapter() != null) {
            pagerRecycler.getAdapter().notifyDataSetChanged();
        }
        requestLayout();
    }

    /**
     * Skips when info is null, which is the case during the base constructor. setInfo calls it
     * again once data is available.
     */
    private void setupAdapter() {
        if (info != null) {
            MixedWidgetAdapter mixedWidgetAdapter = new MixedWidgetAdapter(getContext(),
                    info.getSubWidgetList(), createItemIds());
            mixedWidgetAdapter.setListener(this);
            pagerRecycler.setAdapter(mixedWidgetAdapter);
        }
    }

    private void attachItemDecoration() {
        pagerRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                applyItemSpacing(outRect, view, parent, state);
            }
        });
    }

    /**
     * Runs for each child during layout. It forces the child's width to the orientation-based
     * value, then adds the W0 dimension on the outer side of the first and last items. With a
     * single item only the left offset applies, because the first-item branch is checked first.
     */
    private void applyItemSpacing(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter().getItemCount() > 0) {
            //update item width
            int width = calcItemWidth(getResources().getConfiguration().orientation);
            view.getLayoutParams().width = width;
            //update margin
            if (parent.getChildAdapterPosition(view) == 0) { //first item
                outRect.left = (int) getContext().getResources().getDimension(ResourceIds.DimenIds.W0);
            } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {//last item
                outRect.right = (int) getContext().getResources().getDimension(ResourceIds.DimenIds.W0);
            }
            view.requestLayout();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.Ba;
    }

    @Override
    protected void initViews(View view) {
        // This runs before the views are looked up, so pagerRecycler is still null and only
        // pageWidth is set.
        updatePageWidth(getResources().getConfiguration().orientation);
        titleView = view.findViewById(ResourceIds.ViewIds.Ty);
        seeAllButton = view.findViewById(ResourceIds.ViewIds.Qz);
        pagerRecycler = view.findViewById(ResourceIds.ViewIds.SK);
        pagerRecycler.setNestedScrollingEnabled(false);
        pagerRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        attachItemDecoration();
        setupAdapter();
        com.github.rubensousa.gravitysnaphelper.GravitySnapHelper snapHelper = new com.github.rubensousa.gravitysnaphelper.GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(pagerRecycler);
    }

    @Override
    public void bindInfo(WidgetInfoServiceV4 info, int position) {
        openWebView(info);
    }

    @Override
    public void onClick(View v) {
        if (v == seeAllButton) {
            openBook(info.getSortLinkUrl(), info);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources, so items are re-sized to the new
        // screen width after a rotation.
        updatePageWidth(getResources().getConfiguration().orientation);
    }

    @Override
    public void onFreemiumUnlocked(WidgetFreemiumInfo infoFreemium, int position) {

    }

    @Override
    public void onFreemiumLocked(WidgetFreemiumInfo infoFreemium, int position) {

    }

    @Override
    public void setInfo(@NonNull WidgetInfoServiceV4 info) {
        // Must follow initViews, because titleView and seeAllButton are dereferenced here.
        this.info = info;
        titleView.setText(info.getTitle());
        setupAdapter();
        seeAllButton.setOnClickListener(this);
    }

    @Override
    public void onMoreClicked() {
        openBook(info.getSortLinkUrl(), info);
    }
}
