/*
 * Hosts an ExploreWidgetFragment for a given content type inside a dialog-managed fragment.
 * newInstance stores the request values in the arguments; setItems and setShowAll also write into
 * those arguments. onCreate reads the values back, builds the widget and forwards the items, the
 * show-all flag and the listener. onCreateView gives the widget the id of the frame, and onStart
 * places the widget in it. The setters must therefore be called after newInstance, so the
 * arguments exist, and before onCreate, so the widget receives the values.
 */
package melnevex.libv3.ui.base.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazine;
import melnevex.libv3.R;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.category.widget.ExploreWidgetFragment;

public class ExploreContainerFragment extends ManagedDialogFragment {

    /**
     * These public keys are also used by MagazineListDialog when it writes its own arguments.
     */
    public static final String KEY_ROW_POSITION = "row_position";
    public static final String KEY_LINK_URL = "link_url";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_CATEGORY_TYPE = "category_type";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_LIST_MAGAZINE = "list_magazine_object";
    /**
     * These private keys use the same strings as MagazineListDialog's own items and show-all keys.
     */
    private static final String KEY_ITEMS = "items";
    private static final String KEY_SHOW_ALL = "show_all";
    private ExploreWidgetFragment contentFragment;
    private MagazineActions listener;
    private FrameLayout container;
    private List<ExploreItems> items;
    private boolean showAll;

    /**
     * Items, show-all flag and listener come through the setters, which keep the items and flag in
     * the arguments too, so those survive recreation; the listener does not.
     */
    public static ExploreContainerFragment newInstance(int rowPosition, String linkUrl, String categoryId, String categoryType, ContentType contentType, ListMagazine listMagazine) {
        ExploreContainerFragment f = new ExploreContainerFragment();
        Bundle args = new Bundle();
        args.putString("link_url", linkUrl);
        args.putString("category_id", categoryId);
        args.putString("category_type", categoryType);
        args.putInt("row_position", rowPosition);
        args.putSerializable("content_type", contentType);
        args.putSerializable("list_magazine_object", listMagazine);
        f.setArguments(args);
        return f;
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    public List<ExploreItems> getItems() {
        return items;
    }


    public boolean isShowAll() {
        return showAll;
    }

    public void setItems(List<ExploreItems> items) {
        this.items = items;
        // The list must be a Serializable implementation such as ArrayList, or the cast throws.
        // The arguments must already exist, so call this only after newInstance.
        getArguments().putSerializable(KEY_ITEMS, (Serializable) items);
    }

    public void setListener(MagazineActions listener) {
        // Must be set before onCreate, because onCreate forwards it to the widget.
        this.listener = listener;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        getArguments().putBoolean(KEY_SHOW_ALL, showAll);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int rowPosition = getArguments().getInt(KEY_ROW_POSITION, 0);
        String linkUrl = getArguments().getString(KEY_LINK_URL);
        String categoryId = getArguments().getString(KEY_CATEGORY_ID);
        String categoryType = getArguments().getString(KEY_CATEGORY_TYPE);
        ContentType contentType = (ContentType) getArguments().getSerializable(KEY_CONTENT_TYPE);
        ListMagazine listMagazine = (ListMagazine) getArguments().getSerializable(KEY_LIST_MAGAZINE);
        // The items and flag are restored from the arguments, so a recreated fragment passes the
        // same values to its new widget.
        items = (List<ExploreItems>) getArguments().getSerializable(KEY_ITEMS);
        showAll = getArguments().getBoolean(KEY_SHOW_ALL);

        // A new widget is created on every onCreate, and only the content type from the arguments
        // is given to it.
        this.contentFragment = ExploreWidgetFragment.newInstance(contentType);
        this.contentFragment.setItems(items);
        this.contentFragment.setShowAll(showAll);
        this.contentFragment.setProvider(listener);
        if (contentFragment == null) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d7, container, false);
        this.container = view.findViewById(R.id.qt);
        // The widget learns the frame's id before onStart adds it there.
        this.contentFragment.setContainerId(this.container.getId());
        return this.container;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isAdded check keeps later onStart calls from inserting the widget again. The widget
        // goes in through this fragment's own fragment manager, replacing whatever is in the
        // frame.
        if (contentFragment != null && !contentFragment.isAdded()) {
            FragmentTransaction t = getFragmentManager().beginTransaction();
            t.replace(container.getId(), contentFragment);
            t.commit();
        }
    }
}
