/*
 * Handles a storage-full dialog choice by calling loadData on the storage manager and then onShow
 * on the panel listener, without deleting anything.
 */
package melnevex.lib.storage;

import melnevex.lib.ui.dialog.DialogHelper;

class SkipAction implements DialogHelper.OnWifiSettingsListener {
    final ReadDataCallback callback;

    SkipAction(ReadDataCallback readDataCallback) {
        this.callback = readDataCallback;
    }

    @Override
    public void onWifiSettings() {
        this.callback.storageManager.loadData();
        this.callback.listener.onShow();
    }
}
