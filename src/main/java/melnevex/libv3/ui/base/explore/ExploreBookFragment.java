/*
 * Book variant of the explore category grid. It supplies the book content type and placeholder
 * image.
 */
package melnevex.libv3.ui.base.explore;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.R;
import melnevex.libv3.discover.InfoDialog;

public class ExploreBookFragment extends ExploreBaseFragment {
    public ExploreBookFragment() {
    }

    public ExploreBookFragment(ExploreItems items, boolean loaded) {
        super(items,loaded);
    }

    @Override
    protected int getPlaceholderRes() {
        return R.drawable.ib;
    }

    @Override
    public BaseAnalyticsFragment createItemFragment(ExploreItems item,RefreshCallback retryListener , boolean loaded) {
        // A category that has subcategories opens a new ExploreBookFragment for that item inside
        // an InfoDialog titled with the item's name. retryListener is not used.
        return new InfoDialog(getContext(),new ExploreBookFragment(item,loaded),item.getmName(),null,false,true);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.BOOK;
    }
}
