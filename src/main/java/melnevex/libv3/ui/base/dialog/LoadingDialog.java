/*
 * A loading dialog that shows an opening message and drives the steps before content opens in the
 * viewer. startView runs a permission check for buffet content through StartViewRequestListener,
 * or in debug mode an account expiry check, and every path that continues ends in
 * startViewAfterCheck. That method routes course content to LibraryUtils, asks about mature
 * content if needed, then calls viewMagazine with two listeners through which the viewer hides
 * this dialog and reports its finish. libraryInfo and deleteTempFileOnExit let viewerListener
 * delete the opened item once the viewer finishes.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.ViewerController;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.cache.LibraryIssueCache;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.ExpiryStatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.progress.ReaderController;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.audio.library.TempFileRemover;
import melnevex.libv3.freemium.detail.HeaderDetailFragment;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.utilities.ResourceUtils;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class LoadingDialog extends Dialog {

    /**
     * Set only when the opened info is a UserLibraryInfo; cleanUpLibraryItem clears it after a
     * successful delete, so a later finish finds it null and does nothing.
     */
    private UserLibraryInfo libraryInfo;
    /**
     * When true, the opened library item is registered as a temp and deleted after the viewer
     * reports a successful finish; the constructor sets it false and setDeleteTempFileOnExit
     * changes it.
     */
    private boolean deleteTempFileOnExit;
    public static final String OPENING_MESSAGE = "Opening please wait...";

    /**
     * Static, so one value is shared by every instance; the inline expiry check in startView sets
     * it to false when that request fails.
     */
    public static boolean expireCheckEnabled = true;

    @SuppressWarnings("unused")
    public LoadingDialog(Context context) {
        // The layout must contain tv_message_loading, because the text view is dereferenced right
        // after lookup and a missing view would throw a NullPointerException.
        super(context, ResourceIds.StyleIds.loading_dialog);
        deleteTempFileOnExit = false;
        setContentView(ResourceIds.LayoutIds.dialog_loading);
        final TextView tvMessageLoading = findViewById(ResourceIds.ViewIds.tv_message_loading);
        tvMessageLoading.setText(OPENING_MESSAGE);
    }

    // Removes the stored library item once the viewer has finished, if temp files are not kept
    private void startViewIfReady(boolean viewerClosed) {
        // Cleanup needs both a recorded library item and a successful finish;
        // viewerListener.onFinished passes its success flag in as viewerClosed.
        if (libraryInfo != null) {
            if (deleteTempFileOnExit && viewerClosed) {
                cleanUpLibraryItem();
            }
        }
    }

    /**
     * Closes the viewer, then deletes the item's stored usage files; only when that delete returns
     * true are the database row, the download-complete flag and the cache entry removed and
     * libraryInfo cleared.
     */
    private void cleanUpLibraryItem() {
        ViewerController.getInstance().closeViewer();
        Context context = AppConfig.getInstance().getContext();
        if (LibraryStorageManager.deleteUsageItems(libraryInfo.toUsageStorageItem(context), false)) {
            // Audio items are keyed by their audio book ID as a string, all others by issue code;
            // for example an audio item with ID 42 uses the key "42".
            String key = libraryInfo.getMagazineIssueType() == ContentType.AUDIO.getIntValue() ? "" + libraryInfo.getAudioBookID() : libraryInfo.getIssueCode();
            libraryInfo.setMustUpdateToServer(false);
            // The database row is removed for the signed-in user, whose numeric ID is passed as a
            // string.
            libraryInfo.deleteFromDatabase(getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
            SharedPreferenceUtils.setDownloadComplete(context, key, libraryInfo.getActiveFormat(), false);
            LibraryIssueCache.getInstance(context).deleteUserLibraryIssue(libraryInfo);
            libraryInfo = null;
        }
    }

    public void setDeleteTempFileOnExit(boolean value) {
        this.deleteTempFileOnExit = value;
    }

    /**
     * Opens a course by issue code without the permission, expiry or mature-content steps: it
     * picks a usable activity, clears non-audio temp files, shows this dialog and hands off to
     * LibraryUtils.
     */
    public void openIssueWithCode(FragmentActivity activity, String issueCode, String title) {
        // A null or finishing activity is replaced with the app's current activity, so the dialog
        // is not attached to an activity that is closing.
        activity = activity != null && !activity.isFinishing() ? activity : AppConfig.getInstance().getCurrentActivity();
        TempFileRemover.getInstance(activity).removeNonAudioTemps(false);
        DialogUtils.showDialog(activity, this);
        LibraryUtils.getInstance2().openCourseFromDatabase(issueCode, title, activity, AppConfig.getInstance().getNetworkConfig().getBaseUrl(), new BackgroundTask.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {

            }
        });
    }

    /**
     * Entry point for opening an issue. The permission check runs only when the account has
     * corporate info with buffet enabled and the issue is buffet content with a permission level
     * above zero; a level of 0 skips it. Otherwise this dialog and any reader dialog are
     * dismissed, and the flow goes to the expiry check or straight to startViewAfterCheck.
     */
    public void startView(FragmentActivity fromActivity, ReadableIssueInfo info, boolean isMatureContent) {
        Log.d("20210424","LoadingBeforeOpenViewer startView");
        final FragmentActivity activity = fromActivity != null && !fromActivity.isFinishing() ? fromActivity : AppConfig.getInstance().getCurrentActivity();
        Log.d("20210424","LoadingBeforeOpenViewer getUserCorporateInfo: "+UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo());

        Log.d("20210424","LoadingBeforeOpenViewer info.isBeBuffet(): "+info.isBeBuffet());
        Log.d("20210424","LoadingBeforeOpenViewer info.getPermissionLevel(): "+info.getPermissionLevel());

        if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null && UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled() && info.isBeBuffet() && info.getPermissionLevel() > 0) {
            // The request is started on the activity before executing; StartViewRequestListener
            // reuses this same request for the follow-up expiry check and stops it once the
            // response is handled.
            JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
            request.start(activity);
            // Kind 0 uses the book check and kind 1 the magazine check; any other kind uses the
            // course check when the content type is SKILLLANE and the magazine check otherwise.
            request.execute(info.getKind() == 0
                    ? UserSessionManager.getInstance().getUserClient().getPermissionApi().checkBookPermission(info.getIssueCode())
                    : info.getKind() == 1
                    ? UserSessionManager.getInstance().getUserClient().getPermissionApi().checkMagazinePermission(info.getIssueCode())
                    : info.getContentType() == ContentType.SKILLLANE
                    ? UserSessionManager.getInstance().getUserClient().getPermissionApi().checkSkillLanePermission(info.getIssueCode())
                    : UserSessionManager.getInstance().getUserClient().getPermissionApi().checkMagazinePermission(info.getIssueCode()),
                    new StartViewRequestListener(this, activity, request, info, isMatureContent));
        } else {
            Log.d("20210424","LoadingBeforeOpenViewer bbbbbb");
            // startViewAfterCheck shows this dialog again through DialogUtils.showDialog, so it
            // stays hidden only while the expiry check below is pending.
            this.dismiss();
            // the detail's own reader dialog, where the detail opened one (a borrow or the price
            // list opens this one without it)
            if (HeaderDetailFragment.readerDialog != null) {
                HeaderDetailFragment.readerDialog.dismiss();
            }

            JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
            request.start(activity);

            // Only debug mode checks account expiry at this point; in any other mode the content
            // opens without it.
            if (AppConfig.getInstance().isDebugMode()) {
                Log.d("20210424","LoadingBeforeOpenViewer expire");
                final AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
                SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance().getUserClient().getAuthApi().checkExpiry(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), authorizeInfo);
                request.loadWithoutCache(spiceRequest, new ResultCallback<ExpiryStatusResponse>() {
                    @Override
                    public void onRequestFailure(ErrorData errorData) {
                        Log.d("20210424","LoadingBeforeOpenViewer expire onRequestFail");
                        // A failed expiry check does not block opening: it clears the static flag
                        // and continues as if the account had not expired.
                        expireCheckEnabled = false;

                        startViewAfterCheck(activity,info,isMatureContent);
                    }

                    @Override
                    public void onRequestSuccess(ExpiryStatusResponse core) {
                        Log.d("20210424","LoadingBeforeOpenViewer expire onRequestSuccess !core.getData().isExpired(): "+!core.getData().isExpired());
                        // Unexpired continues to open; expired shows the activation prompt
                        // instead, and this path does not open the content.
                        if (!core.getData().isExpired()) {
                            startViewAfterCheck(activity,info,isMatureContent);
                        }else{

                            Resources res = ResourceUtils.getResources(activity);
                            DialogHelper.showTwoButtonDialog(activity, false,
                                    "User account has expired",
                                    "This user account has expired, please enter activate to continue",
                                    "Activate", res.getString(ResourceIds.StringIds.cancel),
                                    true, true, new DialogHelper.OnConfirmListener() {
                                        @Override
                                        public void onConfirmClick() {
                                            JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
                                            request.start(activity);
                                            final AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
                                            // The token supplies both the access token string and
                                            // the AuthorizeInfo, as in ActivateCallback.
                                            request.loadWithoutCache(UserSessionManager.getInstance().getUserClient().getAuthApi().activate(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), authorizeInfo), new ResultCallback<Boolean>() {
                                                @Override
                                                public void onRequestFailure(ErrorData errorData) {
                                                    Log.d("20210424","LoadingBeforeOpenViewer xxxx onRequestFail");
                                                }

                                                @Override
                                                public void onRequestSuccess(Boolean result) {
                                                    Log.d("20210424","LoadingBeforeOpenViewer xxxx onRequestSuccess");
                                                }
                                            });
                                        }
                                    }, null);
                        }
                    }
                });
            }else{
                Log.d("20210424","LoadingBeforeOpenViewer not expire");
                startViewAfterCheck(activity,info,isMatureContent);
            }
        }
    }

    /**
     * Last step before the viewer: it clears non-audio temps, records a library item for later
     * cleanup and shows this dialog. It then either routes course content to LibraryUtils and
     * returns, asks about mature content first, or opens the content directly through
     * viewMagazine.
     */
    public void startViewAfterCheck(FragmentActivity activity, ReadableIssueInfo info, boolean isMatureContent){
        Log.d("20210424","LoadingBeforeOpenViewer startViewAfterCheck isMatureContent: "+isMatureContent);
        TempFileRemover.getInstance(activity).removeNonAudioTemps(false);

        final boolean checkMature = isMatureContent;

        if (info instanceof UserLibraryInfo) {
            this.libraryInfo = (UserLibraryInfo) info;
            Log.d("20210424","LoadingBeforeOpenViewer isDeleteTempFileOnExit: "+deleteTempFileOnExit);
            // The item is registered as a temp only if deleteTempFileOnExit is already true, so
            // setDeleteTempFileOnExit must be called before this method for the cleanup to apply.
            if (deleteTempFileOnExit) {
                TempFileRemover.getInstance(activity).addTemp(libraryInfo);
            }
        }
        DialogUtils.showDialog(activity, this);
        if (info.getContentType() == ContentType.SKILLLANE) {
            // Without corporate info a course goes to openSkillLaneOrWarn. With corporate info,
            // only accounts where isSkillLaneEnabled is true open from the database; the rest fall
            // through to the mature check and the normal viewer below.
            if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() == null) {
                LibraryUtils.getInstance2().openSkillLaneOrWarn(info.getIssueCode(), info.getTitle(), activity, AppConfig.getInstance().getNetworkConfig().getBaseUrl(), new BackgroundTask.ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        Log.d("20210424","LoadingBeforeOpenViewer LibraryUtils onResult");
                    }
                });
                return;
            }

            if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isSkillLaneEnabled()) {
                LibraryUtils.getInstance2().openCourseFromDatabase(info.getIssueCode(), info.getTitle(), activity, AppConfig.getInstance().getNetworkConfig().getBaseUrl(), new BackgroundTask.ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {

                    }
                });

                return;
            }
        }

        final Activity finalActivity = activity;
        final ReadableIssueInfo finalInfo = info;
        // Strings for the mature-content dialog are read from the activity's resources, not
        // through ResourceUtils as the expiry prompt does.
        Resources res = activity.getResources();
        // onChecked shows this dialog again and opens the content. onCheckedConfirm instead turns
        // parental control on and publishes an analytics event, and does not open the content.
        if (checkMature) {
            DialogHelper.getInstance().showCheckboxDialog(activity,
                    true,
                    res.getString(ResourceIds.StringIds.mature_content_title),
                    res.getString(ResourceIds.StringIds.mature_content_message),
                    res.getString(ResourceIds.StringIds.mature_content_positive),
                    res.getString(ResourceIds.StringIds.mature_content_negative),
                    new DialogHelper.OnCheckedListener() {
                        @Override
                        public void onChecked(boolean checked) {
                            // A ticked checkbox turns the content warning preference off; an
                            // unticked one leaves it unchanged.
                            if (checked) {
                                AppPreferences.setContentWarning(finalActivity, false);
                            }
                            // The dialog is shown again because onWindowFocusChanged dismisses it
                            // whenever it loses focus, as it can while the checkbox dialog is on
                            // top.
                            DialogUtils.showDialog(finalActivity, LoadingDialog.this);
                            viewMagazine(finalActivity, finalInfo);
                        }
                    }, new DialogHelper.OnCheckedConfirmListener() {
                        @Override
                        public void onCheckedConfirm(boolean checked) {
                            if (checked) {
                                AppPreferences.setContentWarning(finalActivity, false);
                            }
                            AppPreferences.setParentalControl(finalActivity, true);
                            AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.PARENTAL_CONTROL_ENABLED, null));
                        }
                    });
        } else {
            // hideMenu and showMenu both dismiss this dialog only if it is showing, so the second
            // call finds it hidden and only logs; viewMagazine then starts with the dialog closed
            // until setFormat shows it.
            beforeOpenViewerListener.hideMenu();
            beforeOpenViewerListener.showMenu();
            viewMagazine(activity, info);
        }
    }
    /**
     * Viewer callbacks: onFinished feeds startViewIfReady for cleanup of the item. onComplete
     * stops the loading state, saves the chosen format as the issue's active one and refreshes the
     * settings listener. onCancel dismisses this dialog.
     */
    protected ReaderCallback viewerListener = new ReaderCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinished(boolean success) {
            startViewIfReady(success);
        }

        @Override
        public void onComplete(IssueInfo issue, ContentFormat2 format) {
            LibraryUtils.getInstance2().setLoading(false);
            LibraryUtils.getInstance2().saveIssueActiveFormat(issue.getIssueCode(), format, true);
            SettingManager.getInstance().getListener().refreshAll();
        }

        @Override
        public void onCancel() {
            dismiss();
        }
    };
    /**
     * Controller passed to LibraryUtils before the viewer opens: showMenu and hideMenu dismiss
     * this dialog when it is showing, and setFormat shows it again when a format is set. The
     * paging and state methods report false and take no action.
     */
    protected ReaderController beforeOpenViewerListener = new ReaderController() {
        @Override
        public boolean isShowingMenu() {
            return false;
        }

        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public void previousPage() {

        }

        @Override
        public void nextPage() {

        }

        @Override
        public void showMenu() {
            if (LoadingDialog.this != null && LoadingDialog.this.isShowing()) {
                Log.d("20210424", "LoadingBeforeOpenViewer mBeforeOpenViewerListener failToOpenViewe 1");
                LoadingDialog.this.dismiss();
            } else {
                Log.d("20210424", "LoadingBeforeOpenViewer mBeforeOpenViewerListener failToOpenViewer 2");
            }
        }

        @Override
        public void hideMenu() {
            if (LoadingDialog.this != null && LoadingDialog.this.isShowing()) {
                Log.d("20210424", "LoadingBeforeOpenViewer mBeforeOpenViewerListener onCancelDialogSelectFormat 1");
                LoadingDialog.this.dismiss();
            } else {
                Log.d("20210424", "LoadingBeforeOpenViewer mBeforeOpenViewerListener onCancelDialogSelectFormat 2");
            }
        }

        @Override
        public void setFormat(ContentFormat2 format) {
            if (LoadingDialog.this != null && !LoadingDialog.this.isShowing()) {
                LoadingDialog.this.show();
            }
        }
    };

    /**
     * Same start as startViewAfterCheck without any checks: it picks a usable activity, records
     * the library item and shows the dialog. Only course content is then opened through
     * LibraryUtils; for other content types the dialog is left showing.
     */
    public void startViewWithLibraryItem(FragmentActivity activity, ReadableIssueInfo info, boolean isMatureContent) {
        activity = activity != null && !activity.isFinishing() ? activity : AppConfig.getInstance().getCurrentActivity();
        TempFileRemover.getInstance(activity).removeNonAudioTemps(false);

        if (info instanceof UserLibraryInfo) {
            this.libraryInfo = (UserLibraryInfo) info;
            if (deleteTempFileOnExit) {
                TempFileRemover.getInstance(activity).addTemp(libraryInfo);
            }
        }
        DialogUtils.showDialog(activity, this);
        if (info.getContentType() == ContentType.SKILLLANE) {
            LibraryUtils.getInstance2().openCourseFromDatabase(info.getIssueCode(), info.getTitle(), activity, AppConfig.getInstance().getNetworkConfig().getBaseUrl(), new BackgroundTask.ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {

                }
            });
        }
    }

    /**
     * Hands both listeners to LibraryUtils, which checks the issue revision before opening;
     * through them the viewer hides or shows this dialog and reports completion, cancel and
     * finish.
     */
    protected void viewMagazine(Activity activity, ReadableIssueInfo info) {
        Log.d("20210424", "viewMagazineWithRevisionChecking");
        LibraryUtils.getInstance2().viewMagazineWithRevisionChecking(activity,beforeOpenViewerListener, info, viewerListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of window focus, such as another dialog appearing on top, dismisses this
        // dialog; flows that show other dialogs call DialogUtils.showDialog again afterwards.
        if (!hasFocus) {
            dismiss();
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
