/*
 * Wraps a product detail fragment in a titled dialog with a search button, and shows it only once
 * the host tabs are ready. The argument constructor stores the activity, saves the shop ID in the
 * arguments, sets up the header and then calls the subclass createContent to fill content.
 * onCreate repeats the header setup from the saved shop ID, so the header is rebuilt each time the
 * fragment is created.
 */
package melnevex.libv3.detail.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Observable;

import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.dialog.BaseDialog2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.audiolist.SearchDialogFragment;
import melnevex.libv3.shop.detail.ShopDetailFragment;
import melnevex.libv3.ui.base.FragmentTabs;

public abstract class BaseDetailDialog<T> extends BaseDialog2 {
    private static final String SHOP_ID_KEY = "shopId";
    /**
     * Only the argument constructor sets this, and both show overloads check it before showing.
     */
    private FragmentActivity activity;
    /**
     * Assigned by each subclass's createContent and returned from createContentFragment.
     */
    protected ShopDetailFragment content;

    /**
     * For the system to re-create the dialog: onCreate sets the header up again from the arguments,
     * and the content fragment comes back in the child fragment manager.
     */
    public BaseDetailDialog() {
        super(ResourceIds.ColorIds.detailDialogColor, true);
    }

    public BaseDetailDialog(FragmentActivity activity, ContentType contentType, String eazyProductId, String shopId, T info) {
        super(ResourceIds.ColorIds.detailDialogColor, true);

        this.activity = activity;
        Bundle args = new Bundle();
        // The shop ID goes into the arguments so that onCreate can read it back when the fragment
        // is created again.
        args.putString(SHOP_ID_KEY, shopId);
        setArguments(args);
        setupDialog(activity, shopId);
        // Called from the constructor, so the subclass implementation runs before the subclass
        // constructor body.
        createContent(contentType, eazyProductId, info);
    }

    protected abstract void createContent(ContentType contentType, String productCode, T info);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialog(getContext(), getArguments().getString(SHOP_ID_KEY));
    }

    /**
     * Shows a new header text, such as the title of the detail once it has loaded.
     */
    public void updateText(String text) {
        setTitleText(text);
    }

    private void setupDialog(Context context, String storeId) {
        // The shop ID is the first title; updateText replaces it later.
        setTitle(storeId);
        setTitleColor(androidx.core.content.ContextCompat.getColor(context, ResourceIds.ColorIds.detailHeaderColor));
        showRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search dialog is shown in this dialog's child fragment manager, not the
                // activity's.
                new SearchDialogFragment().show(getChildFragmentManager(), "");
            }
        });
    }

    @Override
    protected ManagedDialogFragment createContentFragment() {
        return content;
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // When the activity is not a FragmentTabs or its tabs are not ready, nothing is shown and
        // -1 is returned instead of a commit ID.
        if (activity instanceof FragmentTabs && ((FragmentTabs) activity).isTabsReady()) {
            return super.show(transaction, tag);
        }

        return -1;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (activity instanceof FragmentTabs && ((FragmentTabs) activity).isTabsReady()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
    }

    public abstract void showDetails(FragmentManager manager);

    @Override
    protected String getScreenName() {
        return null;
    }
}
