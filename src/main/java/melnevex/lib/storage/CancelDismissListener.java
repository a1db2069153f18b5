/*
 * When the storage-full dialog built by ReadDataCallback is cancelled, this continues by calling
 * onShow on that callback's panel listener, as DismissAction does.
 */
package melnevex.lib.storage;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnCancelListener {
    final ReadDataCallback callback;

    CancelDismissListener(ReadDataCallback readDataCallback) {
        this.callback = readDataCallback;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.callback.listener.onShow();
    }
}
