/*
 * Shows SkillLane widgets in a grid using the shared widget list base class, with the content type
 * fixed to SKILLLANE for the fragment and for every item. initViews registers a paging listener
 * that appends each non-empty page. loadData requests the category sort menu, shows its widgets
 * with the response's image URL, and sets categoryLoaded from the request outcome. The column
 * count follows the same resource flag rule as the article grid.
 */
package melnevex.libv3.freemium.sort;

import android.os.Bundle;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import app.config.AppFeatureFlags;
import common.util.collection.CollectionUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoListServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.shop.list.BaseWidgetListFragment;

public class SkillLaneWidgetFragment extends BaseWidgetListFragment {

    /**
     * The second parameter is stored as the page title.
     */
    public static SkillLaneWidgetFragment newSkillLaneInstance(String skillUrl, String s) {
        SkillLaneWidgetFragment fragment = new SkillLaneWidgetFragment();
        Bundle args = new Bundle();
        args.putString("LINK_URL_KEY", skillUrl);
        args.putString("TITLE_PAGE_KEY", s);
        args.putInt("CONTENT_TYPE_INT_KEY", ContentType.SKILLLANE.getIntValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getColumnCount() {
        // The count is read from an integer resource when the resource flag is on; otherwise the
        // grid uses 2 columns.
        return AppFeatureFlags.USE_RESOURCE_COLUMNS ? getResources().getInteger(ResourceIds.DimenIds2.widget_grid_columns) : 2;
    }

    @Override
    public <T extends WidgetInfoServiceV4> ContentType getContentType4(T item) {
        return ContentType.SKILLLANE;
    }

    @Override
    protected void initViews() {
        setupList(new RequestListener<WidgetRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 res) {
                setLoading(false);
                // The cast assumes the response data is a WidgetInfoListServiceV4. A null
                // response, null data or an empty list appends nothing; loading is cleared and
                // refreshing is set to true.
                if (res == null || res.getData() == null || CollectionUtils.isEmpty(((WidgetInfoListServiceV4) res.getData()).getList())) {
                    setRefreshing(true);
                    return;
                }
                appendWidgets(((WidgetInfoListServiceV4) res.getData()).getList());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure clears loading without touching the list.
                setLoading(false);
            }
        }, WidgetRequestResultServiceV4.class);
    }

    @Override
    protected void loadData() {
        super.requestCategorySortMenu(new RequestListener<WidgetRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 res) {
                // Becomes true after any successful response, even one with no widgets to show.
                categoryLoaded = true;
                setLoading(false);
                if (res == null || res.getData() == null || CollectionUtils.isEmpty(((WidgetInfoListServiceV4) res.getData()).getList())) {
                    return;
                }
                showWidgets(((WidgetInfoListServiceV4) res.getData()).getList(), res.getData().getImageUrl());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                categoryLoaded = false;
                setLoading(false);
            }
        }, WidgetRequestResultServiceV4.class);
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected void onRootLayoutCreated() {

    }
}
