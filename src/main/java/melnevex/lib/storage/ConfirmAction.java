/*
 * Handles the storage-full dialog's positive choice by deleting content down to the limit first
 * and only then rerunning the storage check for the same issue and listener.
 */
package melnevex.lib.storage;

import melnevex.lib.ui.dialog.DialogHelper;

class ConfirmAction implements DialogHelper.OnPositiveListener {
    final ReadDataCallback callback;

    ConfirmAction(ReadDataCallback readDataCallback) {
        this.callback = readDataCallback;
    }

    @Override
    public void onConfirm() {
        this.callback.storageManager.deleteUntilUnderLimit();
        this.callback.storageManager.checkStorageAndProceed(this.callback.issueInfo, this.callback.listener);
    }
}
