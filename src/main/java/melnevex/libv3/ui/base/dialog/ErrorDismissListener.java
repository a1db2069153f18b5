/*
 * OK-button handler for the alert that StartViewRequestListener shows when the permission check
 * fails with an HTTP client error; pressing it dismisses the shared LoadingDialog.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener {
    final StartViewRequestListener startViewListener;

    ErrorDismissListener(StartViewRequestListener startViewListener) {
        this.startViewListener = startViewListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        startViewListener.loadingDialog.dismiss();
    }
}
