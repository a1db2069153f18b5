/*
 * OK-button handler for the permission_denied alert, shown when the permission check succeeds but
 * access is not allowed; pressing it dismisses the shared LoadingDialog.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.DialogInterface;

class SuccessDismissListener implements DialogInterface.OnClickListener {
    final StartViewRequestListener startViewListener;

    SuccessDismissListener(StartViewRequestListener startViewListener) {
        this.startViewListener = startViewListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        startViewListener.loadingDialog.dismiss();
    }
}
