/*
 * Receives the measured storage use before an issue opens and decides how to continue. At or under
 * the limit, or with limiting off, it goes straight to the storage manager's
 * checkStorageAndProceed. Over an enabled limit it either deletes content first or shows a
 * storage-full dialog. That dialog's four handlers each hold this object and reach the manager,
 * issue and listener through its fields. The manager's alertDialog field is shared state: an
 * earlier dialog still showing is dismissed before a new one replaces it.
 */
package melnevex.lib.storage;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.support.TaggedLog;
import melnevex.lib.R;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.progress.DataLoadListener;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.lib.ui.reader.issue.IssueInfo;

class ReadDataCallback implements DataLoadListener {
    /**
     * In megabytes, compared against the used bytes divided by 1048576.
     */
    final int limitMb;
    final boolean limitEnabled;
    final boolean askBeforeDelete;
    /**
     * Only used to format the size shown in the dialog message.
     */
    final long requiredBytes;
    final PanelListener listener;

    final IssueInfo issueInfo;
    final LibraryStorageManager storageManager;

    ReadDataCallback(LibraryStorageManager manager, int limitMb, boolean limitEnabled, boolean askBeforeDelete, long requiredBytes, PanelListener panelListener, IssueInfo issueInfo) {
        this.storageManager = manager;
        this.limitMb = limitMb;
        this.limitEnabled = limitEnabled;
        this.askBeforeDelete = askBeforeDelete;
        this.requiredBytes = requiredBytes;
        this.listener = panelListener;
        this.issueInfo = issueInfo;
    }

    @Override
    public void onPrepareUI() {
    }

    @Override
    public void onFinishReadData(long usedBytes) {
        TaggedLog.debug("LibraryUtils", "onfinish read data" + usedBytes);
        // Integer division by 1024 * 1024 truncates: with a limit of 500, 500.9 MB becomes 500,
        // which is not greater than 500, so no cleanup happens.
        long usedMb = usedBytes / 1048576L;
        Resources resources = AppConfig.getInstance().getContext().getResources();
        // Over the limit: either ask the user or clear storage right away
        if (usedMb > limitMb) {
            // When the limit is exceeded but limiting is turned off, the storage check runs as
            // if under the limit.
            if (limitEnabled) {
                if (askBeforeDelete) {
                    if (storageManager.alertDialog != null && storageManager.alertDialog.isShowing()) {
                        DialogUtils.dismissDialog(AppConfig.getInstance().getCurrentActivity(), storageManager.alertDialog);
                    }
                    // Passes four handlers, each holding this object, so whichever one fires works
                    // with the same manager, issue and listener.
                    storageManager.alertDialog = DialogHelper.showAlertDialog(AppConfig.getInstance().getCurrentActivity(), true, true, true, resources.getString(R.string.storage_full_title) + "!", resources.getString(R.string.storage_full_message_prefix) + " " + Formatter.formatFileSize(AppConfig.getInstance().getContext(), requiredBytes) + " " + resources.getString(R.string.storage_full_message_suffix), resources.getString(R.string.storage_full_later), resources.getString(R.string.storage_full_clear), resources.getString(R.string.storage_full_manage), false, false, new DismissAction(this), new ConfirmAction(this), new SkipAction(this), new CancelDismissListener(this));
                    DialogUtils.showDialog(AppConfig.getInstance().getCurrentActivity(), storageManager.alertDialog);
                    try {
                        // If the dialog has no positive button, the layout tweak is skipped.
                        Button button = this.storageManager.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (button != null) {
                            // Assumes the button's parent is a LinearLayout; any other parent type
                            // throws and is swallowed by the catch below.
                            LinearLayout linearLayout = (LinearLayout) button.getParent();
                            // Vertical orientation and right gravity make the three
                            // buttons stack on the right instead of sitting in one row.
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setGravity(Gravity.RIGHT);
                        }
                    } catch (Exception unused) {
                    }
                } else {
                    // Deletes before the check so that the check runs after the space has been
                    // freed, the same order ConfirmAction uses.
                    storageManager.deleteUntilUnderLimit();
                    storageManager.checkStorageAndProceed(issueInfo, listener);
                }
            } else {
                storageManager.checkStorageAndProceed(issueInfo, listener);
            }
        } else {
            storageManager.checkStorageAndProceed(issueInfo, listener);
        }
    }
}
