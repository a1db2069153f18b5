package melnevex.libv3.ui.base.explore;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.R;
import melnevex.libv3.discover.InfoDialog;

/**
 * Explore grid for this book content type; each subcategory opens a nested explore of the same
 * type.
 */
public class ExploreDisneyBookFragment extends ExploreBaseFragment {
    public ExploreDisneyBookFragment() {
    }

    public ExploreDisneyBookFragment(ExploreItems item,boolean loaded){
        super(item,loaded);
    }

    @Override
    protected int getPlaceholderRes() {
        return R.drawable.jb;
    }

    @Override
    public BaseAnalyticsFragment createItemFragment(ExploreItems item,RefreshCallback retryListener , boolean loaded) {
        // The nested fragment is built through the sub-explore constructor, so it loads the
        // children of item.
        return new InfoDialog(getContext(),new ExploreDisneyBookFragment(item,loaded),item.getmName(),null,false,true);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.DISNEYBOOK;
    }
}
