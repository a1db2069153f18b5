/*
 * Shows a widget list whose content type is chosen at creation and kept in the arguments bundle,
 * not fixed by the class. initViews gives setupList a listener that appends each non-empty page of
 * widgets. loadData requests the category sort menu and shows its widgets with the response's
 * image URL. Both listeners clear the loading state on success and on failure.
 */
package melnevex.libv3.freemium.sort;

import android.os.Bundle;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import common.util.collection.CollectionUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoListServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.shop.list.BaseWidgetListFragment;

public class GenericWidgetFragment extends BaseWidgetListFragment {
    
    /**
     * type must not be null, since its int value is stored here. The link URL and title go under
     * the same keys that the sibling widget fragments use.
     */
    public static GenericWidgetFragment newInstance(String linkUrl, String title, ContentType type) {
        Bundle bundle = new Bundle();
        GenericWidgetFragment fragment = new GenericWidgetFragment();
        bundle.putString("LINK_URL_KEY", linkUrl);
        bundle.putString("TITLE_PAGE_KEY", title);
        bundle.putInt("CONTENT_TYPE_INT_KEY", type.getIntValue());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public <T extends WidgetInfoServiceV4> ContentType getContentType4(T item) {
        // The item is ignored and the type comes from the stored int. With no arguments, or no
        // CONTENT_TYPE_INT_KEY entry, it falls back to BOOK. A fragment built with
        // newInstance(url, title, ContentType.ARTICLE) reports ARTICLE for every item.
        return getArguments() != null ? ContentType.parseType(getArguments().getInt("CONTENT_TYPE_INT_KEY", ContentType.BOOK.getIntValue())) : ContentType.BOOK;
    }

    @Override
    protected void initViews() {
        setupList(new RequestListener<WidgetRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 res) {
                setLoading(false);
                // A null response, null data or an empty page appends nothing and sets refreshing
                // to true.
                if (res == null || res.getData() == null || CollectionUtils.isEmpty(((WidgetInfoListServiceV4) res.getData()).getList())) {
                    setRefreshing(true);
                    return;
                }
                appendWidgets(((WidgetInfoListServiceV4) res.getData()).getList());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                setLoading(false);
            }
        }, WidgetRequestResultServiceV4.class);
    }

    @Override
    public void loadData() {
        super.requestCategorySortMenu(new RequestListener<WidgetRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 res) {
                // Set to true on any successful response, even an empty one, and reset to false on
                // failure.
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
}
