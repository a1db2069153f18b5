/*
 * Handles a storage-full dialog choice that leaves storage untouched and continues at once through
 * the panel listener's onShow.
 */
package melnevex.lib.storage;

import melnevex.lib.ui.dialog.DialogHelper;

class DismissAction implements DialogHelper.OnConfirmListener {
    final ReadDataCallback callback;

    DismissAction(ReadDataCallback readDataCallback) {
        this.callback = readDataCallback;
    }

    @Override
    public void onConfirmClick() {
        this.callback.listener.onShow();
    }
}
