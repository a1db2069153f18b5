/*
 * Singleton library manager that decides whether the signed-in user may open an item, picks a
 * content format, and starts the matching reader or course-streaming screen. Access checks combine
 * the session's permission level, the isDisney flag and à-la-carte ownership with an offline check
 * against the stored last-online time, while read checks use per-format download-complete flags
 * kept in shared preferences. Opening flows from viewMagazine or viewLibraryIssue through a
 * format-choice dialog into openBookViewer or openIssueViewer, which build a loader and hand it to
 * ViewerController. SkillLane courses are fetched with two chained SpiceManager requests, outline
 * then streaming URL, each behind runWithNetworkCheck. Storage usage is summed over downloaded
 * items and cached per user, with the inherited isDeleting flag marking that cache as usable.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import common.concurrent.task.BackgroundTask.ResultCallback;
import common.concurrent.task.BackgroundTask.TaskBody;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import app.support.TaggedLog;
import melnevex.lib.BaseLoader;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.ViewerController;
import melnevex.lib.list.FormatItemAdapter;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.download.cache.LibraryIssueCache;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ui.ItemWrapper;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.progress.ConfirmListener;
import melnevex.lib.ui.progress.DataLoadListener;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.progress.ReaderController;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.lib.v3.skilllane.model.SkillLaneChapter;
import melnevex.libv3.R;
import melnevex.libv3.dialog.MessageDialog;
import melnevex.libv3.common.prefs.SharedPrefsHolder;
import melnevex.libv3.download.EpubLoader;
import melnevex.libv3.download.FreeBackIssueLauncher;
import melnevex.libv3.download.FreemiumViewerLauncher;
import melnevex.libv3.download.PdfViewerController;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.dialog.freemium_dialog.NormalModernDialogFragment;

/**
 * Extends LibraryStorageManager and passes its one instance to the inherited setInstance, so calls
 * such as LibraryStorageManager.getInstance().isCompleteInfo inside the format dialogs land on
 * this class's overrides.
 */
public class LibraryUtils extends LibraryStorageManager {

    /**
     * Shared instance, created on the first call to initialize or getInstance2; both methods
     * create it only when it is still null and register it with setInstance at the same moment.
     */
    protected static LibraryUtils instance = null;

    /**
     * Holds the most recent format-choice dialog from either selectFormat method so an item click
     * can dismiss it; each new dialog replaces the reference, and it stays set after dismissal.
     */
    private AlertDialog formatDialog;

    /**
     * Private so that instances come only from initialize or getInstance2, which keep the static
     * instance and the registered storage manager the same object.
     */
    private LibraryUtils() {
        super();
    }

    /**
     * Receives the chosen format from selectFormatForMagazine or selectFormatForLibraryIssue: a
     * row tapped in the dialog, the only format in the list, or the item's current active format
     * when no choice is needed.
     */
    public interface FormatSelectionListener {
        void onFormatSelected(ContentFormat2 format);
    }

    /**
     * Shown by openSkillLaneOrWarn after it has already reported false to its callback for an
     * expired SKILLLANE item. The positive button hands the item to openSkillLaneContent, which
     * opens its shop path or shows an error; the negative button only closes the dialog.
     */
    private void showExpiredDialog(final UserLibraryInfo info, final FragmentActivity activity,
                                   final SpiceManager spiceManager) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Html.fromHtml turns the bold tags into styled text, so the localized title string is
        // shown bold rather than with literal tags.
        builder.setTitle(Html.fromHtml("<b>" + activity.getString(R.string.skilllane_expired_title) + "</b>"));
        builder.setMessage("\"" + info.getName() + "\" \n" + activity.getString(R.string.skilllane_expired_message));
        builder.setPositiveButton(activity.getString(R.string.skilllane_expired_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSkillLaneContent(info, activity, spiceManager);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(activity.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showExpiryWarningDialog(final UserLibraryInfo info, final FragmentActivity activity,
                                         final SpiceManager spiceManager, final ResultCallback<Boolean> callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Html.fromHtml("<b>" + activity.getString(R.string.skilllane_expiring_title) + "</b>"));
        // The item name is quoted on its own line, followed by the localized warning text and the
        // item's remaining-time text from getDisplayStringToExpired.
        builder.setMessage("\"" + info.getName() + "\" \n" + activity.getString(R.string.skilllane_expiring_message) + " " +
                info.getDisplayStringToExpired(activity));
        // This dialog has a positive button and a cancel path only; the callback result therefore
        // comes either from the course flow started here or from the cancel listener below.
        builder.setPositiveButton(activity.getString(R.string.skilllane_expiring_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing -404 as the chapter makes openSkillLaneCourse start at the first
                        // chapter of the first part in the fetched outline instead of a specific
                        // chapter.
                        openSkillLaneCourse(info.getIssueCode(), info.getTitle(), -404, activity, spiceManager, callback);
                        dialog.dismiss();
                    }
                });

        // Cancelling by back press or outside touch still reports false, so a caller waiting on
        // the callback is always answered on that path.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onResult(false);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * An item counts as readable only when every format it declares among PDF, EPUB and audio has
     * its download-complete flag set; formats it lacks count as complete. Example: a PDF-only item
     * whose PDF flag is false returns false, while an item declaring none of the three returns
     * true. A non-library info is looked up by issue code in the current user's database, and a
     * missing entry returns false.
     */
    @Override
    public boolean canRead(IssueInfo info) {
        UserLibraryInfo libraryInfo;
        if (info instanceof UserLibraryInfo) {
            libraryInfo = (UserLibraryInfo) info;
        } else {
            // The database is opened per user id from the current session token, so this path
            // needs a session with an account and token.
            libraryInfo = OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(), String.valueOf(UserSessionManager.getInstance()
                    .getUserSession().getAccount().getToken().getUserId())).getUserLibraryInfo(info.getIssueCode());
        }
        if (libraryInfo != null) {
            boolean isPdfComplete = true;
            if (libraryInfo.isPDFFormat()) {
                isPdfComplete = SharedPreferenceUtils.getDownloadComplete(AppConfig.getInstance().getContext(), libraryInfo
                        .getIssueCode(), ContentFormat2.PDF);
            }
            boolean isEpubComplete = true;
            if (libraryInfo.isEpubFormat()) {
                isEpubComplete = SharedPreferenceUtils.getDownloadComplete(AppConfig.getInstance().getContext(), libraryInfo
                        .getIssueCode(), ContentFormat2.Epub);
            }
            boolean isAudioComplete = true;
            if (libraryInfo.isAudioType()) {
                isAudioComplete = SharedPreferenceUtils.getDownloadComplete(AppConfig.getInstance().getContext(), libraryInfo
                        .getIssueCode(), ContentFormat2.Audio);
            }
            // All three flags must hold; one unfinished declared format is enough to make the item
            // unreadable.
            if (isPdfComplete && isEpubComplete && isAudioComplete) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Stores the current device-local time, formatted day/month/year with a 12-hour hour field,
     * under the key formed by the issue code plus "last_read", and copies the same text onto the
     * issue object. apply() writes the preference asynchronously, so the in-memory copy is current
     * first.
     */
    private void saveLastOpenTime(final Context context, LibraryIssueInfo issue) {
        final String lastOpen = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date());
        SharedPreferences.Editor editor = SharedPrefsHolder.getPrefs(context).edit();
        editor.putString(issue.getCode() + "last_read", lastOpen);
        editor.apply();
        issue.setTextLastOpen(lastOpen);
    }

    /**
     * Same check as canAccessWithPermission with the dialog flag on, so a refused non-offline case
     * shows showLibraryOptionsDialog.
     */
    public static boolean isAccessAllowed(Context context, int permissionLevel, boolean isDisney) {
        return LibraryUtils.canAccessWithPermission(context, permissionLevel, isDisney, true);
    }

    /**
     * Decides access in a fixed order: the offline check runs first and can refuse with its own
     * dialog; then isDisney items need the token's Disney-access flag, and other items pass at
     * level 0 or at any level up to the account's maximum. Example with account maximum 2:
     * non-Disney level 1 passes, level 3 fails and shows the options dialog if asked; a Disney
     * item fails at any level without token access.
     */
    public static boolean canAccessWithPermission(Context context, int permissionLevel, boolean isDisney, boolean showDialogIfNotAllow) {
        // Both values are read from the session before the online check, so a session with
        // account, permission and token must exist even when the device is offline.
        int maxPermissionLevel = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
        boolean isAll = UserSessionManager.getInstance().getUserSession().getAccount().getToken().hasDisneyContentAccess();
        if (!LibraryUtils.getInstance2().checkOnlineAccess(context)) {
            return false;
        }
        if (isDisney && isAll) {
            return true;
        } else if (permissionLevel == 0 && (!isDisney)) {
            return true;
        } else if (permissionLevel <= maxPermissionLevel && (!isDisney)) {
            return true;
        } else {
            if (showDialogIfNotAllow) {
                showLibraryOptionsDialog(context);
            }
            return false;
        }
    }

    /**
     * Used by checkOnlineAccess when the device is offline and either the clock is earlier than
     * the stored last-online time or the account is not verified; the message ends with the
     * account's own error reason text.
     */
    private void showOfflineTimeoutDialog(Context context) {
        DialogHelper.showTwoButtonDialog(context, false, "Library Access Timeout",
                "It appears you have gone offline for a long stretch of time. " +
                        "Please check your internet connection and open app again.\n\n" +
                        UserSessionManager.getInstance().getUserSession().getAccount().buildErrorReason(context),
                "OK", null, true, false, null, null);
    }

    /**
     * Used by checkOnlineAccess when the device is offline and no last-online time has ever been
     * stored, so no offline grace can be judged.
     */
    private void showNoConnectionDialog(Context context) {
        DialogHelper.showTwoButtonDialog(context, false, "Library Access Timeout",
                "Please check your internet connection and open app again.\n\n",
                "OK", null, true, false, null, null);
    }

    /**
     * Returns the network state as is and, only when offline, shows the internet dialog as a side
     * effect; callers should stop on false.
     */
    public static boolean ensureOnline(FragmentActivity activity) {
        boolean isOnline = AppUtils.isNetworkAvailable(activity);
        if (!isOnline) {
            showInternetRequiredDialog(activity);
        }
        return isOnline;
    }

    /**
     * Shown through the activity's support fragment manager under the tag "INTERNET_DIALOG", which
     * is why a FragmentActivity rather than a plain Context is required.
     */
    public static void showInternetRequiredDialog(FragmentActivity activity) {
        NormalModernDialogFragment.Builder builder = new NormalModernDialogFragment.Builder();
        builder.setText(activity.getString(R.string.internet_dialog_text));
        builder.setIcon(ContextCompat.getColor(activity, R.color.internet_dialog_icon));
        builder.setTitle(activity.getString(R.string.internet_dialog_title));
        builder.setNegativeText(activity.getString(R.string.internet_dialog_negative));
        builder.create().show(activity.getSupportFragmentManager(), "INTERNET_DIALOG");
    }

    /**
     * Returns true when this method has taken over the open because the content revision changed,
     * and false when the caller should open normally. A previously read item gets the update
     * dialog; a never-read item silently records the new revision, deletes its downloaded files
     * and goes straight to dialogCallback.onDownload. Matching revisions or a non-library info
     * return false.
     */
    private boolean checkRevisionAndOpen(final ReaderController controller, final IssueInfo info, final ReaderCallback readerCallback,
                                         final Context context, final LibraryStorageManager.DialogCallback dialogCallback) {
        boolean isOpened;
        if (info instanceof UserLibraryInfo) {
            UserLibraryInfo userLibraryInfo = (UserLibraryInfo) info;

            //check if it has ever been opened
            boolean alreadyRead = !userLibraryInfo.getRecentReadDate().equals("2010-03-01T00:00:00Z");
            isOpened = true;
            if (userLibraryInfo.getContentRevision() != userLibraryInfo.getOldContentRevision()) {
                if (alreadyRead) {
                    showRevisionUpdateDialog(controller, userLibraryInfo, readerCallback, context, dialogCallback);
                    isOpened = true;
                } else {
                    // The revision is recorded before the files are deleted and the download path
                    // starts, so the stored old and current revisions match afterwards and a later
                    // check does not trigger a second re-download.
                    updateRevisionAndSave(info, context);
                    LibraryStorageManager.deleteUsageItems(userLibraryInfo.toUsageStorageItem(context), true);
                    dialogCallback.onDownload(controller, userLibraryInfo, readerCallback, context, dialogCallback);
                    isOpened = true;
                }
            } else isOpened = false;
        } else {
            isOpened = false;
        }
        return isOpened;
    }

    /**
     * A null info returns false. An unregistered session stops the settings loading indicator and
     * falls through to false. À-la-carte items pass unless they are SKILLLANE and expired; all
     * other items go through isAccessAllowed, which may show the offline or options dialogs.
     */
    public static boolean hasValidAccess(UserLibraryInfo info, Context context) {
        if (info != null) {
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                SettingManager.getInstance().getListener().setLoading(false);
            } else if (info.isALaCarte()) {
                boolean isAccessible = true;
                if (info.getContentType() == ContentType.SKILLLANE) {
                    isAccessible = !info.isExpired();
                }
                return isAccessible;
            } else {
                return isAccessAllowed(context, info.getPermissionLevel(), info.isDisney());
            }
        }
        return false;
    }

    /**
     * Plain open with both the freemium and free back-issue modes off, so openBookViewer builds an
     * EpubLoader or a PdfViewerController only.
     */
    public void openMagazine(ReadableIssueInfo info, ReaderCallback readerCallback, ReaderController controller,
                             ContentFormat2 format) {
        openBookViewer(info, readerCallback, controller, format, false, false);
    }

    /**
     * Creates the singleton once, but every call replaces the inherited delete listener and clears
     * isDeleting, which makes the next getStorageUsage or loadUsageItems recompute instead of
     * using the cached size.
     */
    public static void initialize(DeleteListener listener) {
        if (instance == null) {
            instance = new LibraryUtils();
            setInstance(instance);
        }
        deleteListener = listener;
        isDeleting = false;
    }

    /**
     * Same lazy creation as initialize but leaves the delete listener and the isDeleting flag
     * untouched; used everywhere inside this class to reach the instance.
     */
    public static LibraryUtils getInstance2() {
        if (instance == null) {
            instance = new LibraryUtils();
            setInstance(instance);
        }
        return instance;
    }

    /**
     * Called when a reader finishes. It acts only when the reader completed and the issue code has
     * no entry in the user's library: the viewer is closed and the item's downloaded files are
     * deleted. Only when that deletion succeeds is the download-complete flag cleared and the
     * issue removed from the issue cache, so a failed deletion leaves both in place.
     */
    private void addIssueToStorage(boolean isCompleted, final LibraryIssueInfo issue) {
        UserLibraryInfo libraryInfo = (OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()))).getUserLibraryInfoByIssueCode(issue.getIssueCode());

