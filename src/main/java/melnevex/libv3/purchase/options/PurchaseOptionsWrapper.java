/*
 * Owns one PremiumLibraryDialog, created in the constructor, and forwards the callback, show and
 * dismiss calls to it.
 */
package melnevex.libv3.purchase.options;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PurchaseOptionsWrapper {

    /**
     * Typed as the abstract base, so only the base's public methods are used on it.
     */
    private PurchaseOptionsDialog2 dialog;

    public PurchaseOptionsWrapper() {
        this.dialog = new PremiumLibraryDialog();
    }

    public void dismissDialog() {
        this.dialog.dismiss();
    }

    public void setCallback(PurchaseOptionsDialog2.PurchaseCallback callback) {
        this.dialog.setCallback(callback);
    }

    public void showDialogFragment(FragmentManager f, String tag) {
        this.dialog.show(f, tag);
    }

    public void showSupportDialog(FragmentTransaction f, String tag) {
        this.dialog.show(f, tag);
    }
}
