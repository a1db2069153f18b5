/*
 * Hosts one explore list inside a bare frame and picks the list fragment from the content type in
 * its arguments. newInstance packs the row position, link URL, category values, content type and
 * ListMagazine into a Bundle. onCreate unpacks them, builds the matching ExploreListFragment and
 * hands it the listener and the category data. onStart then places that list into the frame.
 * setListener has to be called before onCreate, because onCreate is the only place the listener is
 * handed to the list.
 */
package melnevex.libv3.ui.base.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import java.util.Observable;

import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazine;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.download.callback.MagazineActions;

public class ExploreContainerFragment2 extends ManagedDialogFragment {

    /**
     * Frame returned as this fragment's view. Its id is the target of the replace in onStart.
     */
    private FrameLayout container;
    private ExploreListFragment content;

    private MagazineActions listener;

    public static final String KEY_ROW_POSITION = "row_position";
    public static final String KEY_LINK_URL = "link_url";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_CATEGORY_TYPE = "category_type";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_LIST_MAGAZINE = "list_magazine_object";

    /**
     * The values go into a Bundle rather than into fields, so onCreate reads them back through
     * getArguments(). ContentType and ListMagazine are stored with putSerializable.
     */
    public static ExploreContainerFragment2 newInstance(int position, String url, String categoryId, String mCategoryType,  ContentType contentType, ListMagazine listMagazine) {
        ExploreContainerFragment2 fragment = new ExploreContainerFragment2();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LINK_URL, url);
        bundle.putString(KEY_CATEGORY_ID, categoryId);
        bundle.putString(KEY_CATEGORY_TYPE, mCategoryType);
        bundle.putInt(KEY_ROW_POSITION, position);
        bundle.putSerializable(KEY_CONTENT_TYPE, contentType);
        bundle.putSerializable(KEY_LIST_MAGAZINE, listMagazine);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    public void setListener(MagazineActions listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int rowPos = getArguments().getInt(KEY_ROW_POSITION, 0);
        final String mUrl = getArguments().getString(KEY_LINK_URL);
        final String categoryId = getArguments().getString(KEY_CATEGORY_ID);
        final String categoryType = getArguments().getString(KEY_CATEGORY_TYPE);
        final ContentType contentType = (ContentType) getArguments().getSerializable(KEY_CONTENT_TYPE);
        final ListMagazine listMagazine = (ListMagazine) getArguments().getSerializable(KEY_LIST_MAGAZINE);

        // Only these four content types produce a list. Any other value, or a missing one, leaves
        // content null.
        if (contentType == ContentType.MAGAZINE) {
            content = CategoryMagazineFragment.newInstance(rowPos, mUrl);
        } else if (contentType == ContentType.BOOK) {
            content = BookDiscoverFragment.newInstance(rowPos, mUrl);
        } else if (contentType == ContentType.AUDIO) {
            content = AudioDiscoverFragment.newInstance(rowPos, mUrl);
        } else if (contentType == ContentType.DISNEYBOOK) {
            content = DisneybookExploreFragment.newInstance(rowPos, mUrl);
        }
        // With no content, the setters are skipped and onStart adds nothing, so the frame stays
        // empty.
        if (content == null) return;
        // listener is whatever setListener stored before this point. categoryId goes to
        // setFilterId, while categoryType goes to setCategoryId.
        content.setDataSource(listener);
        content.setFilterId(categoryId);
        content.setMagazineList(listMagazine);
        content.setCategoryId(categoryType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(ResourceIds.LayoutIds.fragment_explore_container, container, false);
        this.container = (FrameLayout) view.findViewById(ResourceIds.ViewIds.explore_container);
        // The content frame itself is used as this fragment's view
        return this.container;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The isAdded check stops a second onStart, such as one after returning from the
        // background, from running the replace again on a list that is already attached.
        if (content != null && !content.isAdded()) {
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(container.getId(), content);
            fragmentTransaction.commit();
        }
    }
}
