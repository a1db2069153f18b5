/*
 * Shows a widget's sub-widgets as a horizontal carousel that snaps items to the start edge, with
 * previous and next arrows and a row of dot indicators. The base constructor inflates the layout
 * and calls initViews while info2 is still null, so the adapter, click listeners, scroll listener
 * and dots are wired only when setInfo supplies the widget. Each scroll event reads the first
 * visible position, dims the arrows at either end and moves the selected dot. Taps on the arrows
 * or on items step the list by one position. A tap on the last item, or the adapter's more action,
 * opens the widget's sort link through openBook.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.widget.WidgetListAdapter;

public class ArticleFullPreviewItemType extends BaseViewType implements WidgetListAdapter.WidgetClickListener, View.OnClickListener {

    /**
     * These fields are assigned inside initViews, which runs during the superclass constructor.
     * None of them has an initializer, so Java does not reset them afterwards. Adding one, such as
     * = null, would erase the views found there.
     */
    private WidgetListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * This is kept apart from the base class's info field. The carousel logic here reads info2,
     * which only setInfo assigns.
     */
    private WidgetInfoServiceV4 info2;
    private LinearLayout dotIndicator;
    private ImageView prevButton;
    private ImageView nextButton;
    private View contentView;

    public ArticleFullPreviewItemType(Context context) {
        super(context);
    }

    public ArticleFullPreviewItemType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleFullPreviewItemType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers a listener that updates the arrow opacity and the selected dot on every scroll
     * event. A listener is added each time setupAdapter runs with data.
     */
    private void attachScrollListener() {
        if (info2 != null && recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // An alpha of 0.6 marks an arrow with nowhere to go: prev at position 0, and
                    // next at the last position (position 3 when there are 4 items).
                    if (getCurrentPosition() == 0) {
                        prevButton.setAlpha(0.6f);
                    } else {
                        prevButton.setAlpha(1f);
                    }

                    if (getCurrentPosition() == (recyclerView.getAdapter().getItemCount() - 1)) {
                        nextButton.setAlpha(0.6f);
                    } else {
                        nextButton.setAlpha(1f);
                    }
                    updateIndicatorSelection(getCurrentPosition());
                }
            });
        }
    }

    /**
     * The first visible item counts as the current page, which lines up with the START-gravity
     * snap set in initViews. Returns 0 when there is no layout manager, no adapter or an empty
     * list.
     */
    private int getCurrentPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            return layoutManager.findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Rebuilds the dot row from scratch. Each adapter item gets one 8x8 dp view with 4 dp margins
     * on each side. The dot at position uses drawable dl, the others use el, and all are drawn at
     * half opacity.
     */
    private void updateIndicators(int position) {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
            itemLayoutParams.leftMargin = dpToPx(4);
            itemLayoutParams.rightMargin = dpToPx(4);
            // Clearing first keeps the dot count equal to the item count when setupAdapter runs
            // again with new data.
            dotIndicator.removeAllViews();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                View view = new View(context);
                view.setLayoutParams(itemLayoutParams);
                if (i == position) {
                    view.setBackgroundResource(ResourceIds.DrawableIds.dl);
                } else {
                    view.setBackgroundResource(ResourceIds.DrawableIds.el);
                }
                view.setAlpha(0.5f);
                dotIndicator.addView(view, i);
            }
        }
    }

    private void setClickListeners() {
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Clicks on the list itself also reach onClick, but they match neither arrow branch there.
        recyclerView.setOnClickListener(this);
    }

    /**
     * Converts with the display density and truncates the result. For example, 8 dp at density
     * 2.75 gives 22.0, which becomes 22 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Does nothing until both info2 and the RecyclerView exist. The call from initViews therefore
     * has no effect, and the call from setInfo does the wiring. The adapter's third argument is
     * true only when the widget has a non-empty sort link.
     */
    private void setupAdapter() {
        if (info2 != null && recyclerView != null) {
            adapter = new WidgetListAdapter(getContext(), info2.getSubWidgetList(), !TextUtils.isEmpty(info2.getSortLinkUrl()));
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            setClickListeners();
            attachScrollListener();
            // Starts with the first dot selected, matching the list's initial scroll position.
            updateIndicators(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.za;
    }

    @Override
    protected void initViews(View view) {
        contentView = view.findViewById(ResourceIds.ViewIds.wv);
        prevButton = view.findViewById(ResourceIds.ViewIds.gc);
        nextButton = view.findViewById(ResourceIds.ViewIds.qc);
        recyclerView = view.findViewById(ResourceIds.ViewIds.RK);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        dotIndicator = view.findViewById(ResourceIds.ViewIds.Cj);
        setupAdapter();
        // START gravity snaps the leading item to the left edge after a fling, which keeps
        // findFirstVisibleItemPosition in step with the dot index.
        com.github.rubensousa.gravitysnaphelper.GravitySnapHelper snapHelper = new com.github.rubensousa.gravitysnaphelper.GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onFreemiumUnlocked(WidgetFreemiumInfo infoFreemium, int position) {

    }

    @Override
    public void onFreemiumLocked(WidgetFreemiumInfo infoFreemium, int position) {

    }

    /**
     * The adapter calls this for a sub-widget. It records an article view and opens the widget's
     * link in the in-app web view.
     */
    @Override
    public void bindInfo(WidgetInfoServiceV4 info, int position) {
        openWebView(info);
    }

    /**
     * Only recolors the dots that already exist, unlike updateIndicators. A position outside the
     * dot range leaves every dot unselected.
     */
    public void updateIndicatorSelection(int position) {
        if (dotIndicator != null) {
            for (int i = 0; i < dotIndicator.getChildCount(); i++) {
                if (dotIndicator.getChildAt(i) != null) {
                    if (i == position) {
                        dotIndicator.getChildAt(i).setBackgroundResource(ResourceIds.DrawableIds.dl);
                    } else {
                        dotIndicator.getChildAt(i).setBackgroundResource(ResourceIds.DrawableIds.el);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each arrow moves one item from the current first visible position, and only when the
        // target stays within 0 to itemCount-1.
        if (v == prevButton) {
            if (getCurrentPosition() > 0) {
                recyclerView.smoothScrollToPosition(getCurrentPosition() - 1);
            }
        } else if (v == nextButton) {
            if (getCurrentPosition() < (recyclerView.getAdapter().getItemCount() - 1)) {
                recyclerView.smoothScrollToPosition(getCurrentPosition() + 1);
            }
        }
    }

    @Override
    public void setInfo(WidgetInfoServiceV4 info) {
        this.info2 = info;
        setupAdapter();
    }

    @Override
    public void onMoreClicked() {
        openBook(info2.getSortLinkUrl(), info2);
    }

    public void setContentVisible(boolean visible){
        if(contentView!=null){
            contentView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Any item except the last advances one page from the current first visible position, not from
     * the tapped position. With 5 items, tapping item 2 while item 1 leads scrolls to 2. Tapping
     * item 4, the last, opens the sort link instead.
     */
    @Override
    public void onItemClick(int position) {
        if (position < (recyclerView.getAdapter().getItemCount() - 1)) {
            recyclerView.smoothScrollToPosition(getCurrentPosition() + 1);
        } else if(info2 != null) {
            openBook(info2.getSortLinkUrl(), info2);
        }
    }
}
