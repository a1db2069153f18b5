/*
 * Shows a titled horizontal row whose item widths follow the screen width rather than a fixed
 * dimension. initView inflates the shared row layout and sets up a horizontal RecyclerView with
 * nested scrolling off, start snapping, and an item decoration that sets both the spacing and the
 * width of every child. setInfo supplies the data and listener and builds a PagerSlideItemAdapter.
 * On a configuration change, the width is recomputed and the adapter is notified, so the children
 * are laid out again.
 */
package melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.freemium.FreemiumInfo;
import melnevex.libv3.ui.v4.feature.collectionview.BaseViewType;

public class HorizontalPagerSlideItemView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView seeMoreView;
    private RecyclerView recyclerView;
    private FreemiumInfo info;

    /**
     * Set by updateItemWidth. applyItemOffsets sets item widths by calling computeItemWidth
     * directly.
     */
    private int itemWidth;

    public HorizontalPagerSlideItemView(Context context) {
        super(context);
        initView();
    }

    // Phones in portrait show about 1.5 items per screen width, everything else about 2.5.
    private int computeItemWidth(int orientation) {
        // Example for a 1080-pixel-wide screen: landscape gives 432 px per item, a portrait tablet
        // also gets 432 px, and a portrait phone gets 720 px.
        if (orientation != Configuration.ORIENTATION_PORTRAIT)
            return (int) (getResources().getDisplayMetrics().widthPixels / 2.5);

        else {
            if (getResources().getBoolean(R.bool.isTablet))
                return (int) (getResources().getDisplayMetrics().widthPixels / 2.5);

            return (int) (getResources().getDisplayMetrics().widthPixels / 1.5);
        }
    }

    private void updateItemWidth(int orientation) {
        itemWidth = computeItemWidth(orientation);
        // When initView calls this, recyclerView has not been looked up yet, so only itemWidth is
        // stored and a layout is requested. Later calls make the list rebind, and its children's
        // offsets and widths are computed again.
        if (recyclerView != null && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
        requestLayout();
    }

    private void setupAdapter(BaseViewType.ViewTypeListener listener) {
        // setInfo assigns info before calling this, so the adapter is built from the new widgets
        // list.
        if (info != null) {
            PagerSlideItemAdapter adapter = new PagerSlideItemAdapter(getContext(), info.getWidgets());
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
        }
    }

    private void addItemDecoration() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                applyItemOffsets(outRect, view, parent, state);
            }
        });
    }

    /**
     * Uses the same spacing as HorizontalItemView: 8dp at the outer ends and 6dp between items.
     * The width comes from the current orientation, for example 720 px for a phone in portrait
     * with a 1080-pixel-wide screen.
     */
    private void applyItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        view.getLayoutParams().width = computeItemWidth(getResources().getConfiguration().orientation);
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition > 0) {
            outRect.left = dpToPx(6);
        } else {
            outRect.left = dpToPx(8);
        }
        if (itemPosition < parent.getAdapter().getItemCount() - 1) {
            outRect.right = dpToPx(6);
        } else {
            outRect.right = dpToPx(8);
        }

        view.getLayoutParams().width = computeItemWidth(getResources().getConfiguration().orientation);
        view.requestLayout();
        view.invalidate();

        view.requestLayout();
        view.invalidate();
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    protected void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_horizontal_item_layout, this);

        // Runs before the child views are looked up.
        updateItemWidth(getResources().getConfiguration().orientation);

        titleView = view.findViewById(R.id.titleView);
        seeMoreView = view.findViewById(R.id.seeMoreView);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Keeps this list's scrolling from being passed on to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        addItemDecoration();

        // After a scroll, the first visible item snaps to the start edge.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the width for the orientation now in effect and refreshes the list.
        updateItemWidth(getResources().getConfiguration().orientation);
    }

    public void setInfo(@NonNull FreemiumInfo info, BaseViewType.ViewTypeListener listener) {
        this.info = info;

        // The title is set even when it is empty.
        titleView.setText(info.getTitle());
        // Each call builds a new adapter, which passes the listener to every holder it binds.
        setupAdapter(listener);
        seeMoreView.setOnClickListener(this);
    }

    public HorizontalPagerSlideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalPagerSlideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onClick(View v) {

    }
}
