/*
 * Storage-usage page that adds a "reset data" action to the toolbar. The toolbar menu maps the
 * action's id to a callback that opens a confirmation dialog. When the user confirms, the dialog
 * calls back through ResetListener, the app's data directory is deleted, and a restart is
 * scheduled before the process ends. The other overrides supply the header view, the embedded
 * flag, per-item deletion and the storage manager that the base fragment uses.
 */
package melnevex.libv3.ui.base.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.LinkedHashMap;

import common.concurrent.task.BackgroundTask;
import app.config.AppFeatureFlags;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.ui.dialog.ResetDataDialog;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.setting.StorageUsageFragment;
import melnevex.lib.v3.setting.UsageSettingContract;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.Splashscreen;
import melnevex.libv3.utilities.LibraryUtils;

public class HelpFragment extends StorageUsageFragment implements ResetDataDialog.ResetListener {

    /**
     * This page is the dialog's listener, so a dialog the system re-creates takes the page shown
     * with it again.
     */
    private void showResetConfirmDialog() {
        ResetDataDialog resetDataDialog = ResetDataDialog.newInstance(this, getResources().getColor(ResourceIds.ColorIds.reset_dialog_color));
        resetDataDialog.show(getChildFragmentManager(), "");

    }

    @Override
    public void onConfirm() {
        // Called by ResetDataDialog through ResetListener; the deletion and restart run on the
        // thread that delivers the callback.
        resetAppData();
    }

    private void restartApp() {
        AlarmManager mgr = (AlarmManager) getActivity().getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), Splashscreen.class);
        // The alarm must be set before the process ends: the system's alarm service keeps the
        // PendingIntent and launches Splashscreen about 1000 ms later. AlarmManager.RTC does not
        // wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                PendingIntent.getActivity(getActivity(), 0, intent, 0));
        // The activity is finished first, then the process is ended, so nothing from the old run
        // stays in memory when Splashscreen starts.
        getActivity().finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public UsageSettingContract createHeaderLayout(Context context) {
        return new UsageDialogSettingView(context);
    }

    @Override
    public boolean isEmbedded() {
        // The page counts as embedded only while the test-mode flag is set.
        return AppFeatureFlags.sTestMode;
    }

    @Override
    public boolean canDeleteItem(UsageItemTarget usageItemTarget) {

        // The boolean result of the storage manager's delete is passed straight back to the base
        // fragment.
        return LibraryStorageManager.getInstance().deleteUsageItem(usageItemTarget, true);
    }

    protected void resetAppData() {
        // Deletes the app's whole directory under /data/data/<package>, which by default holds its
        // databases, shared preferences and files, then restarts so the app comes up as if freshly
        // installed.
        ShareAndFileUtils.deleteRecursive(new File("/data/data/" + getActivity().getPackageName()));
        restartApp();
    }

    @Override
    public LibraryStorageManager getStorageManager() {
        return LibraryUtils.getInstance2();
    }

    @Override
    public ToolbarMenu getToolbarMenu() {
        // LinkedHashMap keeps menu actions in insertion order; the only entry maps the reset
        // action id to the callback that opens the confirmation dialog.
        LinkedHashMap<Integer, BackgroundTask.ResultCallback<Void>> map = new LinkedHashMap<>();
        map.put(ResourceIds.ViewIds.action_reset_data, new BackgroundTask.ResultCallback<Void>() {
            @Override
            public void onResult(Void result) {
                showResetConfirmDialog();
            }
        });

        return new StorageUsageFragment.ToolbarMenu(ResourceIds.MenuIds.storage_usage_menu, map);
    }

}
