/*
 * A widget section view that lists article widgets in a one- or two-column grid under a title and
 * a more button. setInfo stores the info, sets the title and the click handler, and builds the
 * grid adapter from the info's full sub-widget list. Grid item callbacks come back to bindInfo,
 * which opens the given widget in a web view.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;

public class ArticleCustomListGridView extends BaseViewType implements BaseViewType.ViewTypeListener {

    private TextView titleView;
    private TextView moreButton;
    private RecyclerView recyclerView;
    private LinearLayout container;

    public ArticleCustomListGridView(Context context) {
        super(context);
    }

    private void setupAdapter() {
        // Phones get one column and a feed size of 3; tablets get two columns and a feed size of
        // 6.
        int spanCount = 1;
        int feedSize = 3;

        if (FragmentTabs.isTablet(context)) {
            spanCount = 2;
            feedSize = 6;
        }

        GridLayoutManager manager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(manager);
        // Reads info directly, so setupAdapter works only after setInfo has stored it.
        WidgetAdapter adapter = new WidgetAdapter(context, info.getSubWidgetList(), 1, feedSize, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.view_article_grid;
    }

    @Override
    protected void initViews(View v) {
        titleView = v.findViewById(ResourceIds.ViewIds.widget_title);
        moreButton = v.findViewById(ResourceIds.ViewIds.widget_more);

        recyclerView = v.findViewById(ResourceIds.ViewIds.widget_list);
        recyclerView.setNestedScrollingEnabled(false);

        // The cast throws when the view found under this id is not a LinearLayout.
        container = (LinearLayout) v.findViewById(ResourceIds.ViewIds.widget_container);
    }

    @Override
    public void bindInfo(WidgetInfoServiceV4 info, int position) {
        // A null widget is ignored; any other opens in a web view.
        if (info == null) return;
        openWebView(info);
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
        // titleView and moreButton are dereferenced without checks, so initViews must run before
        // setInfo.
        titleView.setText(info.getTitle());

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
        // Opens the section's sort link with the section info.
        openBook(info.getSortLinkUrl(), info);
    }

    public ArticleCustomListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleCustomListGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public ArticleCustomListGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
