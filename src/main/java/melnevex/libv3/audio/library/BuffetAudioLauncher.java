/*
 * Opens an audiobook from a library entry. It checks whether the account may open it, shows a
 * loading dialog, records the book for the user and asks an AudioBookController to prepare it,
 * then reacts to the controller's callbacks. openLibraryBook picks the route. Entries reached
 * without corporate info, with buffet disabled, or with permission level 0 or less open directly
 * (in debug mode only after an expiry check). All others first ask the server for audio permission
 * and store the answer in preferences. When preparation ends, onPrepared starts the playback
 * activity and, for library launches, hands the book to AudioBookStorage and TempFileRemover.
 * libraryInfo, fromLibrary and progressDialog are set in openAudioBook and read by the later
 * callbacks.
 */
package melnevex.libv3.audio.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Date;

import melnevex.lib.AppResources;
import melnevex.lib.analytic.CompositeAnalyticsTracker;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.app.AppConfig;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.AudioBookCallback;
import melnevex.lib.audio.download.AudioBookController;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account.permission.PermissionRest;
import melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo;
import melnevex.lib.ookbeeme.service.account.ExpiryStatusResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicemanager.ApiUrls;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.utilities.PlaybackIntentHelper;
import melnevex.libv3.utilities.ResourceUtils;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BuffetAudioLauncher implements AudioBookCallback {

    /**
     * The entry being opened. onPrepared uses it to build the playback intent and to queue temp
     * removal.
     */
    private UserLibraryInfo libraryInfo;
    private CompositeAnalyticsTracker tracker;
    private CompositeAnalyticsTracker cachedTracker;
    /**
     * Decides in onPrepared whether the book becomes AudioBookStorage's current book or clears it.
     */
    private boolean fromLibrary;

    private Activity activity;

    /**
     * Created only after access passes in openAudioBook. onFailed and onPrepared dismiss it, so
     * they expect openAudioBook to have reached that point.
     */
    private AutoDismissDialog progressDialog;

    public BuffetAudioLauncher(Activity activity) {
        this.activity = activity;
        this.tracker = createTracker(activity);
    }

    /**
     * Sends an account activation request with the current access token and token info. Both
     * callbacks are empty, so the outcome is not shown.
     */
    private void activateAccount() {
        final JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        request.start(activity);

        final AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();

        request.loadWithoutCache(UserSessionManager.getInstance().getUserClient().getAuthApi().activate(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), authorizeInfo), new ResultCallback<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {

            }

            @Override
            public void onRequestFailure(ErrorData error) {

            }
        });
    }

    /**
     * Builds the tracker on the first call, with the content path and auth path as custom
     * dimensions. Later calls on this launcher return the same object.
     */
    private CompositeAnalyticsTracker createTracker(Activity activity) {
        if (cachedTracker == null) {
            cachedTracker = new CompositeAnalyticsTracker(activity.getApplicationContext());

            cachedTracker.setCustomDimensions(StorageHelper.contentPath, UserSessionManager.getInstance().getAuthPath());
        }

        return cachedTracker;
    }

    private void openAudioBook(UserLibraryInfo info, boolean fromLibrary) {
        // A null entry is raised as an Error, not a checked exception.
        if (info == null) throw new Error("BuffetAudioPlaybackLauncher.openAudioBook : UserInfoLibrary is null");

        this.fromLibrary = fromLibrary;
        this.libraryInfo = info;

        // When hasValidAccess refuses, no dialog is shown here and no controller is started.
        if (!LibraryUtils.hasValidAccess(info, activity)) {
            return;
        }

        progressDialog = new AutoDismissDialog(activity);
        progressDialog.show(true, this.activity.getString(ResourceIds.StringIds.loading));

        // Finds or creates the user's local record for this audiobook and saves it before
        // preparation starts.
        ObAudioUserData.findOrCreate(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), new LibraryAudioInfo(this.libraryInfo), activity).save(activity);

        // Passes this launcher as the callback, so results come back through its AudioBookCallback
        // methods.
        final AudioBookController controller = new AudioBookController(activity, info, this);
        // Both the CDN URL and the server URL depend on whether the entry is a buffet item.
        final String uri = ApiUrls.getCdnUrl(info.isBeBuffet());
        final String serverUrl = ApiUrls.getServerUrl(info.isBeBuffet());
        controller.prepareWithAuth(uri, serverUrl);
    }

    public void openLibraryBook(UserLibraryInfo info, boolean fromLibrary) {
        // The direct route is taken when the account has no corporate info, buffet is disabled, or
        // the entry's permission level is 0 or less. For example, level 0 with buffet enabled
        // still skips the server permission check.
        if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() == null ||
                !UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled() ||
                info.getPermissionLevel() <= 0) {
            // In debug mode the account's expiry status is fetched first. Outside debug mode the
            // book opens at once.
            if (AppConfig.getInstance().isDebugMode()) {
                final JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
                request.start(activity);

                final AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();

                request.loadWithoutCache(UserSessionManager.getInstance().getUserClient().getAuthApi().getExpiryStatus(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), authorizeInfo), new ResultCallback<ExpiryStatusResponse>() {
                    @Override
                    public void onRequestSuccess(ExpiryStatusResponse result) {
                        // Not expired opens the book. Expired shows a dialog whose confirm button
                        // calls activateAccount, and the book is not opened.
                        if (!result.getData().isExpired()) {
                            openAudioBook(info, fromLibrary);
                        } else {
                            Resources strings = ResourceUtils.getResources(activity);

                            DialogHelper.showTwoButtonDialog(activity, false, "User account has expired"
                                    , "This user account has expired, please enter activate to continue"
                                    , "Activate"
                                    , strings.getString(ResourceIds.StringIds.cancel)
                                    , true, true, new DialogHelper.OnConfirmListener() {
                                        @Override
                                        public void onConfirmClick() {
                                            activateAccount();
                                        }
                                    }, null);
                        }
                    }

                    @Override
                    public void onRequestFailure(ErrorData error) {
                        // If the expiry lookup fails, the book is opened anyway.
                        openAudioBook(info, fromLibrary);
                    }
                });
            } else {
                openAudioBook(info, fromLibrary);
            }
            return;
        }

        // Buffet route: the server is asked whether this user may open the issue code before
        // anything opens.
        JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        request.start(activity);

        request.execute(UserSessionManager.getInstance().getUserClient().getPermissionApi().checkAudioPermission(info.getIssueCode()), new RequestListener<PermissionRest>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // HTTP client errors show the message read from a body shaped like
                // {"error":{"message":...}}. If parsing fails, the dialog shows an empty message.
                // All other failures show the generic request-failed text.
                if (spiceException.getCause() instanceof org.springframework.web.client.HttpClientErrorException) {
                    org.springframework.web.client.HttpClientErrorException errorException = (org.springframework.web.client.HttpClientErrorException) spiceException.getCause();

                    String messageForShow = "";
                    try {
                        JSONObject object = new JSONObject(errorException.getResponseBodyAsString());

                        object = object.getJSONObject("error");
                        messageForShow = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(messageForShow)
                            .setCancelable(false)
                            .setPositiveButton(activity.getResources().getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    request.shouldStop();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getResources().getString(ResourceIds.StringIds.requestFailed))
                            .setCancelable(false)
                            .setPositiveButton(activity.getResources().getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    request.shouldStop();
                }
            }

            @Override
            public void onRequestSuccess(PermissionRest permissionRest) {
                // The allowed flag, the seconds left and the expiry timestamp are stored whether
                // or not access is allowed.
                SharedPreferenceUtils.setCanAccessCorpContentAudio(activity, permissionRest.getData().isAllowed());
                SharedPreferenceUtils.setSecondBeforeExpiredAudio(activity, permissionRest.getData().getSecondsBeforeExpired());

                // Expiry is now plus the server's seconds, and getTime yields milliseconds. For
                // example, 3600 seconds added at 1,000,000 ms stores 4,600,000.
                Date date = new Date(System.currentTimeMillis());
                date = DateUtils.addSeconds(date, permissionRest.getData().getSecondsBeforeExpired());

                long timeSeconds = date.getTime();
                SharedPreferenceUtils.setAccessTimeStampAudio(activity, timeSeconds);

                // Allowed opens the book. Refused shows the no-access message and nothing opens.
                if (permissionRest.getData().isAllowed()) {
                    openAudioBook(info, fromLibrary);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getResources().getString(AppResources.StringIds.noAccessPermission))
                            .setCancelable(false)
                            .setPositiveButton(activity.getResources().getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                // Runs after either outcome.
                request.shouldStop();
            }
        });
    }

    @Override
    public void onFailed(int reason) {
        // Only closes the loading dialog; the reason code is not used.
        progressDialog.dismissDialog();
    }

    @Override
    public void onLoading(AudioBook book) {
        // Sets the shared LibraryUtils loading flag to false each time the controller reports
        // loading.
        LibraryUtils.getInstance2().setLoading(false);
    }

    @Override
    public void onPrepared(final AudioBook book) {
        // The work is posted 100 ms later on a Handler tied to the calling thread's Looper, so
        // that thread must have one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismissDialog();

                // A session kind of 0 is logged as a non-buffet download.
                boolean isNonBuffet = UserSessionManager.getInstance().getUserSession().getAccount().getSessionInfo().getKind() == 0;

                book.setInstance();

                tracker.logDownloadState(book, isNonBuffet);
                // The playback intent is built from the library entry, not from the prepared book.
                Intent intent = PlaybackIntentHelper.createPlaybackIntent(activity, libraryInfo);

                // Library launches make the book current in AudioBookStorage, save its placeholder
                // entry and queue the entry in TempFileRemover. Other launches clear the current
                // book.
                if (fromLibrary) {
                    AudioBookStorage.getInstance().setCurrentIssue(book);
                    AudioBookStorage.getInstance().addPlaceholder(activity, book);
                    TempFileRemover.getInstance(activity).addTemp(libraryInfo);
                } else {
                    AudioBookStorage.getInstance().setCurrentIssue(null);
                }

                // Request code 106 tags the playback activity's result for the caller activity.
                activity.startActivityForResult(intent, 106);
            }
        }, 100);
    }

    @Override
    public void onFinished(final AudioBook book) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferenceUtils.setDownloadComplete(activity, book.getIssueCode(), ContentFormat2.Audio, true);
            }
        });
        thread.run();
    }

    @Override
    public boolean canPlay() {
        return false;
    }

}