        if (libraryInfo == null && isCompleted) {
                ViewerController.getInstance().closeViewer();
                Context context = AppConfig.getInstance().getContext();
                boolean isSuccess = deleteUsageItems(issue.toUsageStorageItem(context), false);
                if (isSuccess) {
                    // Audio issues key their flag by audio id, all other issues by issue code,
                    // matching how the flag was written for that content type.
                    SharedPreferenceUtils.setDownloadComplete(context, issue.getMagazineIssueType() == ContentType.AUDIO.getIntValue() ? "" +
                            issue.getAudioId() : issue.getIssueCode(), issue.getActiveFormat(), false);
                    LibraryIssueCache.getInstance(context).deleteIssue(issue);
                }
        }
    }

    /**
     * Audio issues are skipped entirely. Otherwise a loader is chosen: EpubLoader for EPUB, and
     * for other formats a FreeBackIssueLauncher, FreemiumViewerLauncher or PdfViewerController,
     * with free back-issue taking precedence over freemium. The loader then goes to
     * ViewerController.startViewerOrQueue after an analytic event is published.
     */
    public void openBookViewer(ReadableIssueInfo issue, ReaderCallback readerCallback, final ReaderController controller,
                               final ContentFormat2 format, boolean viewAsFreemium, boolean viewAsFreeBackissue) {
        Log.d("20210424", "LibraryUtils openBook");
        isDeleting = false;
        // removeFile restores the issue through the library database's restoreIfRemove before
        // opening, and refreshes the settings list once that finishes.
        removeFile(issue.getIssueCode());
        // While this viewer is in use, a change of the download queue's active item steps the
        // controller back one page; a null controller is tolerated here.
        DownloadQueueManager.getInstance().setActiveItemListener(new DownloadQueueManager.ActiveItemListener() {
            @Override
            public void onActiveItemChanged(IssueQueueItem queueItem) {
                if (controller != null) {
                    controller.previousPage();
                }
            }
        });

        if (issue.getMagazineIssueType() != ContentType.AUDIO.getIntValue()) {
            BaseLoader baseLoader;
            // When the controller reports it is loading, the open proceeds only if its menu is
            // showing; otherwise the method returns before any analytics or viewer start. This
            // branch ignores the freemium and free back-issue flags and passes false as the
            // loader's last argument, while the other branch passes true.
            if (controller!= null && controller.isLoading()) {
                Log.d("20210424", "LibraryUtils openBook isOpenFromLibrary");
                if (controller.isShowingMenu()) {
                    if (format == ContentFormat2.Epub) {
                        Log.d("20210424", "openBook isOpenFromLibrary Epub");
                        baseLoader = new EpubLoader(AppConfig.getInstance().getCurrentActivity(),
                                issue, readerCallback);
                    } else {
                        Log.d("20210424", "openBook isOpenFromLibrary Else");
                        // A fresh SpiceManager is created and started on the application context
                        // for each PDF open, and ownership passes to the loader that receives it.
                        SpiceManager spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
                        spiceManager.start(AppConfig.getInstance().getContext());
                        baseLoader = new PdfViewerController(AppConfig.getInstance().getCurrentActivity(),
                                issue, spiceManager, readerCallback, false);
                    }
                } else {
                    // if not show menu ---> we can not open book.
                    Log.d("20210424", "LibraryUtils openBook isOpenFromLibrary Book");
                    return;
                }
            } else {
                Log.d("20210424", "LibraryUtils openBook isNotOpenFromLibrary");

                if (format == ContentFormat2.Epub) {
                    Log.d("20210424", "LibraryUtils openBook isNotOpenFromLibrary Epub");
                    baseLoader = new EpubLoader(AppConfig.getInstance().getCurrentActivity(),
                            issue, readerCallback);
                } else {
                    Log.d("20210424", "LibraryUtils openBook isNotOpenFromLibrary Else " + "viewAsFreeBackissue: " + viewAsFreeBackissue);
                    Log.d("20210424", "LibraryUtils openBook isNotOpenFromLibrary Else " + "viewAsFreemium: " + viewAsFreemium);

                    SpiceManager spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
                    spiceManager.start(AppConfig.getInstance().getContext());
                    if (viewAsFreeBackissue) {
                        baseLoader = new FreeBackIssueLauncher(AppConfig.getInstance().getCurrentActivity(),
                                issue, spiceManager, readerCallback, true);
                    } else if (viewAsFreemium) {
                        baseLoader = new FreemiumViewerLauncher(AppConfig.getInstance().getCurrentActivity(), issue,
                                spiceManager, readerCallback, true);
                    } else {
                        baseLoader = new PdfViewerController(AppConfig.getInstance().getCurrentActivity(),
                                issue, spiceManager, readerCallback, true);
                    }
                }
            }
            AnalyticsNotifier.getInstance().publish(new AnalyticEvent(12,
                    null));
            // The second argument true is passed to startViewerOrQueue, whereas openIssueViewer
            // uses startViewer with no such flag.
            ViewerController.getInstance().startViewerOrQueue(baseLoader, true);
        }
    }


    /**
     * Shows the library-loaded message only when a SettingManager and its listener both exist;
     * otherwise nothing happens.
     */
    @Override
    public void loadData() {
        if (SettingManager.getInstance() != null && SettingManager.getInstance().getListener() != null) {
            SettingManager.getInstance().getListener().showMessage(AppConfig.getInstance().getContext().
                    getString(R.string.library_loaded_message));
        }
    }

    /**
     * Returns at once when a controller exists with its menu hidden. Otherwise it shows a progress
     * dialog unless alwaysBook is set, builds a loader, and starts it through
     * ViewerController.startViewer. Non-EPUB formats for non-Disney issues use a
     * PdfViewerController with its own inline callback; EPUB formats and every isDisney issue use
     * an EpubLoader with the shared readerCallback below.
     */
    public void openIssueViewer(Activity activity, final LibraryIssueInfo issue, SpiceManager spiceManager,
                                boolean alwaysBook, final ReaderController controller, boolean isOpenFromLibrary,
                                ContentFormat2 format) {
        if (controller != null && !controller.isShowingMenu()) {
            return;
        }
        BaseLoader baseLoader;
        // A null activity falls back to the app's current activity, which is then used for the
        // progress dialog and its message string.
        if (activity == null) {
            activity = AppConfig.getInstance().getCurrentActivity();
        }
        // The dialog is created even when alwaysBook suppresses showing it, because every callback
        // below calls dismissDialog on it unconditionally.
        final AutoDismissDialog progressDialog = new AutoDismissDialog(activity);
        if(!alwaysBook) {
            progressDialog.show(true, activity.getResources().getString(R.string.opening_progress_message));
        }
        isDeleting = false;
        // Shared callback used only by the EpubLoader path; its UI work is posted to the current
        // activity's UI thread, unlike the inline PDF callback further down which calls the dialog
        // directly.
        final ReaderCallback readerCallback = new ReaderCallback() {
            @Override
            public void onStart() {
                AppConfig.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                    }
                });
            }

            @Override
            public void onFinished(final boolean isCompleted) {
                // A finished reader hands the issue to addIssueToStorage, which deletes its files
                // when it was completed but is no longer in the user's library.
                addIssueToStorage(isCompleted, issue);
            }

            @Override
            public void onComplete(final IssueInfo info, ContentFormat2 format) {
                isDeleting = false;
                AppConfig.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                        // setPinMode here only refreshes the settings listener; its arguments do
                        // not change anything.
                        getInstance2().setPinMode(false, true);
                        // Marks the info's active format as download-complete under its issue
                        // code, the flag that canRead and isCompleteInfo read later.
                        SharedPreferenceUtils.setDownloadComplete(AppConfig.getInstance()
                                .getContext(), info.getIssueCode(), info.getActiveFormat(), true);
                    }
                });
                TaggedLog.debug("isComplete","From LibraryUtilstrue");
            }

            @Override
            public void onCancel() {
                // Cancelling re-shows the controller's menu so the user can choose again, then
                // dismisses the progress dialog.
                if (controller != null) {
                    controller.showMenu();
                }
                AppConfig.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                    }
                });
            }
        };
        // The PDF controller receives isOpenFromLibrary as its last argument, and its callback
        // mirrors the shared one except that dismissal and flag writes run on whatever thread
        // invokes them.
        if (format != ContentFormat2.Epub && !issue.isDisney()) {
            baseLoader = new PdfViewerController(AppConfig.getInstance().getCurrentActivity(), issue,
                    spiceManager, new ReaderCallback() {
                @Override
                public void onStart() {
                    progressDialog.dismissDialog();
                }

                @Override
                public void onFinished(boolean isCompleted) {
                    addIssueToStorage(isCompleted, issue);
                }

                @Override
                public void onComplete(IssueInfo info, ContentFormat2 format) {
                    isDeleting = false;
                    getInstance2().setPinMode(false, true);
                    SharedPreferenceUtils.setDownloadComplete(AppConfig.getInstance().getContext(),
                            info.getIssueCode(), info.getActiveFormat(), true);
                    TaggedLog.debug("isComplete","From LibraryUtilstrue");
                }

                @Override
                public void onCancel() {
                    if (controller != null) {
                        controller.showMenu();
                    }
                    progressDialog.dismissDialog();
                }
            }, isOpenFromLibrary);
            isDeleting = false;
            // When the loader reports the issue as opened, the last-open time is stored and the
            // progress dialog is dismissed.
            baseLoader.setListener(new melnevex.lib.ResultCallback() {
                @Override
                public void onResult(IssueInfo issueInfo) {
                    TaggedLog.debug("Hello","onOnOpenedMagazine ++ ");
                    saveLastOpenTime(AppConfig.getInstance().getContext(), issue);
                   progressDialog.dismissDialog();
                }
            });
        } else {
            baseLoader = new EpubLoader(AppConfig.getInstance().getCurrentActivity(),
                    issue, readerCallback);
        }
        // Clearing the action-point flag lets a later viewLibraryIssue call open directly with the
        // stored active format instead of showing the format dialog again.
        if (issue.isFromActionPoint()) {
            issue.setIsFromActionPoint(false);
        }
        ViewerController.getInstance().startViewer(baseLoader);
    }

    /**
     * Reports whether the given format of an item is marked download-complete. A null format is
     * replaced by the item's stored active format. A non-library info is looked up by issue code
     * for the current user, and a missing entry returns false.
     */
    @Override
    public boolean isCompleteInfo(IssueInfo issue, ContentFormat2 format) {
        UserLibraryInfo libraryInfo;
        if (issue instanceof UserLibraryInfo) {
            libraryInfo = (UserLibraryInfo) issue;
        } else {
            libraryInfo = OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(), String.valueOf(UserSessionManager.getInstance()
                    .getUserSession().getAccount().getToken().getUserId())).getUserLibraryInfo(issue.getIssueCode());
        }
        if (libraryInfo != null) {
            if (format == null) {
                format = libraryInfo.getActiveFormat();
            }
            boolean isComplete = SharedPreferenceUtils.getDownloadComplete(AppConfig.getInstance().getContext(), libraryInfo.getIssueCode(),
                format);
            return isComplete;
        }
        return false;
    }


    /**
     * Runs a SkillLaneCourseLoginListener behind runWithNetworkCheck, built from the issue code,
     * name, SpiceManager, activity and callback; that listener decides what happens after the
     * network check.
     */
    public void openCourseViaQueue(String issueCode, String name, int chapterId, Activity activity,
                                   SpiceManager spiceManager, ResultCallback<Boolean> callback) {
        runWithNetworkCheck(new SkillLaneCourseLoginListener(this, callback, issueCode, spiceManager, activity, name));
    }

    /**
     * Behind runWithNetworkCheck, fetches the course outline for the issue code, picks a chapter,
     * then fetches that chapter's streaming URL and starts SkillLaneActivityV2 with IS_FROM_CORP
     * false. The callback gets true just before the activity starts and false on network refusal,
     * cancel, either request failing, an empty outline or an empty URL.
     */
    public void openSkillLaneCourse(final String issueCode, final String title, final int chapterId,
                                     final Activity activity, final SpiceManager spiceManager,
                                     final ResultCallback<Boolean> callback) {
        runWithNetworkCheck(new ConfirmListener() {
            @Override
            public void onHide() {
                callback.onResult(false);
            }

            @Override
            public void onShow() {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance().getUserClient().getLibraryApi()
                        .requestSkillLaneCourse(StorageHelper.folderName, issueCode,
                                UserSessionManager.getInstance().getUserSession().getAccount()
                                        .getToken().getUserId());
                spiceManager.execute(spiceRequest, new RequestListener<SkillLaneCourseResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        callback.onResult(false);
                    }

                    @Override
                    public void onRequestSuccess(final SkillLaneCourseResult skillLaneCourseResult) {
                        final int chapterChange;
                        // A null or empty parts list, or a first part with no chapter to start at,
                        // stops the flow with callback false. Without this, get(0) below would throw.
                        if (skillLaneCourseResult == null || skillLaneCourseResult.getData() == null
                                || skillLaneCourseResult.getData().getParts() == null || skillLaneCourseResult
                                .getData().getParts().isEmpty() || (chapterId == -404
                                && (skillLaneCourseResult.getData().getParts().get(0).getChapters() == null
                                || skillLaneCourseResult.getData().getParts().get(0).getChapters().isEmpty()))) {
                            callback.onResult(false);
                            Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // With -404 the first chapter of the first part is used, and its string id
                        // must parse as an int or parseInt throws; for example a first chapter id
                        // of "15" yields 15. Any other chapterId is used as given.
                        if (chapterId == -404) {
                            chapterChange = Integer.parseInt(skillLaneCourseResult.getData().getParts().get(0)
                                    .getChapters().get(0).getChapterId());
                        } else {
                            chapterChange = chapterId;
                        }
                        // The streaming request is keyed by the outline's course id, not by the
                        // issue code used for the first request.
                        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceStreamingRequest = UserSessionManager.getInstance().getUserClient()
                                .getLibraryApi()
                                .requestSkillLaneStreamingUrl(StorageHelper.folderName,
                                        String.valueOf(skillLaneCourseResult.getData().getId()), chapterChange,
                                        UserSessionManager.getInstance().getUserSession().getAccount()
                                                .getToken().getUserId());
                        spiceManager.execute(spiceStreamingRequest, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                callback.onResult(false);
                                Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestSuccess(SkillLaneChapterStreamingUrlResult skillLaneChapterStreamingUrlResult) {
                                // The URL is accepted only when the result, its data and its first
                                // available URL are all present and non-empty.
                                if (skillLaneChapterStreamingUrlResult != null
                                        && skillLaneChapterStreamingUrlResult.getData() != null
                                        && !TextUtils.isEmpty(skillLaneChapterStreamingUrlResult.getData()
                                        .getFirstAvailableUrl())) {
                                    callback.onResult(true);

                                    String urlVideo = skillLaneChapterStreamingUrlResult.getData().getFirstAvailableUrl();
                                    // A value that does not begin with "http", such as one
                                    // starting with "//", gets an "http:" prefix; values already
                                    // starting with http or https are kept unchanged.
                                    if (!urlVideo.startsWith("http")) {
                                        urlVideo = "http:" + skillLaneChapterStreamingUrlResult.getData().getFirstAvailableUrl();
                                    }
                                    // Flattens the outline into one list in part order, stamping
                                    // each chapter object with its part id, course id and part
                                    // name; the response objects themselves are changed.
                                    List<SkillLaneChapter> skillLaneChapterList = new ArrayList<>();
                                    for (SkillLanePartsInfoServiceV4 part : skillLaneCourseResult.getData().getParts()) {
                                        for (SkillLaneChapter chapter : part.getChapters()) {
                                            chapter.setPartId(part.getId());
                                            chapter.setCourseId(part.getCourseID());
                                            chapter.setPartName(part.getName());
                                        }
                                        skillLaneChapterList.addAll(part.getChapters());
                                    }

                                    // The chapter id is passed as a string extra, and the outline
                                    // list is cast to Serializable so it can travel in the intent.
                                    Intent intent = new Intent(activity, SkillLaneActivityV2.class);
                                    intent.putExtra("URL_VIDEO_DATA_KEY", urlVideo);
                                    intent.putExtra("COURSE_OUTLINE_DATA_KEY", (java.io.Serializable) skillLaneChapterList);
                                    intent.putExtra("TITLE_VIDEO_DATA_KEY", title);
                                    intent.putExtra("ID_VIDEO_DATA_KEY", "" + chapterChange);
                                    intent.putExtra("IS_FROM_CORP", false);
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity, "Empty link url",
                                            Toast.LENGTH_SHORT).show();
                                    callback.onResult(false);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel() {
                callback.onResult(false);
            }
        });
    }

    /**
     * Delegates with -404, the same first-chapter marker used by the other course methods.
     */
    public void openCorpSkillLane(final SkillLaneInfoServiceV4 intentSkillLane,
                                   FragmentActivity activity, SpiceManager spiceManager,
                                   final ResultCallback<Boolean> callback) {
        openCorpSkillLaneChapter(intentSkillLane, -404, activity, spiceManager, callback);
    }

    /**
     * Behind runWithNetworkCheck, requests a corporate streaming URL for the course id of the
     * first part and the first chapter of that part, using the outline already in intentSkillLane,
     * so no outline request is made. The parts list and the first part's chapters must be
     * non-empty, since get(0) is called on both. The started screen gets the info's name as title
     * and IS_FROM_CORP true.
     */
    public void openCorpSkillLaneChapter(final SkillLaneInfoServiceV4 intentSkillLane, final int chapterId,
                                   final Activity activity, final SpiceManager spiceManager,
                                   final ResultCallback<Boolean> callback) {
        runWithNetworkCheck(new ConfirmListener() {
            @Override
            public void onHide() {
                callback.onResult(false);
            }

            @Override
            public void onShow() {
                final int chapterIdChild;

                    // The chapter id must parse as an int; the parsed value is also what goes into
                    // the ID_VIDEO_DATA_KEY extra.
                    chapterIdChild = Integer.parseInt(intentSkillLane.getParts().get(0)
                            .getChapters().get(0).getChapterId());
                    final String corpCourseId = intentSkillLane.getParts().get(0).getCourseID();
                    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceStreamingRequest = UserSessionManager.getInstance().getUserClient()
                            .getLibraryApi()
                            .requestCorpSkillLaneStreamingUrl(StorageHelper.folderName, corpCourseId, chapterIdChild,
                                    UserSessionManager.getInstance().getUserSession().getAccount()
                                            .getToken().getUserId());
                    spiceManager.execute(spiceStreamingRequest, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            callback.onResult(false);
                            Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRequestSuccess(SkillLaneChapterStreamingUrlResult skillLaneChapterStreamingUrlResult) {
                            if (skillLaneChapterStreamingUrlResult != null
                                    && skillLaneChapterStreamingUrlResult.getData() != null
                                    && !TextUtils.isEmpty(skillLaneChapterStreamingUrlResult.getData()
                                    .getFirstAvailableUrl())) {
                                callback.onResult(true);

                                String urlVideo = skillLaneChapterStreamingUrlResult.getData().getFirstAvailableUrl();
                                if (!urlVideo.startsWith("http")) {
                                    urlVideo = "http:" + skillLaneChapterStreamingUrlResult.getData().getFirstAvailableUrl();
                                }
                                List<SkillLaneChapter> skillLaneChapterList = new ArrayList<>();
                                for (SkillLanePartsInfoServiceV4 part : intentSkillLane.getParts()) {
                                    for (SkillLaneChapter skillLaneChapter : part.getChapters()) {
                                        skillLaneChapter.setPartId(part.getId());
                                        skillLaneChapter.setCourseId(part.getCourseID());
                                        skillLaneChapter.setPartName(part.getName());
                                    }
                                    skillLaneChapterList.addAll(part.getChapters());
                                }
                                Intent intent = new Intent(activity, SkillLaneActivityV2.class);
                                intent.putExtra("URL_VIDEO_DATA_KEY", urlVideo);
                                intent.putExtra("COURSE_OUTLINE_DATA_KEY", (java.io.Serializable) skillLaneChapterList);
                                intent.putExtra("TITLE_VIDEO_DATA_KEY", intentSkillLane.getName());
                                intent.putExtra("ID_VIDEO_DATA_KEY", "" + chapterIdChild);
                                intent.putExtra("IS_FROM_CORP", true);
                                activity.startActivity(intent);
                            } else {
                                Toast.makeText(activity, "Empty link url",
                                        Toast.LENGTH_SHORT).show();
                                callback.onResult(false);
                            }
                        }
                    });

            }

            @Override
            public void onCancel() {
                callback.onResult(false);
            }
        });
    }

    /**
     * Same two-step flow as openSkillLaneCourse, with the same empty-outline guard and -404
     * first-chapter choice, but both requests use the corporate endpoints and the started screen
     * gets IS_FROM_CORP true.
     */
    public void openCorpSkillLaneCourse(final String courseId, final String title, final int chapterId,
                                   final Activity activity, final SpiceManager spiceManager,
                                   final ResultCallback<Boolean> callback) {
        runWithNetworkCheck(new ConfirmListener() {
            @Override
            public void onHide() {
                callback.onResult(false);
            }

            @Override
            public void onShow() {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance().getUserClient().getLibraryApi()
                        .requestCorpSkillLaneCourse(StorageHelper.folderName, courseId,
                                UserSessionManager.getInstance().getUserSession().getAccount()
                                        .getToken().getUserId());
                spiceManager.execute(spiceRequest, new RequestListener<SkillLaneCourseResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        callback.onResult(false);
                    }

                    @Override
                    public void onRequestSuccess(final SkillLaneCourseResult skillLaneCourseResult) {
                        final int chapterChange;
                        if (skillLaneCourseResult == null || skillLaneCourseResult.getData() == null
                                || skillLaneCourseResult.getData().getParts() == null || skillLaneCourseResult
                                .getData().getParts().isEmpty() || (chapterId == -404
                                && (skillLaneCourseResult.getData().getParts().get(0).getChapters() == null
                                || skillLaneCourseResult.getData().getParts().get(0).getChapters().isEmpty()))) {
                            callback.onResult(false);
                            Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (chapterId == -404) {
                            chapterChange = Integer.parseInt(skillLaneCourseResult.getData().getParts().get(0)
                                    .getChapters().get(0).getChapterId());
                        } else {
                            chapterChange = chapterId;
                        }
                        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceStreamingRequest = UserSessionManager.getInstance().getUserClient()
                                .getLibraryApi()
                                .requestCorpSkillLaneStreamingUrl(StorageHelper.folderName,
                                        String.valueOf(skillLaneCourseResult.getData().getId()), chapterChange,
                                        UserSessionManager.getInstance().getUserSession().getAccount()
                                                .getToken().getUserId());
                        spiceManager.execute(spiceStreamingRequest, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                callback.onResult(false);
                                Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestSuccess(SkillLaneChapterStreamingUrlResult skillLaneChapterStreamingUrlResult) {
                                if (skillLaneChapterStreamingUrlResult != null
                                        && skillLaneChapterStreamingUrlResult.getData() != null
                                        && !TextUtils.isEmpty(skillLaneChapterStreamingUrlResult.getData()
                                        .getFirstAvailableUrl())) {
                                    callback.onResult(true);

                                    String urlVideo = skillLaneChapterStreamingUrlResult.getData().getFirstAvailableUrl();
                                    if (!urlVideo.startsWith("http")) {
                                        urlVideo = "http:" + skillLaneChapterStreamingUrlResult.getData().getFirstAvailableUrl();
                                    }
                                    List<SkillLaneChapter> skillLaneChapterList = new ArrayList<>();
                                    for (SkillLanePartsInfoServiceV4 part : skillLaneCourseResult.getData().getParts()) {
                                        for (SkillLaneChapter chapter : part.getChapters()) {
                                            chapter.setPartId(part.getId());
                                            chapter.setCourseId(part.getCourseID());
                                            chapter.setPartName(part.getName());
                                        }
                                        skillLaneChapterList.addAll(part.getChapters());
                                    }

                                    Intent intent = new Intent(activity, SkillLaneActivityV2.class);
                                    intent.putExtra("URL_VIDEO_DATA_KEY", urlVideo);
                                    intent.putExtra("COURSE_OUTLINE_DATA_KEY", (java.io.Serializable) skillLaneChapterList);
                                    intent.putExtra("TITLE_VIDEO_DATA_KEY", title);
                                    intent.putExtra("ID_VIDEO_DATA_KEY", "" + chapterChange);
                                    intent.putExtra("IS_FROM_CORP", true);
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity, "Empty link url",
                                            Toast.LENGTH_SHORT).show();
                                    callback.onResult(false);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel() {
                callback.onResult(false);
            }
        });
    }

    /**
     * Picks the flow from the account's corporate info: when it exists and has SkillLane enabled,
     * openCourseViaQueue is used, otherwise openSkillLaneCourse; both start from the first chapter
     * via -404.
     */
    public void openCourseFromDatabase(String courseId, String title, FragmentActivity activity,
                                   SpiceManager spiceManager, ResultCallback<Boolean> callback) {
        OrmUserLibraryDatabaseManager
                .getInstance(activity, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()))
                .getUserLibraryInfo(courseId);
        if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null
                && UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isSkillLaneEnabled()) {
            openCourseViaQueue(courseId, title, -404, activity, spiceManager, callback);
        } else {
            openSkillLaneCourse(courseId, title, -404, activity, spiceManager, callback);
        }
    }

    /**
     * Acts only for SKILLLANE items. An empty path shows the unavailable-content error dialog;
     * otherwise the shop V4 base URL plus the item's path is opened through DeepLinkLauncher with
     * the title, content type value and mature-content flag.
     */
    public void openSkillLaneContent(final UserLibraryInfo info, final FragmentActivity activity,
                                      final SpiceManager spiceManager) {
        if (info.getContentType() == ContentType.SKILLLANE) {
            if (TextUtils.isEmpty(info.getPath())) {
                showErrorDialog(info.getTitle(), activity);
            } else {
                DeepLinkLauncher.openLink(activity, DeepLinkLauncher.TYPE_SKILLLANE, ServiceUrls.getShopV4Url() + info.getPath(),
                        info.getTitle(), ContentType.SKILLLANE.getIntValue(), info.isMatureContent());
            }
        }
    }

    /**
     * Looks up the issue for the current user and acts only on an existing SKILLLANE entry; for a
     * missing or other-type entry the callback is never called. Expired items report false first
     * and then show the expired dialog. Items with a non-empty remaining-time text and
     * shouldWarningExpired set show the warning dialog; all others open the course from its first
     * chapter.
     */
    public void openSkillLaneOrWarn(final String issueCode, final String name, final FragmentActivity activity,
                                     final SpiceManager spiceManager, final ResultCallback<Boolean> callback) {
        final UserLibraryInfo userLibraryInfo = (OrmUserLibraryDatabaseManager.getInstance(activity,
                String.valueOf(UserSessionManager.getInstance()
                        .getUserSession().getAccount().getToken()
                        .getUserId()))).getUserLibraryInfo(issueCode);
        boolean isExist = userLibraryInfo != null;
        if (isExist && userLibraryInfo.getContentType() == ContentType.SKILLLANE) {
            if (userLibraryInfo.isExpired()) {
                callback.onResult(false);
                showExpiredDialog(userLibraryInfo, activity, spiceManager);
            } else if (!TextUtils.isEmpty(userLibraryInfo.getDisplayStringToExpired(activity)) &&
                    userLibraryInfo.shouldWarningExpired()) {
                showExpiryWarningDialog(userLibraryInfo, activity, spiceManager, callback);
            } else {
                openSkillLaneCourse(issueCode, name, -404,
                        activity, spiceManager, callback);
            }
        }
    }

    /**
     * Both arguments leave the result unchanged; the method only asks the settings listener to
     * refresh everything, and does nothing if either SettingManager or its listener is missing.
     */
    @Override
    public void setPinMode(boolean isEnable, boolean isLock) {
        if (SettingManager.getInstance() != null &&
                SettingManager.getInstance().getListener() != null) {
            SettingManager.getInstance().getListener().refreshAll();
        }
    }

    /**
     * Asks the current user's library database to restore the item if it was removed; once that
     * panel hides, the settings list is refreshed, with the same null checks as setPinMode.
     */
    @Override
    public void removeFile(String code) {
        (OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(),
                String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())))
                .restoreIfRemove(code, new PanelListener() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onHide() {
                        if (SettingManager.getInstance() != null &&
                                SettingManager.getInstance().getListener() != null) {
                            SettingManager.getInstance().getListener().refreshAll();
                        }
                    }
                });
    }

    /**
     * Writes the download-complete flag for this code and format with the given value; the item's
     * active format itself is not stored here.
     */
    public void saveIssueActiveFormat(String code, ContentFormat2 format, boolean isCompleted) {
        SharedPreferenceUtils.setDownloadComplete(AppConfig.getInstance().getContext(), code, format, isCompleted);
    }

    /**
     * Copies the current content revision into the old-revision field and saves the item for the
     * current user, so checkRevisionAndOpen sees matching revisions next time. Infos that are not
     * UserLibraryInfo are ignored.
     */
    public void updateRevisionAndSave(IssueInfo info, Context context) {
        if (info instanceof UserLibraryInfo) {
            UserLibraryInfo libraryInfo = (UserLibraryInfo) info;
            libraryInfo.setOldContentRevision(libraryInfo.getContentRevision());
            libraryInfo.saveToDatabase(context, String.valueOf(UserSessionManager.getInstance()
                            .getUserSession().getAccount().getToken().getUserId()));
        }
    }

    /**
     * Synchronized on the instance. A choice is offered when the item is viewed from a detail
     * page, comes from an action point, has no active format, or declares none of PDF, EPUB and
     * IXVAVEL; otherwise the listener gets the stored active format. Example: an issue with PDF
     * and EPUB and no active format gets a two-row dialog, while a PDF-only issue passes PDF
     * straight to the listener.
     */
    public synchronized void selectFormatForMagazine(final Activity activity, final ReadableIssueInfo issue,
                                                      final FormatSelectionListener listener,
                                                      final int mode) {
        List<ItemWrapper> formatList = new ArrayList<>();
        boolean isViewFromDetailPage = issue.isViewFromDetailPage();
        boolean isFromRecommend = issue.isFromActionPoint();
        boolean isNoActiveFormat = issue.getActiveFormat() == ContentFormat2.NONE;
        boolean hasEpub = issue.isEpubFormat();
        boolean hasPdf = issue.isPDFFormat();
        boolean hasGreenlane = issue.isIxvavelFormat();

        // An item declaring none of the three formats enters this branch and builds an empty list,
        // which leads to the no-format dialog below rather than to the listener.
        if (isViewFromDetailPage || isFromRecommend || isNoActiveFormat ||
                !(hasEpub || hasPdf || hasGreenlane)) {
            // Rows are added in a fixed order, PDF then EPUB then IXVAVEL, and IXVAVEL is only
            // offered in MODE_DEFAULT.
            if (hasPdf) {
                formatList.add(new ItemWrapper(ContentFormat2.PDF));
            }
            if (hasEpub) {
                formatList.add(new ItemWrapper(ContentFormat2.Epub));
            }
            if (mode == FormatItemAdapter.MODE_DEFAULT && hasGreenlane) {
                formatList.add(new ItemWrapper(ContentFormat2.IXVAVEL));
            }
            // With no formats the no-format dialog is shown and the method returns, so the
            // listener is never called.
            if (formatList.isEmpty()) {
                DialogHelper.showTwoButtonDialog(activity, true,
                        activity.getResources().getString(R.string.no_format_title),
                        activity.getResources().getString(R.string.no_format_message),
                        activity.getResources().getString(R.string.no_format_positive),
                        activity.getResources().getString(R.string.no_format_negative),
                        false, false,
                        new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {
                                final ContentType type = issue.getContentType();
                                String title;
                                // Magazines and newspapers are named by the issue name, other
                                // types by the author, inside the bracketed text that follows the
                                // magazine name.
                                if (type.equals(ContentType.MAGAZINE) || type.equals(ContentType.NEWSPAPER)) {
                                    title = issue.getName();
                                } else {
                                    title = issue.getAuthor();
                                }
                                String message = "Error. No formats support for [" +
                                        issue.getMagazineName()
                                        + " | " + title + "]";
                                Map<String, String> hiddenFields = new HashMap<>();
                                hiddenFields.put("conversationPrefillText", message);
                            }
                        }, null);
                return;
            }

            // && binds tighter than ||, so the dialog appears for more than one row, or in
            // MODE_ISSUE when the item has IXVAVEL. Example: in MODE_ISSUE a PDF plus IXVAVEL item
            // lists only PDF, yet still gets the dialog because of the second clause.
            if (formatList.size() > 1 || mode == FormatItemAdapter.MODE_ISSUE && issue.isIxvavelFormat()) {
                LayoutInflater inflater = (LayoutInflater) activity.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View dialogView = inflater.inflate(R.layout.dialog_format_list, null);
                ListView listView = dialogView.findViewById(R.id.format_list);
                final FormatItemAdapter adapter = new FormatItemAdapter(activity, formatList,
                        issue, mode);

                listView.setAdapter(adapter);

                final List<ItemWrapper> finalFormatList = formatList;
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                            long l) {


                        // In MODE_ISSUE a tap feeds the download queue: an already queued item is
                        // enqueued again with true, a format already marked complete shows a toast
                        // and returns with the dialog still open, and any other format goes to the
                        // listener.
                        if (mode == FormatItemAdapter.MODE_ISSUE) {
                            final IssueQueueItem currentItem = new IssueQueueItem(issue
                                    .getIssueCode(), finalFormatList.get(position).getItemData());

                            if (DownloadQueueManager.getInstance().isQueued(currentItem)) {
                                DownloadQueueManager.getInstance().enqueue(currentItem, true);
                            } else {
                                if (LibraryStorageManager.getInstance().
                                        isCompleteInfo(issue, finalFormatList.get(position).getItemData())) {
                                    Toast.makeText(activity, "This format is download complete.",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    listener.onFormatSelected(finalFormatList.get(position)
                                            .getItemData());
                                }
                            }
                        } else {
                            listener.onFormatSelected(finalFormatList.get(position)
                                    .getItemData());
                        }

                        // Reached after a selection or a re-enqueue, so the dialog closes then;
                        // the early return above keeps it open.
                        if (formatDialog != null && formatDialog.isShowing()) {
                            formatDialog.dismiss();
                        }
                    }
                });

                String defaultTitle = activity.getResources().getString(R.string.select_format_title);

                // MODE_ISSUE uses the download-format title; every other mode uses the plain
                // select-format title.
                String title = mode == FormatItemAdapter.MODE_ISSUE ? activity.getResources().
                        getString(R.string.select_download_format_title) : defaultTitle;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title).setView(dialogView).create();

                // builder.show() builds and shows a new dialog, and that shown dialog is the one
                // stored for dismissal on item click.
                formatDialog = builder.show();
            } else {
                // Exactly one row and no MODE_ISSUE IXVAVEL case: that format is chosen without
                // showing any dialog.
                listener.onFormatSelected(formatList.get(0).getItemData());
            }
        } else {
            // No choice is needed, so the stored active format is passed on as is.
            listener.onFormatSelected(issue.getActiveFormat());
        }
    }

    /**
     * Same choice logic as selectFormatForMagazine with three differences: an item declaring no
     * formats but already having an active format skips the dialog, the action-point flag is
     * cleared on a MODE_ISSUE tap and on every dismissal, and cancelling the dialog hides the
     * controller's menu.
     */
    public synchronized void selectFormatForLibraryIssue(final Activity activity, final LibraryIssueInfo issue,
                                                      final FormatSelectionListener listener,
                                                      final ReaderController controller, final int mode) {
        List<ItemWrapper> formatList = new ArrayList<>();
        boolean isViewFromDetailPage = issue.isViewFromDetailPage();
        boolean isFromRecommend = issue.isFromActionPoint();
        boolean isNoActiveFormat = issue.getActiveFormat() == ContentFormat2.NONE;
        boolean hasEpub = issue.isEpubFormat();
        boolean hasPdf = issue.isPDFFormat();
        boolean hasGreenlane = issue.isIxvavelFormat();

        // Unlike the magazine variant, there is no clause for items declaring none of the formats,
        // so those go straight to their active format unless one of these three conditions holds.
        if (isViewFromDetailPage || isFromRecommend || isNoActiveFormat) {
            if (hasPdf) {
                formatList.add(new ItemWrapper(ContentFormat2.PDF));
            }
            if (hasEpub) {
                formatList.add(new ItemWrapper(ContentFormat2.Epub));
            }
            if (mode == FormatItemAdapter.MODE_DEFAULT && hasGreenlane) {
                formatList.add(new ItemWrapper(ContentFormat2.IXVAVEL));
            }
            if (formatList.isEmpty()) {
                DialogHelper.showTwoButtonDialog(activity, true,
                        activity.getResources().getString(R.string.no_format_title),
                        activity.getResources().getString(R.string.no_format_message),
                        activity.getResources().getString(R.string.no_format_positive),
                        activity.getResources().getString(R.string.no_format_negative),
                        false, false,
                        new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {
                                final ContentType type = issue.getContentType();
                                String title;
                                if (type.equals(ContentType.MAGAZINE) || type.equals(ContentType.NEWSPAPER)) {
                                    title = issue.getName();
                                } else {
                                    title = issue.getAuthor();
                                }
                                String message = "Error. No formats support for [" +
                                        issue.getMagazineName()
                                        + " | " + title + "]";
                                Map<String, String> hiddenFields = new HashMap<>();
                                hiddenFields.put("conversationPrefillText", message);
                            }
                        }, null);
                return;
            }

            if (formatList.size() > 1 || mode == FormatItemAdapter.MODE_ISSUE && issue.isIxvavelFormat()) {
                LayoutInflater inflater = (LayoutInflater) activity.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View dialogView = inflater.inflate(R.layout.dialog_format_list, null);
                ListView listView = dialogView.findViewById(R.id.format_list);
                final FormatItemAdapter adapter = new FormatItemAdapter(activity, formatList,
                        issue, mode);

                listView.setAdapter(adapter);

                final List<ItemWrapper> finalFormatList = formatList;
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                            long l) {

                        if (mode == FormatItemAdapter.MODE_ISSUE) {
                            // Clearing the flag before handling the tap means a repeat open after
                            // this selection is no longer treated as coming from an action point.
                            if (issue.isFromActionPoint()) {
                                issue.setIsFromActionPoint(false);
                            }
                            final IssueQueueItem currentItem = new IssueQueueItem(issue
                                    .getIssueCode(), finalFormatList.get(position).getItemData());

                            if (DownloadQueueManager.getInstance().isQueued(currentItem)) {
                                DownloadQueueManager.getInstance().enqueue(currentItem, true);
                            } else {
                                if (LibraryStorageManager.getInstance().
                                        isCompleteInfo(issue, finalFormatList.get(position).getItemData())) {
                                    Toast.makeText(activity, "This format is download complete.",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    listener.onFormatSelected(finalFormatList.get(position)
                                            .getItemData());
                                }
                            }
                        } else {
                            listener.onFormatSelected(finalFormatList.get(position)
                                    .getItemData());
                        }

                        if (formatDialog != null && formatDialog.isShowing()) {
                            formatDialog.dismiss();
                        }
                    }
                });

                String defaultTitle = activity.getResources().getString(R.string.select_format_title);

                String title = mode == FormatItemAdapter.MODE_ISSUE ? activity.getResources().
                        getString(R.string.select_download_format_title) : defaultTitle;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title).setView(dialogView).create();

                // Dismissal clears the action-point flag whichever way the dialog closes, so the
                // next viewLibraryIssue can open directly with the stored active format.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (issue.isFromActionPoint()) {
                            issue.setIsFromActionPoint(false);
                        }
                    }
                });

                // Only a cancel, not a selection, hides the controller's menu; a null controller
                // is skipped.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (controller != null) {
                            controller.hideMenu();
                        }
                    }
                });

                formatDialog = builder.show();
            } else {
                listener.onFormatSelected(formatList.get(0).getItemData());
            }
        } else {
            listener.onFormatSelected(issue.getActiveFormat());
        }
    }

    /**
     * Shown by openSkillLaneContent when an item has no shop path; the given title heads a fixed
     * unavailable message, and OK only closes it.
     */
    public void showErrorDialog(String title, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(activity.getString(R.string.skilllane_unavailable_message));
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown when canAccessWithPermission refuses access with dialogs enabled. Login stops the
     * settings loading indicator, close and normal login refresh the settings list, and cancel
     * does nothing; SettingManager and its listener must exist, since they are not null-checked
     * here.
     */
    public static void showLibraryOptionsDialog(Context context) {
        MessageDialog dialog = new MessageDialog(context);

        String neutral, positive;

        positive = context.getResources().getString(R.string.permission_dialog_positive);
        neutral = context.getResources().getString(R.string.permission_dialog_neutral);

        dialog.show(positive, neutral, new MessageDialog.MessageDialogListener() {
            @Override
            public void onLogin() {
                SettingManager.getInstance().getListener().setLoading(false);
            }

            @Override
            public void onClose() {
                SettingManager.getInstance().getListener().refreshAll();
            }

            @Override
            public void onNormalLogin() {
                SettingManager.getInstance().getListener().refreshAll();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Cancels any running storage task, lists downloaded issue codes for the user on the calling
     * thread, notifies the listener to prepare its UI, then on a single-thread executor looks up
     * the library entries and converts each to usage items. The result callback reports the total
     * size, then the items, caches the size in the user's preferences and sets isDeleting so later
     * size queries can use that cache.
     */
    @Override
    public void readDownloadedBooks(final ReadDownloadedBookListener listener) {
        cancelableTask.cancel();

        // A one-element array lets the anonymous task body accumulate the size, since captured
        // locals must be effectively final; toUsageStorageItem receives it and onResult reads
        // element zero.
        final long[] totalSize = {0};
        final String userId = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
        final List<String> issueCodes = listDownloadedFiles(userId);
        final List<UsageItemTarget> usageItemList = new ArrayList<>();

        listener.onPrepareUI();

        cancelableTask.setBody(new TaskBody() {
            @Override
            public Object run() {
                List<UserLibraryInfo> libraryInfoList = OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(),
                        userId).getUserLibraryInfosByIssueCode(issueCodes);
                for (UserLibraryInfo info : libraryInfoList) {
                    usageItemList.addAll(info.toUsageStorageItem(AppConfig.getInstance().getContext(), totalSize));
                }
                return null;
            }
        });
        cancelableTask.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                listener.onFinishReadData(totalSize[0]);
                listener.onFinishReadDownloadUsageItem(usageItemList);
                PreferenceHelper.getPreferences(AppConfig.getInstance().getContext(), UserSessionManager.getInstance().
                        getUserSession().getAccount().getToken().getUserId()).edit().putLong("key_user_storage_cache_space_used",
                        totalSize[0]).apply();
                LibraryStorageManager.isDeleting = true;
            }
        });
        // A new single-thread executor is supplied on each call before start.
        cancelableTask.setExecutor(Executors.newSingleThreadExecutor());
        cancelableTask.start();
    }

    /**
     * Synchronous variant that builds usage items for every downloaded issue of the current user
     * on the calling thread; each item gets a throwaway size counter, so no total is kept or
     * cached.
     */
    @Override
    public List<UsageItemTarget> getUsageItemTargets() {
        List<UsageItemTarget> usageItemList = new ArrayList<>();
        String userId = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
        List<UserLibraryInfo> allLibraryInfoList = new ArrayList<>();
        //get all the issues that are downloaded in all formats
        List<String> issueCodes = listDownloadedFiles(userId);
        allLibraryInfoList.addAll(OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(),
                userId).getUserLibraryInfosByIssueCode(issueCodes));

        for (UserLibraryInfo libraryInfo : allLibraryInfoList) {
            usageItemList.addAll(libraryInfo.toUsageStorageItem(AppConfig.getInstance().getContext(),
                    new long[]{0}));
        }
        return usageItemList;
    }

    /**
     * When isDeleting is set and the cached value differs from lastSize, the cached value is
     * returned without scanning. Example: flag set, cached 5000000, lastSize 0 returns 5000000 at
     * once; a missing key reads back as lastSize and forces a rescan. A rescan sums all downloaded
     * items, stores the total and sets isDeleting.
     */
    @Override
    public long getStorageUsage() {
        if (LibraryStorageManager.isDeleting) {
            long cache = PreferenceHelper.getPreferences(AppConfig.getInstance().getContext(), UserSessionManager.getInstance().getUserSession()
                    .getAccount().getToken().getUserId()).getLong("key_user_storage_cache_space_used", lastSize);
            if (cache != lastSize) {
                return cache;
            }
        }
        long[] totalSize = {0};
        List<UserLibraryInfo> allLibraryInfoList = new ArrayList<>();
        //get all the issues that are downloaded in all formats
        List<String> issueCodes = listDownloadedFiles(String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken()
                .getUserId()));
        allLibraryInfoList.addAll((OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(), String.valueOf(UserSessionManager.getInstance()
                .getUserSession().getAccount().getToken().getUserId()))).getUserLibraryInfosByIssueCode(issueCodes));

        for (UserLibraryInfo libraryInfo : allLibraryInfoList) {
            // Only the size accumulation matters here; the usage items returned by the call are
            // discarded.
            libraryInfo.toUsageStorageItem(AppConfig.getInstance().getContext(), totalSize);
        }
        PreferenceHelper.getPreferences(AppConfig.getInstance().getContext(), UserSessionManager.getInstance().
                getUserSession().getAccount().getToken().getUserId()).edit().putLong("key_user_storage_cache_space_used",
                totalSize[0]).apply();
        // Setting the flag after storing the total makes the next call return the cached value as
        // long as it differs from lastSize.
        LibraryStorageManager.isDeleting = true;

        return totalSize[0];

    }

    /**
     * Asynchronous counterpart of getStorageUsage. With a usable cached size, the listener gets
     * onPrepareUI and that size at once, and any running task is left alone. Otherwise the running
     * task is cancelled, the downloaded items are summed on a new single-thread executor, and the
     * result is reported, cached and flagged.
     */
    @Override
    public void loadUsageItems(final DataLoadListener listener) {
        if (LibraryStorageManager.isDeleting) {
            long cache = PreferenceHelper.getPreferences(AppConfig.getInstance().getContext(), UserSessionManager.getInstance().getUserSession()
                    .getAccount().getToken().getUserId()).getLong("key_user_storage_cache_space_used", lastSize);
            if (cache != lastSize) {
                listener.onPrepareUI();
                listener.onFinishReadData(cache);
                return;
            }
        }
        cancelableTask.cancel();

        final String userId = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());

        listener.onPrepareUI();
        cancelableTask.setBody(new TaskBody<Long>() {
            @Override
            public Long run() {
                // The listing and lookup happen inside the task body here, off the calling thread,
                // unlike readDownloadedBooks which lists files before starting the task.
                long[] totalSize = {0};
                //get all the issues that are downloaded in all formats
                List<String> issueCodes = listDownloadedFiles(userId);
                List<UserLibraryInfo> allLibraryInfoList = (OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(),
                        userId)).getUserLibraryInfosByIssueCode(issueCodes);

                for (UserLibraryInfo libraryInfo : allLibraryInfoList) {
                    // Null entries from the lookup are skipped so one missing record does not stop
                    // the sum.
                    if (libraryInfo != null) {
                        libraryInfo.toUsageStorageItem(AppConfig.getInstance().getContext(),
                                totalSize);
                    }
                }
                return totalSize[0];
            }
        });

        cancelableTask.setResultCallback(new ResultCallback<Long>() {
            @Override
            public void onResult(Long result) {
                listener.onFinishReadData(result);
                PreferenceHelper.getPreferences(AppConfig.getInstance().getContext(), UserSessionManager.getInstance().
                        getUserSession().getAccount().getToken().getUserId()).edit().putLong("key_user_storage_cache_space_used",
                        result).apply();
                LibraryStorageManager.isDeleting = true;
            }
        });
        cancelableTask.setExecutor(Executors.newSingleThreadExecutor());
        cancelableTask.start();
    }

    public boolean isIssueAccessible(Context context, int cType, String issueCode, int outId) {
        return checkAccessWithContext(context, cType, issueCode, outId);
    }

    /**
     * A null context falls back to the app context. An outId of 0 returns false before any
     * database lookup; any other value defers to checkIssueAccess.
     */
    public boolean checkAccessWithContext(Context context, int cType, String issueCode, int outId) {
        if (context == null) {
            context = AppConfig.getInstance().getContext();
        }
        if (outId == 0) {
            return false;
        }
        return checkIssueAccess(context, cType, issueCode);
    }

    /**
     * Counts how many of PDF, EPUB and IXVAVEL the item declares and returns true for two or more;
     * for example a PDF and EPUB item gives 2 and true.
     */
    public boolean hasMultipleFormats(UserLibraryInfo info) {
        int total = 0;
        boolean hasPdf = info.isPDFFormat();
        boolean hasEpub = info.isEpubFormat();
        boolean hasGreenlane = info.isIxvavelFormat();
        if (hasPdf) {
            total++;
        }
        if (hasEpub) {
            total++;
        }
        if (hasGreenlane) {
            total++;
        }
        return total > 1;
    }

    /**
     * Missing entries return false. SKILLLANE items must not be expired and must be either à la
     * carte or pass the permission check; other items need only one of those two. Permission
     * dialogs are off, but checkOnlineAccess can still show offline dialogs, and only when
     * isALaCarte short-circuits the check is that skipped.
     */
    public boolean checkIssueAccess(Context context, int cType, String issueCode) {
        UserLibraryInfo info = OrmUserLibraryDatabaseManager.getInstance(context,
                String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).getUserLibraryInfo(issueCode);

        if (cType == ContentType.SKILLLANE.getIntValue()) {
            return info != null && !(info.isExpired() || (!info.isALaCarte() && !canAccessWithPermission(context,
                    info.getPermissionLevel(), info.isDisney(), false)));
        } else {
            return info != null && (info.isALaCarte() || canAccessWithPermission(context,
                    info.getPermissionLevel(), info.isDisney(), false));
        }
    }

    public boolean isIssueReadable(Context context, int cType, String issueCode){
        return checkIssueReadable(context, cType, issueCode);
    }

    /**
     * Requires a registered session and an à-la-carte entry for the issue, and SKILLLANE entries
     * must also be unexpired; permission levels play no part here, unlike checkIssueAccess.
     */
    public boolean checkIssueReadable(Context context, int cType, String issueCode) {
        boolean isLoggedIn = UserSessionManager.getInstance().getUserSession().isRegistered();
        boolean isReadable = false;
        if (isLoggedIn) {
            UserLibraryInfo info = OrmUserLibraryDatabaseManager.getInstance(context,
                    String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).getUserLibraryInfo(issueCode);
            if (cType == ContentType.SKILLLANE.getIntValue()) {
                isReadable = info != null && !info.isExpired() && info.isALaCarte();
            } else {
                isReadable = info!=null && info.isALaCarte();
            }
        }
        return isReadable;
    }

    public void viewMagazine(ReaderController controller, ReadableIssueInfo info, ReaderCallback readerCallback) {
        viewMagazine(controller, info, readerCallback, false, false);
    }

    /**
     * Cancels any running storage task, then asks for a format in MODE_DEFAULT. On selection the
     * controller's format is set, the format is saved as active for library items not viewed from
     * a detail page, a loading controller is advanced a page when the format is not yet complete,
     * and openBookViewer starts the reader. The controller must be non-null, since setFormat is
     * called on it unguarded.
     */
    public void viewMagazine(final ReaderController controller, final ReadableIssueInfo info,
                             final ReaderCallback readerCallback, final boolean viewAsFreemium,
                             final boolean viewAsFreeBackissue) {
        cancelableTask.cancel();
        getInstance2().selectFormatForMagazine(AppConfig.getInstance().getCurrentActivity(), info,
                new FormatSelectionListener() {
                    @Override
                    public void onFormatSelected(ContentFormat2 format) {
                        controller.setFormat(format);
                        if (info instanceof UserLibraryInfo) {
                            Log.d("20210424", "LibraryUtils viewMagazine info instanceof UserLibraryInfo");
                            if (!info.isViewFromDetailPage()) {
                                UserLibraryInfo libraryInfo = (UserLibraryInfo) info;
                                libraryInfo.setActiveFormat(format);
                                libraryInfo.saveToDatabase(AppConfig.getInstance().getContext(),
                                        String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                            }
                        }
                        // isCompleteInfo with a null format reads the stored active format, which
                        // the save just above has already set for library items.
                        if (controller.isLoading() && !isCompleteInfo(info, null)) {
                            Log.d("20210424", "LibraryUtils viewMagazine beforeOpenViewerListener.doShowProgress()");
                            controller.nextPage();
                        }
                        openBookViewer(info, readerCallback, controller, format, viewAsFreemium, viewAsFreeBackissue);
                        Log.d("20210424", "LibraryUtils viewMagazine info.isFromActionPoint(): " + info.isFromActionPoint());
                        // The flag is cleared only after openBookViewer, so the format choice for
                        // this open still saw the item as coming from an action point.
                        if (info.isFromActionPoint()) {
                            info.setIsFromActionPoint(false);
                        }
                    }
                }, FormatItemAdapter.MODE_DEFAULT);
    }

    /**
     * Audio content returns immediately. An item with an active format, not from an action point
     * and not opened from the library goes straight to openIssueViewer with the passed format;
     * anything else shows the library format dialog first.
     */
    public void viewLibraryIssue(final Activity activity, final LibraryIssueInfo issue, final SpiceManager spiceManager,
                                 final boolean alwaysBook, final ReaderController controller,
                                 final boolean isOpenFromLibrary, ContentFormat2 format) {
        if (issue.getContentType().getIntValue() == ContentType.AUDIO.getIntValue()) {
            return;
        }
        if (issue.getActiveFormat() != ContentFormat2.NONE && !issue.isFromActionPoint() && !isOpenFromLibrary) {
            openIssueViewer(activity, issue, spiceManager, alwaysBook, controller, isOpenFromLibrary, format);
        } else {
            getInstance2().selectFormatForLibraryIssue(activity, issue, new FormatSelectionListener() {
                @Override
                public void onFormatSelected(ContentFormat2 selectedFormat) {
                    // Detail-page views open with the chosen format without saving it as active,
                    // updating the controller or writing the issue cache.
                    if (!issue.isViewFromDetailPage()) {
                        issue.setActiveFormat(selectedFormat);
                        if (controller != null) {
                            controller.setFormat(selectedFormat);
                        }
                        LibraryIssueCache.getInstance(activity).saveOrUpdateIssue(issue);
                    }
                    openIssueViewer(activity, issue, spiceManager, alwaysBook, controller, isOpenFromLibrary,
                            selectedFormat);
                }
            }, controller, FormatItemAdapter.MODE_DEFAULT);
        }
    }

    public void viewMagazineWithRevisionChecking(Context context, ReaderController controller, ReadableIssueInfo info,
                                                 ReaderCallback readerCallback) {
        viewMagazineWithRevisionChecking(context, controller, info, readerCallback, false, false);
    }

    /**
     * Cancels any running storage task. When StorageHelper reports a network, runWithNetworkCheck
     * gates a revision check; if checkRevisionAndOpen does not take over, the item opens with the
     * requested freemium and back-issue modes. Without a network the item opens directly with no
     * revision check at all.
     */
    public void viewMagazineWithRevisionChecking(final Context context, final ReaderController controller,
                                                 final ReadableIssueInfo info, final ReaderCallback readerCallback,
                                                 final boolean viewAsFreemium, final boolean viewAsFreeBackissue) {
        cancelableTask.cancel();
        if (StorageHelper.isNetworkAvailable(context, true)) {
            Log.d("20210424", "LibraryUtils viewMagazineWithRevisionChecking aaaa");
            runWithNetworkCheck(new ConfirmListener() {
                @Override
                public void onHide() {
                    Log.d("20210424", "LibraryUtils viewMagazineWithRevisionChecking onFalse");
                }

                @Override
                public void onShow() {
                    if (!checkRevisionAndOpen(controller, info, readerCallback, context, new DialogCallback() {
                        @Override
                        public void onNoDownload(ReaderController noDownloadController, ReadableIssueInfo noDownloadInfo,
                                                 ReaderCallback noDownloadCallback) {
                            Log.d("20210424", "LibraryUtils viewMagazineWithRevisionChecking onTrue onNoDownload");
                            // After viewing, the menu is shown and then hidden in that order on
                            // the outer controller.
                            viewMagazine(noDownloadController, noDownloadInfo, noDownloadCallback);
                            controller.showMenu();
                            controller.hideMenu();
                        }

                        @Override
                        public void onDownload(ReaderController downloadController, ReadableIssueInfo downloadInfo,
                                               ReaderCallback downloadCallback, Context downloadContext,
                                               DialogCallback dialogCallback) {
                            Log.d("20210424", "LibraryUtils viewMagazineWithRevisionChecking onTrue onDownload");
                            // Any open viewer is closed before the re-downloaded content is
                            // viewed. Both revision paths call the three-argument viewMagazine, so
                            // the freemium and back-issue modes are off after a revision change.
                            ViewerController.getInstance().closeViewer();
                            viewMagazine(downloadController, downloadInfo, downloadCallback);
                        }
                    })) {
                        Log.d("20210424", "LibraryUtils viewMagazineWithRevisionChecking onTrue onNoDownload");
                        viewMagazine(controller, info, readerCallback, viewAsFreemium, viewAsFreeBackissue);
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("20210424", "LibraryUtils viewMagazineWithRevisionChecking onCancel");
                }
            });
        } else {
            Log.d("20210424", "LibraryUtils viewMagazineWithRevisionChecking bbbb");
            viewMagazine(controller, info, readerCallback, viewAsFreemium, viewAsFreeBackissue);
        }
    }

    /**
     * The dialog cannot be cancelled by back press or outside touch, so one of the two buttons
     * decides. OK records the new revision, deletes the downloaded files and calls onDownload;
     * Later calls onNoDownload and leaves the revisions unequal, so checkRevisionAndOpen shows
     * this dialog again on the next open.
     */
    public void showRevisionUpdateDialog(final ReaderController controller, final UserLibraryInfo info,
            final ReaderCallback readerCallback, final Context context,
            final DialogCallback dialogCallback) {

        final AlertDialog dialog = (new AlertDialog.Builder(context))
                .setTitle("New Version Available")
                .setMessage("Your content has been updated, please select \"OK\" to reload new data.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        TaggedLog.debug("Library",
                                "DIFFERENT REVISION - RE-DOWNLOAD");
                        updateRevisionAndSave(info, context);
                        LibraryStorageManager.deleteUsageItems(info.toUsageStorageItem(context), true);
                        dialogCallback.onDownload(controller, info, readerCallback, context, dialogCallback);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TaggedLog.debug("Library",
                                "DIFFERENT REVISION - NO DOWNLOAD");
                        dialogCallback.onNoDownload(controller, info, readerCallback);
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs the listener's onShow synchronously when a network is present and the Wi-Fi rule does
     * not block. With no network at all, the listener goes to the inherited showAlert. When
     * isWifiRequiredAndNotConnected is true, a Wi-Fi settings dialog maps confirm to onShow and
     * its positive button to onHide; opening system Wi-Fi settings or cancelling maps to onCancel.
     */
    public void runWithNetworkCheck(final ConfirmListener listener) {
        if (!AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            showAlert(listener);
        } else if (isWifiRequiredAndNotConnected()) {
            Dialog dialog = DialogHelper.showWifiSettingsDialog(AppConfig.getInstance().getCurrentActivity(),
                    new DialogHelper.OnConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                            listener.onShow();
                        }
                    }, new DialogHelper.OnPositiveListener() {
                        @Override
                        public void onConfirm() {
                            listener.onHide();
                        }
                    }, new DialogHelper.OnWifiSettingsListener() {
                        @Override
                        public void onWifiSettings() {
                            // The settings screen is started from the current activity, and
                            // onCancel follows at once, so the caller does not wait for the user
                            // to return.
                            AppConfig.getInstance().getCurrentActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            listener.onCancel();
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    listener.onCancel();
                }
            });
            DialogUtils.showDialog(AppConfig.getInstance().getCurrentActivity(), dialog);
        } else {
            listener.onShow();
        }
    }

    /**
     * Online devices always pass. Offline, no stored last-online time shows the no-connection
     * dialog and fails; a current UTC time earlier than the stored last-online time fails with the
     * timeout dialog, as does an unverified account. Example: offline, last online an hour ago,
     * verified account returns true.
     */
    public boolean checkOnlineAccess(Context context) {
        if (!AppUtils.isNetworkAvailable(context)) {
            DateTime lastOnlineTime = AppPreferences.getLastOnline(context);
            if (lastOnlineTime == null) {
                showNoConnectionDialog(context);
                return false;
            } else {
                DateTime serverTime = new DateTime(DateTimeZone.UTC);
                if (serverTime.isBefore(lastOnlineTime)) {
                    showOfflineTimeoutDialog(context);
                    return false;
                }
                if (!UserSessionManager.getInstance().getUserSession().getAccount().isVerified()) {
                    showOfflineTimeoutDialog(context);
                    return false;
                }
            }
        }
        return true;
    }
}
