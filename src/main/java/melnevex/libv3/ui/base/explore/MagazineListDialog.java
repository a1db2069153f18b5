/*
 * A BaseDialog2 whose content is an ExploreContainerFragment. newInstance stores the title and
 * request values in the arguments. onCreate copies them into fields, sets the title text and
 * colour, and adjusts the header buttons. createContentFragment then builds the container from
 * those fields and passes on the items, show-all flag and listener. Values the caller sets through
 * the setters are also written to the arguments, apart from the listener.
 */
package melnevex.libv3.ui.base.explore;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazine;
import melnevex.lib.ui.dialog.BaseDialog2;
import melnevex.libv3.R;
import melnevex.libv3.download.callback.MagazineActions;

public class MagazineListDialog extends BaseDialog2 {
    public static final String KEY_TITLE = "title";
    public static final String KEY_LIST_EXPLORE = "list_explore";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_SHOW_ALL = "show_all";
    public static int count;
    public static int maxCount = 99;
    private int rowPosition;
    private String linkUrl = "";
    private String categoryId = "";
    private String categoryType;
    private ContentType contentType;
    private ListMagazine magazine;
    private  MagazineActions listener;
    private List<ExploreItems> items;
    private boolean showAll;

    public MagazineListDialog() {
        super(R.color.hg, true, R.style.z);
    }

    public static MagazineListDialog newInstance(String title, int rowPosition, String linkUrl, String categoryId, String categoryType, ContentType contentType, ListMagazine listMagazine) {
        MagazineListDialog f = new MagazineListDialog();
        Bundle args = new Bundle();
        // Literal and constant keys are mixed, but the strings are the same as
        // ExploreContainerFragment's keys, so onCreate finds every value under its constant.
        args.putString(ExploreContainerFragment.KEY_LINK_URL, linkUrl);
        args.putString("category_id", categoryId);
        args.putString("category_type", categoryType);
        args.putString("title", title);
        args.putInt(ExploreContainerFragment.KEY_ROW_POSITION, rowPosition);
        args.putSerializable(ExploreContainerFragment.KEY_CONTENT_TYPE, contentType);
        args.putSerializable(ExploreContainerFragment.KEY_LIST_MAGAZINE, listMagazine);
        f.setArguments(args);
        return f;
    }

    @Override
    protected ManagedDialogFragment createContentFragment() {
        // Until onCreate runs, the fields hold their initial values: rowPosition 0, linkUrl "",
        // categoryId "", and null content type and magazine list.
        ExploreContainerFragment containerFragment = ExploreContainerFragment.newInstance(rowPosition, linkUrl, categoryId, categoryType, contentType, magazine);
        // Items, show-all flag and listener are set by the caller through setters (the items and
        // flag kept in the arguments too, for the system's re-creation) and passed on to the
        // container.
        containerFragment.setItems(items);
        containerFragment.setShowAll(showAll);
        containerFragment.setListener(listener);
        return containerFragment;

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
        // The list must be Serializable and the arguments must already exist, so call this after
        // newInstance.
        getArguments().putSerializable(KEY_ITEMS, (Serializable) items);
    }

    public void setListener(MagazineActions listener) {
        // The listener is kept only in this field and is not written to the arguments.
        this.listener = listener;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        getArguments().putBoolean(KEY_SHOW_ALL, showAll);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing row position reads as 0.
        int rowPosition = getArguments().getInt(ExploreContainerFragment.KEY_ROW_POSITION, 0);
        String linkUrl = getArguments().getString(ExploreContainerFragment.KEY_LINK_URL);
        String title = getArguments().getString(KEY_TITLE);
        String categoryId = getArguments().getString(ExploreContainerFragment.KEY_CATEGORY_ID);
        String categoryType = getArguments().getString(ExploreContainerFragment.KEY_CATEGORY_TYPE);
        ContentType contentType = (ContentType) getArguments().getSerializable(ExploreContainerFragment.KEY_CONTENT_TYPE);
        ListMagazine listMagazine = (ListMagazine) getArguments().getSerializable(ExploreContainerFragment.KEY_LIST_MAGAZINE);
        setTitleText(title);
        // getActivity is non-null here because onCreate runs while the dialog is attached.
        setTitleColor(ContextCompat.getColor(getActivity(), R.color.Z1));
        hideRightButton();
        setLeftButtonVisible(true);

        this.categoryType = categoryType;
        this.contentType = contentType;
        this.categoryId = categoryId;
        this.magazine = listMagazine;
        this.rowPosition = rowPosition;
        // A null "link_url" argument replaces the "" default with null, and that null is passed on
        // to the container.
        this.linkUrl = linkUrl;
        // The items and flag are restored from the arguments, so a recreated dialog passes the
        // same values on. The listener is not restored and stays null.
        this.items = (List<ExploreItems>) getArguments().getSerializable(KEY_ITEMS);
        this.showAll = getArguments().getBoolean(KEY_SHOW_ALL);

    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
