/*
 * Picks one PurchaseOptionsDialog subclass from the library info when it is constructed, then
 * forwards the dismiss, listener and show calls to it. The dialog is set only in the constructor,
 * so the choice never changes afterwards.
 */
package melnevex.libv3.purchase.options;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class LibraryDialogLauncher {

    private PurchaseOptionsDialog dialog;

    public LibraryDialogLauncher(UserLibraryInfo info) {
        switch (info.getContentType()) {
            // Disney content takes this branch whatever its permission level.
            case DISNEYBOOK:
                dialog = new DisneyLibraryDialog(info);
                break;

            default:
                // Permission level 3 gets the premium purchase options
                if (info.getPermissionLevel() == 3) {
                    dialog = new PremiumPurchaseOptionsDialog(info);
                }else {
                    dialog = new FullAccessLibraryDialog(info);
                }
                break;
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void setListener(PurchaseOptionsDialog.PurchaseOptionsListener listener) {
        dialog.setPurchaseOptionsListener(listener);
    }

    public void showDialog(FragmentManager manager, String tag) {
        dialog.show(manager, tag);
    }

    /**
     * Despite its name, the parameter is a FragmentTransaction, and this overload passes it to the
     * transaction-based show.
     */
    public void showDialog(FragmentTransaction manager, String tag) {
        dialog.show(manager, tag);
    }

}
