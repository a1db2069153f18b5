/*
 * Wraps a SpiceManager, the host activity and a content type to run detail, wishlist and sample
 * actions. Detail requests go through the SpiceManager with a cache key built from the item code.
 * On failure they hand null to the caller and toast the error message. Sample handling turns a
 * BookInfo into a MagazineIssueInfo, logs a purchase event and saves the sample through
 * LibrarySync. Only if that save succeeds does it offer a dialog that refreshes settings or opens
 * a LoadingDialog. Wishlist add and remove pick an ApiRequestManager loader by content type, and
 * audio items send nothing.
 */
package melnevex.libv3.library.action;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import app.config.AppFeatureFlags;
import common.concurrent.task.BackgroundTask;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.ApiRequestManager;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds.BoolIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.test.LibrarySync;
import melnevex.libv3.ui.base.dialog.BookPreviewDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.BookActionHelper;

public class ContentActions {

    /**
     * Host for dialogs, toasts and requests. showSampleDialog may replace it with the app's
     * current activity when it is null or finishing, and later calls on this instance then use the
     * replacement.
     */
    private FragmentActivity activity;
    private SpiceManager requestManager;
    /**
     * Fixed at creation. It picks the wishlist result flag, the sample's magazine type and the
     * preview dialog's type value. addToWishList and removeFromWishList ignore it and use their
     * own parameter instead.
     */
    private ContentType contentType;

