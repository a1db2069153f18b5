/*
 * Runs once all removal requests queued in the fragment's SettingsHolder finish: it closes the
 * wait dialog, refreshes every settings listener and restores the removed library entries using
 * the confirm's restore flag.
 */
package melnevex.libv3.ui.base.library;

import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;

import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.SettingsHolder;

class RemoveItemsCallback implements SettingsHolder.MultiRequestCallback<Boolean> {
    private final RemoveItemsConfirm confirm;
    private final List items;

    RemoveItemsCallback(final RemoveItemsConfirm confirm, final List list) {
        this.confirm = confirm;
        this.items = list;
    }

    @Override
    public void onAllFinished(final List<Boolean> list, final List<SpiceException> list2) {
        this.confirm.fragment.loadingDialog.dismissDialog();
        SettingManager.getInstance().getListener().refreshAll();
        this.confirm.fragment.restoreLibraryItems(this.items, this.confirm.restore);
    }
}
