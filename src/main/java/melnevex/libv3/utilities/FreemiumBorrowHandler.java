/*
 * Runs the borrow flow for one library item and reports progress to a BorrowCallback. A public
 * entry checks that the session is registered and requests storage permission. handleBorrowRequest
 * then either opens an item the user can already access or takes the freemium path: a config fetch
 * if none is cached, a data-usage prompt, a network check, a purchase-info refresh when the timer
 * is idle, and finally handleFreeBorrow. Results go out through notifyResult, which the
 * package-level callback classes also call. The single callback field is replaced on each entry
 * call, so notifications from an unfinished earlier flow reach the newest callback.
 */
package melnevex.libv3.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.AppResources;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfig;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.progress.ConfirmListener;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.audio.library.UserLibraryRemover;
import melnevex.libv3.listener.BooleanListener;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.service.session.PermissionRequester;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.ConfirmDialog;
import melnevex.libv3.ui.base.dialog.InfoDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.dialog.freemium_dialog.NormalModernDialogFragment;

/**
 * Handles freemium (free borrow) content borrowing for [UserLibraryInfo] items.
 *
 * <p>Manages the full flow: permission checks, network verification, freemium status
 * fetching, time-limit validation, and dialog presentation.
 */
public class FreemiumBorrowHandler {

    /**
     * Callback interface for borrow flow events.
     */
    public interface BorrowCallback {
        /**
         * Sent once the permission step lets the flow continue, before any result.
         */
        void onStart();

        /**
         * true means a dialog for the item is about to open; false marks the stops, such as no
         * network, time up or a failed screen check.
         */
        void onResult(boolean success);

        /**
         * true only for the freemium InfoDialog, false for the owned-item LoadingDialog and the
         * ConfirmDialog.
         */
        void onDialogShown(boolean isInternalDialog);

        /**
         * Receives the config's display-time-extend flag whenever the flow stops because the free
         * time is up or the timer is not running.
         */
        void onTimeExtendChanged(boolean extendTime);
    }

    /**
     * Nullable; each notify method checks it before use, and each public borrow call overwrites
     * it.
     */
    private BorrowCallback callback;
    /**
     * Hosts the dialogs and the fragment manager; several steps use AppConfig's current activity
     * instead.
     */
    private final FragmentActivity activity;
    /**
     * Executes the freemium info and purchase-info requests.
     */
    private final SpiceManager spiceManager;

    public FreemiumBorrowHandler(FragmentActivity activity, SpiceManager spiceManager) {
        this.activity = activity;
        this.spiceManager = spiceManager;
    }

    private void notifyStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    private void notifyDialogShown(boolean isInternalDialog) {
        if (callback != null) {
            callback.onDialogShown(isInternalDialog);
        }
    }

    private void notifyTimeExtend() {
        if (callback != null) {
            // Forwards the config's own time-extend display flag rather than a fixed value.
            callback.onTimeExtendChanged(FreemiumManager.getInstance().getConfig().getIsDisplayTimeExtend());
        }
    }

    private void showInternetDialog() {
        NormalModernDialogFragment.Builder builder = new NormalModernDialogFragment.Builder();
        builder.setText(activity.getString(melnevex.libv3.R.string.dialog_no_internet_message));
        builder.setIcon(melnevex.libv3.R.drawable.my_library_icon_night);
        builder.setTitle(activity.getString(melnevex.libv3.R.string.dialog_no_internet_header));
        builder.setNegativeText(activity.getString(melnevex.libv3.R.string.dialog_button_close_th));
        NormalModernDialogFragment dialog = builder.create();
        // Only a close button is set, so the dialog just informs; each caller reports its own
        // false result.
        dialog.show(activity.getSupportFragmentManager(), "INTERNET_DIALOG");
    }

