/*
 * Adds a checkout tracking step to promotion dialogs: the base positive-click handling first
 * dismisses and notifies the listener, and then trackCheckout gets the same sku and product id.
 * The other overrides only delegate to super.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class CheckoutTrackingDialogFragment extends BasePromotionDialogFragment {

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        super.onPositiveClick(dialog);
        trackCheckout(getSku(), getProductId2());
    }

    protected abstract void trackCheckout(String sku, String productId);

    @Override
    protected void bindContentViews(View contentView) {
        super.bindContentViews(contentView);
    }

    /**
     * This is the DialogInterface overload inherited from DialogFragment, not the Callback
     * onCancel(DialogFragment) that the base class handles.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