    private ContentActions(SpiceManager requestManager, FragmentActivity activity, ContentType contentType) {
        this.activity = activity;
        this.requestManager = requestManager;
        this.contentType = contentType;
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static ContentActions create(SpiceManager requestManager, FragmentActivity activity, ContentType contentType) {
        return new ContentActions(requestManager, activity, contentType);
    }

    /**
     * Builds an audio BookActionHelper with the extra int 3, calls its removeFromWishList with the
     * track id, and only afterwards attaches the callback.
     */
    public void downloadAudioTrack(int trackId, BookActionHelper.ActionCallback callback) {
        BookActionHelper helper = new BookActionHelper(activity, ContentType.AUDIO.getIntValue(), 3, requestManager);
        helper.removeFromWishList(trackId);
        helper.setActionCallback(callback);
    }

    /**
     * Reads the access token and user id from the current session account, then sends a
     * wishlist-status request for the track through the SpiceManager. The response goes straight
     * to the caller's listener.
     */
    public void requestAudioList(int trackId, RequestListener<BooleanResponse> requestListener) {
        String token = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
        int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().createWishlistStatusRequest(token, 2, userId, StorageHelper.folderName, trackId);
        requestManager.execute(request, requestListener);
    }


    /**
     * Requests book info and passes it to the callback, or null on failure.
     */
    public void requestBookInfo(final String code, final BackgroundTask.ResultCallback<BookRequestResult> resultCallback) {
        // The cache key is the fixed prefix followed by the code, so code X1 gives the prefix plus
        // X1. Both magazine requests below build their keys in the same form.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBookInfos(code);
        requestManager.execute(request, "key_v3_melnevex_page_detial" + code, AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<BookRequestResult>() {
            @Override
            public void onRequestSuccess(BookRequestResult bookRequestResult) {
                resultCallback.onResult(bookRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // The callback hears about the failure before any toast. The toast is skipped when
                // the exception is null or its message is null or empty.
                resultCallback.onResult(null);
                if (spiceException != null && !TextUtils.isEmpty(spiceException.getMessage())) {
                    Toast.makeText(activity, spiceException.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Same pattern as requestBookInfo for a single magazine issue: the result on success, null
     * plus an optional toast on failure.
     */
    public void requestMagazineIssueInfo(final String code, final BackgroundTask.ResultCallback<MagazineIssueRequestResult> resultCallback) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineIssueInfo(code);
        requestManager.execute(request, "key_v3_melnevex_page_detial" + code, AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<MagazineIssueRequestResult>() {
            @Override
            public void onRequestSuccess(MagazineIssueRequestResult bookRequestResult) {
                resultCallback.onResult(bookRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                resultCallback.onResult(null);
                if (spiceException != null && !TextUtils.isEmpty(spiceException.getMessage())) {
                    Toast.makeText(activity, spiceException.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Same pattern again for magazine-level info, using the same cache-key form as the other two
     * detail requests.
     */
    public void requestMagazineInfo(final String code, final BackgroundTask.ResultCallback<MagazineRequestResult> resultCallback) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineInfo(code);
        requestManager.execute(request, "key_v3_melnevex_page_detial" + code, AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<MagazineRequestResult>() {
            @Override
            public void onRequestSuccess(MagazineRequestResult bookRequestResult) {
                resultCallback.onResult(bookRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                resultCallback.onResult(null);
                if (spiceException != null && !TextUtils.isEmpty(spiceException.getMessage())) {
                    Toast.makeText(activity, spiceException.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows the preview dialog at once unless the item is mature and the content-warning
     * preference is on. In that case the dialog appears only after the confirmation returns true.
     */
    public void showBookDialog(final BookInfo info) {
        if (info.isMatureContent()) {
            if (AppPreferences.shouldShowContentWarning(activity)) {
                DialogHelper.getInstance().requestConfirmation(activity, new BackgroundTask.ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        if (aBoolean)
                            new BookPreviewDialog(activity, info, activity.getSupportFragmentManager(), contentType.getIntValue()).show(activity.getSupportFragmentManager(), "");
                    }
                });
            } else {
                new BookPreviewDialog(activity, info, activity.getSupportFragmentManager(), contentType.getIntValue()).show(activity.getSupportFragmentManager(), "");
            }
        } else {
            new BookPreviewDialog(activity, info, activity.getSupportFragmentManager(), contentType.getIntValue()).show(activity.getSupportFragmentManager(), "");
        }
    }

    public void showSampleDialog(final MagazineIssueInfo info,
                                 final boolean isPreview,
                                 final boolean isMatureContent) {

        // When the openSettingOnSample flag resource is true, the settings listener is refreshed
        // first. It is refreshed again later if a preview is confirmed.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(BoolIds.openSettingOnSample)) {
            SettingManager.getInstance().getListener().refreshAll();
        }
        Resources resources = AppConfig.getInstance().getContext().getResources();
        // The purchase event is logged before the sample is saved, so it is recorded even when
        // saving fails and the toast path runs.
        trackPurchase(info.getMagazineName(), info.getIssueName(), info.getHeadCode(), info.getIssueCode());

        String title = "";
        // Preview items get the preview label on the confirm button, and all others get the
        // read-sample label.
        if (isPreview) {
            title = resources.getString(StringIds.previewButtonText);
        } else {
            title = resources.getString(StringIds.readSampleButtonText);
        }
        // The dialog is offered only when LibrarySync reports the sample as saved; otherwise a
        // fixed toast is shown.
        boolean isInserted = LibrarySync.saveSampleIssue(AppConfig.getInstance().getContext(), info);
        if (isInserted) {

            // The message is the magazine name joined directly to the sample message text, with no
            // separator.
            DialogHelper.showTwoButtonDialog(activity, true, resources.getString(StringIds.sampleDialogTitle),
                    info.getMagazineName() + "" + resources.getString(StringIds.sampleDialogMessage),
                    title
                    , resources.getString(StringIds.cancelButtonText),
                    true, true, new DialogHelper.OnConfirmListener() {

                        @Override
                        public void onConfirmClick() {
                            // Confirming a preview only refreshes settings, while confirming a
                            // sample opens a LoadingDialog.
                            if (isPreview) {
                                SettingManager.getInstance().getListener().refreshAll();
                            } else {
                                final LoadingDialog loadingDialog = new LoadingDialog(activity);
                                loadingDialog.setCanceledOnTouchOutside(false);

                                // Overrides the type set by toMagazineIssueInfo: 1 for BOOK, 0 for
                                // every other content type.
                                if (contentType == ContentType.BOOK) {
                                    info.setMagazineType(1);
                                } else {
                                    info.setMagazineType(0);
                                }
                                // The confirm callback can run after the host has gone. A null or
                                // finishing activity is therefore swapped for the app's current
                                // one before the loading view starts, and the field keeps the
                                // replacement.
                                if (activity == null || activity.isFinishing()) {
                                    activity = AppConfig.getInstance().getCurrentActivity();
                                }
                                loadingDialog.startView(activity, info, isMatureContent);
                            }
                        }
                    }, null);
        } else {
            DialogUtils.showToast(activity, "Get sample not available for this book", Toast.LENGTH_LONG);
        }
    }

    /**
     * Uses the book's marker flag as the preview switch, so marked books take the preview path in
     * showSampleDialog.
     */
    public void showSample(BookInfo info) {
        showSampleDialog(toMagazineIssueInfo(info), info.isMarker(), info.isMatureContent());
    }

    /**
     * Copies cover, author, code, names, head code and EPUB flag, then marks the result as a
     * sample with type 1.
     */
    private MagazineIssueInfo toMagazineIssueInfo(BookInfo info) {
        MagazineIssueInfo magazineIssueInfo = new MagazineIssueInfo();
        magazineIssueInfo.setCoverUrl(info.getCoverUrl());
        magazineIssueInfo.setAuthor(info.getAuthor());
        magazineIssueInfo.setMagazineIssueCode(info.getCode());
        magazineIssueInfo.setMagazineName(info.getMagazineName());
        magazineIssueInfo.setMagazineType(1);
        magazineIssueInfo.setIssueName(info.getIssueName());
        magazineIssueInfo.setHeadCode(info.getHeadCode());
        magazineIssueInfo.setIsEpubFormat(info.isEpubFormat());
        magazineIssueInfo.setSample(true);

        // Any exception from the parse is swallowed, so the issue date is set only if parsing
        // succeeds.
        SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd");
        try {
            magazineIssueInfo.setIssueDate(s.parse(""));
        } catch (Exception e) {

        }

        return magazineIssueInfo;
    }

    /**
     * The cast and the tracker call share one catch. A host that is not an ObAppCompatActivity, or
     * any tracking error, is ignored rather than breaking the sample flow. The category passed is
     * always Book.
     */
    private void trackPurchase(String productName, String issueName, String headCode, String productId) {
        try {
            ((ObAppCompatActivity) activity).getTracker().logPurchase(productName, issueName, headCode, "Book", productId);
        } catch (Exception e) {

        }
    }

    /**
     * set data to action menu for check that use has click on wish button or not.
     */
    public void checkWishStatus(final String objectId, final ActionMenu actionWish) {
        // Without a menu there is nothing to update, so no request is sent.
        if (actionWish == null) {
            return;
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetIsUserWishInfo(contentType.getIntValue(), objectId);
        requestManager.execute(request, new RequestListener<ObIsUerWishRequestResult>() {
            @Override
            public void onRequestSuccess(ObIsUerWishRequestResult obIsUerWishRequestResult) {
                // Magazine and newspaper types read the magazine flag of the result; every other
                // type reads the book flag.
                if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
                    actionWish.setWishlisted(obIsUerWishRequestResult.getResultMagazine());
                } else {
                    actionWish.setWishlisted(obIsUerWishRequestResult.getResultBook());
                }
            }

            // Failures are ignored, leaving the menu's wish state as it was.
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Counterpart of downloadAudioTrack with the extra int 4. It calls addToWishList on the helper
     * with the chapter id before attaching the callback.
     */
    public void downloadAudioChapter(int chapterId, BookActionHelper.ActionCallback callback) {
        BookActionHelper helper = new BookActionHelper(activity, ContentType.AUDIO.getIntValue(), 4, requestManager);
        helper.addToWishList(chapterId);
        helper.setActionCallback(callback);
    }

    /**
     * Dispatches on the contentType parameter, which hides the field. Magazine and newspaper use
     * loadWishListDetails, while book and novel use loadWishLists. Audio and any other type send
     * nothing and never call the callback.
     */
    public void addToWishList(String code, final ContentType contentType, ApiRequestManager.Callback<UserWishListInfo> callback) {
        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            AppContext.getInstance().getApiRequest().loadWishListDetails(activity, callback, code);
        } else if (contentType == ContentType.BOOK || contentType == ContentType.NOVEL) {
            AppContext.getInstance().getApiRequest().loadWishLists(activity, callback, code);
        } else if (contentType == ContentType.AUDIO) {
            // Audio items are not handled here.
        }
    }

    /**
     * Same dispatch as addToWishList, but with the session and legacy loaders. Audio and other
     * types again leave the callback uncalled.
     */
    public void removeFromWishList(String code, ContentType contentType, final ApiRequestManager.Callback<UserWishListInfo> callback) {
        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            AppContext.getInstance().getApiRequest().loadWishListBySession(activity, callback, code);
        } else if (contentType == ContentType.BOOK || contentType == ContentType.NOVEL) {
            AppContext.getInstance().getApiRequest().loadWishListLegacy(activity, callback, code);
        } else if (contentType == ContentType.AUDIO) {
            // Audio items are not handled here.
        }
    }
}
