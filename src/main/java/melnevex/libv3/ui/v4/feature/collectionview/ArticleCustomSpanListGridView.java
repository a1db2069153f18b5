/*
 * A widget section view that shows article widgets in a single-column list under a title and a
 * more button. setInfo stores the info, sets the title and the click handler, then builds the list
 * from the info's full sub-widget list. Item callbacks reach bindInfo, which opens the given
 * widget in a web view.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

public class ArticleCustomSpanListGridView extends BaseViewType implements BaseViewType.ViewTypeListener {

    private TextView titleView;
    private TextView moreButton;
    private RecyclerView recyclerView;

    public ArticleCustomSpanListGridView(Context context) {
        super(context);
    }

    private void setupAdapter() {
        // One column on every device; unlike the other grid views, there is no tablet branch.
        GridLayoutManager manager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(manager);

        int feedSize = 5;
        // Reads info, so this must run only after setInfo has stored it, which is why setInfo
        // calls it on its last line.
        WidgetAdapter adapter = new WidgetAdapter(context, info.getSubWidgetList(), 3, feedSize, this);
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
        // titleView and moreButton must already have been set by initViews.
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

    public ArticleCustomSpanListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleCustomSpanListGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public ArticleCustomSpanListGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
