/*
 * Shows a titled horizontal row of items with a "see more" link. Each constructor inflates
 * view_horizontal_item_layout and sets up a horizontal RecyclerView with start-gravity snapping
 * and spaced, fixed-width items. setListInfo then supplies the data, listener and FragmentManager,
 * and it must run before "see more" is tapped, because onClick reads info and fragmentManager.
 * With a network connection, the tap opens a sort page dialog fragment and sends an ad tracking
 * event. Without one, it shows a no-connection dialog instead.
 */
package melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.libv3.R;
import melnevex.libv3.ads2.AdTrackerFactory;
import melnevex.libv3.freemium.sort.FreemiumSortPageFragment;
import melnevex.libv3.servicev4.shop.freemium.FreemiumInfo;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.ui.dialog.freemium_dialog.NormalModernDialogFragment;
import melnevex.libv3.ui.v4.feature.collectionview.BaseViewType;

public class HorizontalItemView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView seeMoreView;
    private RecyclerView recyclerView;
    /**
     * A new adapter replaces this one on each setListInfo call.
     */
    private HorizontalItemAdapter adapter;

    /**
     * Set by setListInfo. onClick reads its sort link URL and title.
     */
    private FreemiumInfo info;
    /**
     * Set by setListInfo. Both the sort page and the no-connection dialog are shown through it.
     */
    private FragmentManager fragmentManager;

    public HorizontalItemView(Context context) {
        super(context);
        initView();
    }

    // Unwraps the context chain until the hosting activity is found.
    private Activity getHostActivity() {
        Context context = getContext();
        // An Activity is itself a ContextWrapper, so the check inside the loop finds it. A chain
        // with no Activity ends at a non-wrapper base context and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public HorizontalItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Order matters: findViews and setupRecyclerView look up child views, and those exist only
     * after the layout is inflated into this view.
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly under this
        // LinearLayout.
        layoutInflater.inflate(R.layout.view_horizontal_item_layout, this);
        findViews();
        setupRecyclerView();
    }

    private void bindAdapter(List<WidgetFreemiumInfo> list, BaseViewType.ViewTypeListener listener) {
        adapter = new HorizontalItemAdapter(getContext(), list);
        adapter.setListener(listener);
        // The layout manager, snap helper and decoration from setupRecyclerView stay in place when
        // the adapter is replaced.
        recyclerView.setAdapter(adapter);
    }

    private void findViews() {
        titleView = findViewById(R.id.titleView);
        seeMoreView = findViewById(R.id.seeMoreView);
        // This view is its own click listener, and onClick tells the see-more view apart by
        // identity.
        seeMoreView.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(recyclerView);
        addItemDecoration();
    }

    private void addItemDecoration() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // First and last items get a wider outer margin than the gaps between items.
                int itemPosition = parent.getChildAdapterPosition(view);
                // Example with 5 items: position 0 gets 8dp left and 6dp right, positions 1 to 3
                // get 6dp on both sides, and position 4 gets 6dp left and 8dp right. Neighbours
                // therefore sit 12dp apart. A single item gets 8dp on both sides.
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

                // Every item's width is forced to the w_190dp dimension here, and this is
                // reapplied each time offsets are requested during layout.
                view.getLayoutParams().width = (int) getContext().getResources().getDimension(R.dimen.w_190dp);
                view.requestLayout();
                view.invalidate();
            }
        });
    }

    /**
     * Builds a dialog with the no-internet body text, a color for its icon, a title and a close
     * button. It is shown through fragmentManager under the tag INTERNET_DIALOG.
     */
    private void showInternetDialog() {
        NormalModernDialogFragment.Builder builder = new NormalModernDialogFragment.Builder();
        builder.setText(getContext().getString(R.string.freemuim_intenet_dialog_body_text));
        builder.setIcon(ContextCompat.getColor(getContext(), R.color.bg_drawer_profile_image));
        builder.setTitle(getContext().getString(R.string.freemuim_internet_dialog_confirmed_button));
        builder.setNegativeText(getContext().getString(R.string.alert_button_close));

        NormalModernDialogFragment dialogFragment = builder.create();
        dialogFragment.show(fragmentManager, "INTERNET_DIALOG");
    }

    private int dpToPx(int dp) {
        // Scales by the display density and truncates. For example, at density 2.0, 6dp gives 12
        // px and 8dp gives 16 px. At density 1.5, they give 9 px and 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        if (view == seeMoreView) {
            // Network availability is checked with the application-wide context from AppConfig,
            // not with this view's context.
            if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                FreemiumSortPageFragment.newInstance(info.getSortLinkUrl(), info.getTitle())
                        .show(fragmentManager, "SEE_MORE");

                // The tracker receives the activity found by getHostActivity. The event is sent
                // after the sort page's show call.
                new AdTrackerFactory(getHostActivity()).createVipFreeAds().seeMore().send();
            } else {
                showInternetDialog();
            }
        }
    }

    /**
     * info must be non-null, because its widgets and title are read here. An empty title leaves
     * whatever text titleView already shows.
     */
    public void setListInfo(FreemiumInfo info, BaseViewType.ViewTypeListener listener, FragmentManager fragmentManager) {
        this.info = info;
        this.fragmentManager = fragmentManager;

        bindAdapter(info.getWidgets(), listener);
        if (!TextUtils.isEmpty(info.getTitle())) {
            titleView.setText(info.getTitle());
        }
    }
}