    /**
     * Shows the data-usage checkbox dialog only while the VIP free-read-only preference is set;
     * otherwise it confirms at once with true.
     */
    final void showDataUsageConfirm(@NonNull BooleanListener listener) {

        Context context = AppConfig.getInstance().getContext();

        if (AppPreferences.shouldShowVipFreeReadOnly(context)) {
            DialogHelper.getInstance().showCheckboxDialog(AppConfig.getInstance().getCurrentActivity(), true,
                    context.getResources().getString(melnevex.libv3.R.string.data_usage_header),
                    context.getResources().getString(melnevex.libv3.R.string.data_usage_detail),
                    context.getResources().getString(melnevex.libv3.R.string.text_ok), "",
                    new DialogHelper.OnCheckedListener() {
                        @Override
                        public void onChecked(boolean checked) {
                            if (checked) {
                                // Checking the box clears the preference, so later borrows skip
                                // this dialog and confirm immediately.
                                AppPreferences.setVipFreeReadOnly(context, false);
                            }
                            // OK continues with true whether or not the box was checked.
                            listener.onToggle(true);
                        }
                    },
                    new DialogHelper.OnCheckedConfirmListener() {
                        @Override
                        public void onCheckedConfirm(boolean confirmed) {
                            // Both listeners passed in by this handler proceed only on true.
                            listener.onToggle(false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog reports false directly instead of going
                            // through the listener.
                            notifyResult(false);
                        }
                    });
        } else {
            listener.onToggle(true);
        }
    }

    /**
     * Picks the freemium step from cached state: no config yet means fetch it first, a config with
     * the time up stops, otherwise the data-usage prompt leads to verifyAccountAndBorrow.
     */
    private void checkFreemiumConfig(UserLibraryInfo info) {

        FreemiumConfig config = FreemiumManager.getInstance().getConfig();
        // Read before the null check but used only when a config exists.
        boolean isTimeUp = FreemiumManager.getInstance().isTimeUp();

        if (config == null) {
            // FreemiumConfigCallback resumes the same flow after the fetch, through the same
            // data-usage prompt.
            fetchFreemiumStatus(info);
        } else {
            if (isTimeUp) {
                notifyTimeExtend();
                notifyResult(false);
            } else {
                showDataUsageConfirm(new BooleanListener() {
                    @Override
                    public void onToggle(boolean confirmed) {
                        if (confirmed) {
                            verifyAccountAndBorrow(info);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared by all three dialog kinds; callers have already reported success, so a failed screen
     * check here returns without another result.
     */
    private void openLibraryDialog(LoadingDialog dialog, UserLibraryInfo info) {
        dialog.setCanceledOnTouchOutside(false);

        // A second screen check, made on the handler's activity; callers checked AppConfig's
        // current activity.
        boolean result = AppConfig.getInstance().checkScreenConfig(activity, -1);

        if (!result) {
            return;
        }

        // Must come before startView so the UserLibraryRemover singleton holds this item when the
        // dialog begins.
        UserLibraryRemover.getInstance().setLibraryInfo(info);

        // The mature-content flag comes from the item itself.
        dialog.startView(activity, info, info.isMatureContent());
    }

    /**
     * Fetches the config and hands the outcome to FreemiumConfigCallback, which holds this handler
     * and the item.
     */
    private void fetchFreemiumStatus(UserLibraryInfo info) {
        FreemiumManager.getInstance().fetchFreemiumInfo(spiceManager, new FreemiumConfigCallback(this, info));
    }

    /**
     * Used when the free timer is not running: fetches purchase info and, if freemium is on, shows
     * the freemium tab and tries the free borrow.
     */
    private void refreshFreemiumStatus(UserLibraryInfo info) {
        FreemiumManager.getInstance().fetchPurchaseInfo(spiceManager, new BooleanListener() {
            @Override
            public void onToggle(boolean freemiumEnabled) {

                if (!freemiumEnabled) {
                    notifyResult(false);
                    return;
                }

                // The tab is shown only when the host activity is a FragmentTabs; otherwise the
                // flow continues without it.
                if (activity instanceof FragmentTabs) {
                    ((FragmentTabs) activity).showFreemiumTab();
                }

                // Time-up is read again after the fetch rather than reusing an earlier value.
                if (FreemiumManager.getInstance().isTimeUp()) {
                    notifyTimeExtend();
                    notifyResult(false);
                    return;
                }
                // handleFreeBorrow re-reads both timer flags, so it goes on only if the timer is
                // running by now.
                handleFreeBorrow(info);
            }
        });
    }

    /**
     * Package-level so DataUsageConfirmCallback can call it. After the network check it chooses by
     * timer state: idle leads to a purchase-info refresh, running with time left goes straight to
     * the free borrow, and running with the time up stops.
     */
    final void verifyAccountAndBorrow(UserLibraryInfo info) {
        checkNetworkThen(new ConfirmListener() {
            @Override
            public void onHide() {
                notifyResult(false);
            }

            @Override
            public void onShow() {
                if (!FreemiumManager.getInstance().isTimerRunning()) {
                    refreshFreemiumStatus(info);
                } else if (!FreemiumManager.getInstance().isTimeUp()) {
                    handleFreeBorrow(info);
                } else {
                    notifyTimeExtend();
                    notifyResult(false);
                }
            }

            @Override
            public void onCancel() {
                notifyResult(false);
            }
        });
    }

    /**
     * Asks LibraryUtils whether this customer already has access to the item, keyed by content
     * type code and issue code; true means no freemium step is needed.
     */
    private boolean checkBorrowable(UserLibraryInfo info) {

        // Uses the customer id, not the user id that keys the library database lookup.
        int customerId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getCustomerId();

        return LibraryUtils.getInstance2().checkAccessWithContext(activity,
                info.getContentType().getIntValue(), info.getIssueCode(), customerId);
    }

    /**
     * Gates a step on connectivity: no network shows the internet dialog and calls onHide, a
     * Wi-Fi-only setting without Wi-Fi shows the Wi-Fi dialog, and otherwise onShow runs at once.
     */
    private void checkNetworkThen(ConfirmListener listener) {

        if (!AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            showInternetDialog();
            listener.onHide();
            return;
        }

        // The Wi-Fi dialog lets the user continue on the current connection, stop (onHide), or
        // open Wi-Fi settings (onCancel).
        if (LibraryStorageManager.isWifiRequiredAndNotConnected()) {
            Dialog wifiDialog = DialogHelper.showWifiSettingsDialog(AppConfig.getInstance().getCurrentActivity(),
                    new DialogHelper.OnConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                            // Clears the static StorageHelper.enabled flag before continuing.
                            StorageHelper.enabled = false;
                            listener.onShow();
                        }
                    },
                    new DialogHelper.OnPositiveListener() {
                        @Override
                        public void onConfirm() {
                            listener.onHide();
                        }
                    },
                    new DialogHelper.OnWifiSettingsListener() {
                        @Override
                        public void onWifiSettings() {
                            // Opening Wi-Fi settings ends this attempt with onCancel; the borrow
                            // does not resume on return.
                            AppConfig.getInstance().getCurrentActivity().startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                            listener.onCancel();
                        }
                    });
            // A back press or other dismissal of the dialog is also reported as onCancel.
            wifiDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onCancel();
                }
            });
            // Shown only after every listener is attached.
            DialogUtils.showDialog(AppConfig.getInstance().getCurrentActivity(), wifiDialog);
        } else {
            listener.onShow();
        }
    }

    /**
     * Main branch after permission: an accessible item opens in a LoadingDialog that keeps its
     * temp file; otherwise, with network, the freemium config check runs, and without it the
     * internet dialog shows and false is reported.
     */
    private void handleBorrowRequest(UserLibraryInfo info) {

        boolean isBorrowable = checkBorrowable(info);

        if (isBorrowable) {

            // The screen check comes before any result, so a failure reports false and opens
            // nothing.
            boolean result = AppConfig.getInstance().checkScreenConfig(AppConfig.getInstance().getCurrentActivity(), -1);

            if (!result) {
                notifyResult(false);
                return;
            }

            // Result and dialog-shown are sent before the dialog opens.
            notifyResult(true);
            notifyDialogShown(false);

            LoadingDialog dialog = new LoadingDialog(activity);
            // Accessible items keep their temp file on exit, unlike the freemium and confirm
            // dialogs.
            dialog.setDeleteTempFileOnExit(false);
            openLibraryDialog(dialog, info);
        } else {
            // Network is checked here before the freemium path, and checked again later inside
            // verifyAccountAndBorrow.
            if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                checkFreemiumConfig(info);
            } else {
                showInternetDialog();
                notifyResult(false);
            }
        }
    }

    /**
     * Like handleBorrowRequest, but opens a ConfirmDialog after the network check
     * when the item is not borrowable yet.
     */
    private void handleBorrowRequestWithLogin(UserLibraryInfo info) {
        // A null item reports false before checkBorrowable would dereference it.
        if (info == null) {
            notifyResult(false);
            return;
        }

        boolean isBorrowable = checkBorrowable(info);

        if (isBorrowable) {
            boolean result = AppConfig.getInstance().checkScreenConfig(AppConfig.getInstance().getCurrentActivity(), -1);

            if (!result) {
                notifyResult(false);
                return;
            }

            notifyResult(true);
            notifyDialogShown(false);
            LoadingDialog dialog = new LoadingDialog(activity);
            dialog.setDeleteTempFileOnExit(false);
            openLibraryDialog(dialog, info);
        } else {
            // This branch has no freemium timer or config check; passing the network check is
            // enough to open the ConfirmDialog.
            checkNetworkThen(new ConfirmListener() {
                @Override
                public void onHide() {
                    notifyResult(false);
                }

                @Override
                public void onShow() {
                    notifyResult(true);
                    notifyDialogShown(false);
                    LoadingDialog dialog = new ConfirmDialog(activity);
                    // The confirm dialog deletes its temp file on exit, like the freemium
                    // InfoDialog.
                    dialog.setDeleteTempFileOnExit(true);
                    openLibraryDialog(dialog, info);
                }

                @Override
                public void onCancel() {
                    notifyResult(false);
                }
            });
        }
    }

    /**
     * Prefers the stored entry from the current user's library database, keyed by the widget
     * item's code; only when none exists does it build a freemium entry with LibraryItemFactory,
     * the only place the boolean is used.
     */
    private UserLibraryInfo resolveUserLibraryInfo(WidgetFreemiumInfo info, boolean isMatureContent) {

        // The per-user database is opened with the session's user id converted to a string.
        String userId = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());

        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(activity, userId);

        UserLibraryInfo userLibraryInfo = manager.getUserLibraryInfo(info.getCode());

        if (userLibraryInfo != null) {
            return userLibraryInfo;
        }

        return new LibraryItemFactory().getFreemiumLibraryInfo(activity, info, isMatureContent);
    }

    /**
     * Freemium use requires a registered session; nothing else is checked.
     */
    private boolean isFreemiumEnabled() {
        return UserSessionManager.getInstance().getUserSession().isRegistered();
    }

    /**
     * Final gate for a free borrow: needs the timer running with time left and a passing screen
     * check, then opens an InfoDialog and reports dialog-shown as true.
     */
    private void handleFreeBorrow(UserLibraryInfo info) {

        boolean isTimerRunning = FreemiumManager.getInstance().isTimerRunning();
        boolean isTimeUp = FreemiumManager.getInstance().isTimeUp();

        // Either condition stops the flow; for example, an idle timer with time not up still stops
        // here.
        if (isTimeUp || !isTimerRunning) {
            notifyTimeExtend();
            notifyResult(false);
            return;
        }

        boolean result = AppConfig.getInstance().checkScreenConfig(AppConfig.getInstance().getCurrentActivity(), -1);

        if (!result) {
            notifyResult(false);
        } else {
            notifyResult(true);
            notifyDialogShown(true);

            InfoDialog dialog = new InfoDialog(activity);
            dialog.setDeleteTempFileOnExit(true);
            openLibraryDialog(dialog, info);
        }
    }

    /**
     * Package-level so FreemiumConfigCallback can report failure; with a null callback the result
     * is dropped.
     */
    final void notifyResult(boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Initiates the borrow flow for a freemium content item.
     *
     * <p>Checks permissions, verifies network, and attempts to open the item.
     *
     * @param info     the user library entry to borrow
     * @param callback callback to notify results
     */
    public void borrowItem(UserLibraryInfo info, @Nullable BorrowCallback callback) {
        // Set first so every later notification, including immediate failures, reaches this
        // callback.
        this.callback = callback;

        if (isFreemiumEnabled()) {
            new PermissionRequester()
                    .setContext(activity)
                    .setPermissions(PermissionRequest.STORAGE_PERMISSIONS)
                    .setRationale(activity.getString(AppResources.StringIds.permission_rationale))
                    .setCallback(new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean granted) {
                            if (granted) {
                                notifyStart();
                                handleBorrowRequest(info);
                            }
                        }

                        @Override
                        public void onPermissionPermanentlyDenied(String[] permissions) {
                            // Permanent denial still continues the borrow, the same as a grant.
                            notifyStart();
                            handleBorrowRequest(info);
                        }

                        @Override
                        public void onPermissionDenied(String[] permissions) {
                        }
                    })
                    .build()
                    .request();
        } else {
            // Unregistered with network: the settings listener's loading state is turned off and
            // false is reported; without network the internet dialog shows first.
            if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                SettingManager.getInstance().getListener().setLoading(false);
                notifyResult(false);
            } else {
                showInternetDialog();
                notifyResult(false);
            }
        }
    }

    /**
     * Borrows an item from a widget freemium info, resolving it to a UserLibraryInfo.
     *
     * @param widgetItem  the widget-sourced freemium info
     * @param callback    callback for borrow result
     */
    public void borrowWidgetItem(WidgetFreemiumInfo widgetItem, boolean isBookType, @Nullable BorrowCallback callback) {
        // The boolean matters only when the item is not already in the user's library database.
        UserLibraryInfo info = resolveUserLibraryInfo(widgetItem, isBookType);
        borrowItem(info, callback);
    }

    /**
     * Like borrowItem, but continues through handleBorrowRequestWithLogin.
     *
     * @param info     the user library entry to borrow
     * @param callback callback for borrow result
     */
    public void borrowItemDeferred(UserLibraryInfo info, @Nullable BorrowCallback callback) {
        // Unlike borrowItem, an unregistered session reports false without checking the network or
        // showing the internet dialog.
        this.callback = callback;

        if (!isFreemiumEnabled()) {
            SettingManager.getInstance().getListener().setLoading(false);
            notifyResult(false);
            return;
        }

        new PermissionRequester()
                .setContext(activity)
                .setPermissions(PermissionRequest.STORAGE_PERMISSIONS)
                .setRationale(activity.getString(AppResources.StringIds.permission_rationale))
                .setCallback(new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if (granted) {
                            notifyStart();
                            handleBorrowRequestWithLogin(info);
                        }
                    }

                    @Override
                    public void onPermissionPermanentlyDenied(String[] permissions) {
                        // Permanent denial continues the deferred flow, the same as a grant.
                        notifyStart();
                        handleBorrowRequestWithLogin(info);
                    }

                    @Override
                    public void onPermissionDenied(String[] permissions) {
                    }
                })
                .build()
                .request();
    }
}
