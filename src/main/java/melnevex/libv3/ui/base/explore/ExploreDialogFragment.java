/*
 * Dialog shell that shows an explore list. newInstance stores the title, row, URL, category
 * values, content type and ListMagazine as arguments. onCreate copies them into fields and sets up
 * the title bar. createContentFragment turns those fields into an ExploreContainerFragment2 that
 * carries the same listener. The content fragment therefore reflects the arguments only once
 * onCreate has run, and setListener must come before createContentFragment for the listener to
 * reach the list.
 */
package melnevex.libv3.ui.base.explore;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.Observable;

import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazine;
import melnevex.lib.ui.dialog.BaseDialog2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.download.callback.MagazineActions;

public class ExploreDialogFragment extends BaseDialog2 {

    private int rowPosition;
    private String linkUrl = "";
    private String categoryId = "";
    private String categoryType;
    private ListMagazine listMagazine;
    private ContentType contentType;

    private MagazineActions listener;
    public static int maxItems = 99;
    public static int sharedCounter = 0;
    public static final String TITLE_ARG = "title";

    public ExploreDialogFragment() {
        super(ResourceIds.ColorIds.explore_dialog_color, true,
            ResourceIds.StyleIds.explore_dialog_style);
    }

    @Override
    protected ManagedDialogFragment createContentFragment() {
        // These values come from the fields that onCreate fills. Before that, linkUrl and
        // categoryId are empty strings, rowPosition is 0 and the others are null.
        ExploreContainerFragment2 containerFragment = ExploreContainerFragment2.newInstance(rowPosition, linkUrl, categoryId, categoryType, contentType, listMagazine);
        containerFragment.setListener(listener);
        return containerFragment;
    }

    /**
     * Creates a dialog that shows the explore list for the given row and category.
     */
    public static ExploreDialogFragment newInstance(String title, int rowPosition, String linkUrl, String categoryId, String categoryType, ContentType contentType, ListMagazine listMagazine) {
        final ExploreDialogFragment f = new ExploreDialogFragment();
        final Bundle args = new Bundle();
        // The keys are written as literals, but they equal the KEY_ constants of
        // ExploreContainerFragment2, which reads the same Bundle layout. They must also match the
        // reads in onCreate below.
        args.putString("link_url", linkUrl);
        args.putString("category_id", categoryId);
        args.putString("category_type", categoryType);
        args.putString(TITLE_ARG, title);
        args.putInt("row_position", rowPosition);
        args.putSerializable("content_type", contentType);
        args.putSerializable("list_magazine_object", listMagazine);
        f.setArguments(args);
        return f;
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
        // A missing row position reads as 0. Missing strings come back null and replace the
        // empty-string defaults of the fields.
        final int rowPos = getArguments().getInt("row_position", 0);
        final String mUrl = getArguments().getString("link_url");
        final String mTitle = getArguments().getString(TITLE_ARG);
        final String categoryId = getArguments().getString("category_id");
        final String categoryType = getArguments().getString("category_type");
        final ContentType contentType = (ContentType) getArguments().getSerializable("content_type");
        final ListMagazine listMagazine = (ListMagazine) getArguments().getSerializable("list_magazine_object");
        // The title comes from TITLE_ARG. The title bar then keeps only its left button, with the
        // right one hidden.
        setTitleText(mTitle);
        setTitleColor(ContextCompat.getColor(getActivity(), ResourceIds.ColorIds.explore_toolbar_color));
        hideRightButton();
        setLeftButtonVisible(true);
        // Copying into fields is what makes these values available to createContentFragment, which
        // builds the content from the fields and not from the arguments.
        this.rowPosition = rowPos;
        this.linkUrl = mUrl;
        this.categoryId = categoryId;
        this.categoryType = categoryType;
        this.contentType = contentType;
        this.listMagazine = listMagazine;
    }
}
