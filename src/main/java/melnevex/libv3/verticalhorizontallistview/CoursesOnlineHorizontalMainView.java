/*
 * Shows a horizontal collection view that keeps the base column count and builds its grid items
 * from a courses-specific layout. createGridAdapter wraps FeatureBookAdapter so that each item
 * view it creates is a FeatureBookItemViewServiceV4 whose getLayoutId returns
 * courses_online_book_item. It also turns on price fetching before returning the adapter.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.R.LayoutIds;
import melnevex.libv3.library.action.ContentActions2.ContentActionsBuilder;
import melnevex.libv3.ui.feature.book.FeatureBookItemViewServiceV4;
import melnevex.libv3.ui.v4.feature.collectionview.HorizontalMainViewServiceV4;

public class CoursesOnlineHorizontalMainView extends HorizontalMainViewServiceV4 {

    public CoursesOnlineHorizontalMainView(FragmentActivity activity, SpiceManager spiceManager, int contentType, RefreshCallback refreshListener) {
        super(activity, spiceManager, contentType, refreshListener);
    }

    @Override
    protected int getColumnCount() {
        // Defers to the base column count unchanged.
        return super.getColumnCount();
    }

    @Override
    protected FeatureBookAdapter createGridAdapter(final FragmentActivity activity, SpiceManager spiceManager, ContentActionsBuilder handler) {
        // The value returned is the result of setFetchPrices(true), chained on the new anonymous
        // adapter.
        return new FeatureBookAdapter(activity, spiceManager, handler) {
            @Override
            protected View createItemView(FragmentActivity activity, SpiceManager spiceManager, ContentActionsBuilder itemSelectListener, int collectionType) {
                return new FeatureBookItemViewServiceV4(activity, spiceManager, itemSelectListener, collectionType) {

                    @Override
                    protected int getLayoutId() {
                        return LayoutIds.courses_online_book_item;
                    }
                };
            }
        }.setFetchPrices(true);
    }
}
