/*
 * Fetches details for a book, magazine issue or audio title through a RoboSpice SpiceManager, then
 * lets the integer actionType fixed at construction choose what happens with the first result: a
 * wishlist call, a purchase-options or sample dialog, opening the book, or a share to a social
 * app. The page loaders show the shared loadingDialog unless actionType is 3 or 4, and the success
 * listener that finally dispatches the reply dismisses it. loadMagazineIssue stores the issue list
 * in bookList and sets pendingIssue, and the next magazine reply reads and clears that flag to
 * choose between that list and the magazine's latest issue. Wishlist outcomes reach callers
 * through ActionCallback.
 */
package melnevex.libv3.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import common.util.collection.CollectionUtils;
import app.config.AppFeatureFlags.CachePolicy;
import common.concurrent.task.BackgroundTask;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.ApiRequestManager;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.LoadResult;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetailList;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.ookbeeme.service.audioapi.ShareInfoResponse;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.download.LibraryItemOpener;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.library.action.ContentActions;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.BookContentInfo;
import melnevex.libv3.service.account.UserFollowManager;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.test.LibrarySync;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;

/**
 * Helper for main book action
 */
public class BookActionHelper {
    /**
     * Every request in this class runs through this manager. Both constructors assign it: the
     * four-argument one takes the caller's manager, and the two-argument one takes the manager
     * from the app's network config.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private FragmentActivity activity;
    /**
     * Set through setMagazineResult or by handleMagazineBooks. When loadMagazineIssue's reply
     * finds this null and the issue list non-empty, it loads the magazine page. Otherwise it
     * dispatches on this stored result.
     */
    private MagazineRequestResult magazineResult = null;
    /**
     * Integer form of a ContentType. It is compared with ContentType int values, turned back into
     * a ContentType for the purchase flow, and passed to ShareHelper and to the wish-status
     * request.
     */
    private int contentType;
    /**
     * Chooses the branch in every dispatch method. The two-argument constructor leaves it at 0,
     * which opens the first book in handleBookDetailResult and makes handleAudioWidgetResult do
     * nothing.
     */
    private int actionType;
    private WidgetInfo widgetInfo;
    /**
     * One dialog shared by all the page loaders. ensureLoadingDialog creates it once, after
     * activity is set. Success listeners dismiss it, including the listeners of loadAudioWidget
     * and loadMagazineByCode, which never show it themselves.
     */
    private AutoDismissDialog loadingDialog;
    /**
     * Issue list from the latest loadMagazineIssue reply. dispatchMagazineResult reads element 0
     * for most action types, so that path depends on loadMagazineIssue having filled this list
     * first.
     */
    private List<BookInfo> bookList;
    /**
     * Set to true by loadMagazineIssue. The first magazine reply that reads it clears it:
     * loadMagazinePage, the fallback branch of loadMagazineIssue, or loadMagazineByCode. While it
     * is true, replies act on the issue itself rather than on the magazine's latest issue.
     */
    private boolean pendingIssue;
    /**
     * Records the last code passed to loadMagazinePage.
     */
    private String magazineCode;
    private String pageCode;
    /**
     * May be null; every call through it is guarded by a null check.
     */
    private ActionCallback actionCallback;
    /**
     * Shared result handler for purchaseIssue, rentIssue, purchaseBook and rentBook. It reacts to
     * actionType 3 and 4.
     */
    private ApiRequestManager.Callback<UserWishListInfo> wishListListener = new ApiRequestManager.Callback<UserWishListInfo>() {
        @Override
        public void onResult(LoadResult<UserWishListInfo> result) {
            // On success it tracks through UserFollowManager. It calls onRemoved only when
            // actionType is 4; this listener never calls onAdded.
            if (result.isSuccess()) {
                UserFollowManager.getInstance().trackUnfollowPage();
                if (actionCallback != null) {
                    if (actionType == 4) {
                        actionCallback.onRemoved();
                    }
                }
                // The title only prefixes the toast when the server message is exactly "Success".
                // For example, actionType 3 gives "Add Wishlist Success", while any other
                // actionType gives just "Success".
                String title = "";
                if (actionType == 3) {
                    title = "Add Wishlist ";
                } else if (actionType == 4) {
                    title = "Remove Wishlist ";
                }

                if(result.getData().getMessage().equals("Success" )){
                    Toast.makeText(activity, title + "Success" , Toast.LENGTH_SHORT).show();
                }else{
                    // Any other server message is shown unchanged, without the title.
                    Toast.makeText(activity, result.getData().getMessage() , Toast.LENGTH_SHORT).show();
                }

            } else {
                // A failed load shows this fixed text whatever the actionType.
                Toast.makeText(activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * activity is assigned before ensureLoadingDialog because the dialog is built from it. Calling
     * it earlier would build the dialog from a null activity.
     */
    public BookActionHelper(FragmentActivity activity, int contentType, int actionType,SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
        this.activity = activity;
        this.contentType = contentType;
        this.actionType = actionType;
        this.ensureLoadingDialog();
    }

    /**
     * actionType is not set here, so it keeps Java's default of 0.
     */
    public BookActionHelper(FragmentActivity activity, int contentType) {
        this.spiceManager = AppConfig.getInstance().getNetworkConfig().getSpiceManager();
        this.activity = activity;
        this.contentType = contentType;
        this.ensureLoadingDialog();
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public void setMagazineResult(MagazineRequestResult magazineResult) {
        this.magazineResult = magazineResult;
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * Parses the wish id from the text after the last "/". For example, "a/b/42" gives 42, a bare
     * "42" gives 42, and "a/42/" also gives 42, because String.split drops trailing empty strings.
     * A last segment that is not numeric makes Integer.parseInt throw NumberFormatException.
     */
    public void removeFromWishListFromUrl(String url) {
        String[] array = url.split("/");
        int position = array.length - 1;
        int wishId = Integer.parseInt(url.split("/")[position]);
        removeFromWishList(wishId);
    }

    /**
     * Reached from handleBookDetailResult with actionType 3. The reply goes to wishListListener.
     */
    public void purchaseIssue(String id) {
        AppContext.getInstance().getApiRequest().loadWishListLegacy(activity, wishListListener, id);
    }

    /**
     * Reached from both magazine dispatch methods with actionType 3. The reply goes to
     * wishListListener.
     */
    public void rentIssue(String id) {
        AppContext.getInstance().getApiRequest().loadWishListBySession(activity, wishListListener, id);
    }

    /**
     * Handles only actionType 7, 8, 9 and 10; any other value does nothing. Each branch builds a
     * ShareHelper from the item's issue code, head code and contentType.
     */
    public void dispatchBookAction(BookInfo bookInfo) {
        if (actionType == 7) {
            startDownloadAction(bookInfo);
        } else if (actionType == 8) {
            startShelfAction(bookInfo);
        } else if (actionType == 9) {
            startIssueAction(bookInfo);
        } else if (actionType == 10) {
            startBuyAction(bookInfo);
        }
    }

    /**
     * Fetches the audio title's detail. On success it dismisses the shared dialog and hands the
     * detail to handleAudioWidgetResult, which acts according to actionType.
     */
    public void loadAudioWidget(final String code) {
        ObServiceContext context = ObServiceContext.getInstance();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest widgetRequest = context.requestAudioWidgetDetail(code);

        // The cache key is the fixed prefix plus the code. For example, code "A1" caches under the
        // prefix followed by "A1", so each audio code gets its own cached reply.
        String cacheKey = "key_v3_melnevex_audio_page_detial" + code;
        spiceManager.execute(widgetRequest, cacheKey, CachePolicy.Expiry.DEFAULT, new RequestListener<AudioBookDetailList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(AudioBookDetailList result) {
                loadingDialog.dismissDialog();
                handleAudioWidgetResult(result);
            }
        });
    }

    /**
     * Uses the same last-segment parsing as removeFromWishListFromUrl, then adds the parsed id to
     * the wishlist.
     */
    public void addToWishListFromUrl(String url) {
        String[] array = url.split("/");
        int position = array.length - 1;
        int wishId = Integer.parseInt(url.split("/")[position]);
        addToWishList(wishId);
    }

    public void loadByUrl(String url, ActionMenu actionMenu) {
        // Both flags are read from the URL before it is shortened below, so the routing depends on
        // the full original text.
        boolean pageIssue = url.contains("issue?id=");
        boolean pageMagazine = url.contains("magazine?id=");

        if (url.contains("")) {
            url = url.substring(url.indexOf("") + 4, url.length());
        }

        // Issue URLs and unrecognised URLs both go straight to the wish-status lookup. Only
        // magazine URLs first fetch the magazine to find an issue code.
        if (pageIssue) {
            loadWishStatusByCode(url, actionMenu);
        } else if (pageMagazine) {
            loadMagazineByCode(url, actionMenu);
        } else {
            loadWishStatusByCode(url, actionMenu);
        }
    }

    /**
     * Uses the last path segment of the URL as the audio id for the share-info request.
     */
    public void shareAudioByUrl(String url) {
        String[] array = url.split("/");
        int position = array.length - 1;
        String EXTRA_EMAIL = url.split("/")[position];
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest libraryRequest = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi().getShareInfoRequest(EXTRA_EMAIL, StorageHelper.folderName);
        // Uses the same key format as the other audio share methods, so a request for the same id
        // shares one cache entry.
        String key = "key_v3_melnevex_audio_share_detial" + EXTRA_EMAIL;
        spiceManager.execute(libraryRequest, key, CachePolicy.Expiry.DEFAULT, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(ShareInfoResponse result) {

            }
        });
    }

    /**
     * Fetches share info for the audio id. On success it sends the returned link as plain text to
     * the Facebook app package. If no activity handles that intent, it opens the Facebook web
     * sharer with the link appended instead.
     */
    public void shareAudioToFacebook(AudioBookDetail data) {
        String EXTRA_EMAIL = "" + data.getAudioId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest libraryRequest = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi().getShareInfoRequest(EXTRA_EMAIL, StorageHelper.folderName);
        String key = "key_v3_melnevex_audio_share_detial" + EXTRA_EMAIL;
        spiceManager.execute(libraryRequest, key, CachePolicy.Expiry.DEFAULT, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(ShareInfoResponse shareInfoResponse) {
                String url = shareInfoResponse.getData().getLinkUrl();
                String appId = "com.facebook.katana";
                String urlPrefix = "http://www.facebook.com/sharer.php?u=";

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.setType("text/plain");
                // Pinning the package limits the intent to the Facebook app. When that app is
                // missing, startActivity throws ActivityNotFoundException, and the catch below
                // handles it.
                shareIntent.setPackage(appId);

                try {
                    activity.startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    // Facebook app missing, fall back to the web sharer
                    shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrefix + url));
                    activity.startActivity(shareIntent);
                }
            }
        });
    }

    /**
     * A null menu returns before the session is read. Otherwise it asks for the wishlist status of
     * the keyword path, using the current session's access token and user id, and writes the
     * boolean reply to the menu.
     */
    public void loadUserWishList(String keyword, final ActionMenu actionMenu) {

        if (actionMenu == null)
            return;

        String sessionId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
        int userId = UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getWishlistStatusByPath(sessionId, 2, userId, StorageHelper.folderName, keyword);

        spiceManager.execute(request, new RequestListener<BooleanResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(BooleanResponse booleanResponse) {
                actionMenu.setWishlisted(booleanResponse.getData().getValue());
            }
        });
    }

    /**
     * Delegates to loadWishStatus with the same arguments.
     */
    public void loadWishStatusByCode(String issueId, final ActionMenu actionMenu) {
        loadWishStatus(issueId, actionMenu);
    }

    /**
     * A null menu returns before any request is made.
     */
    public void loadWishStatus(String issueId, final ActionMenu actionMenu) {

        if (actionMenu == null)
            return;

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetIsUserWishInfo(contentType, issueId);

        spiceManager.execute(request, new RequestListener<ObIsUerWishRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(ObIsUerWishRequestResult obIsUerWishRequestResult) {
                // BOOK and NOVEL content read the book flag of the reply; every other contentType
                // reads the magazine flag.
                if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
                    actionMenu.setWishlisted(obIsUerWishRequestResult.getResultBook());
                } else {
                    actionMenu.setWishlisted(obIsUerWishRequestResult.getResultMagazine());
                }
            }
        });
    }

    /**
     * Resolves an issue code from the magazine info, then reuses loadWishStatus for that code. A
     * null menu returns before any request is made.
     */
    private void loadMagazineByCode(String code, final ActionMenu actionMenu) {

        if (actionMenu == null)
            return;

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineInfo(code);
        // Same key as loadMagazinePage uses for the same code, and both send the same
        // magazine-info request.
        String key = "key_v3_melnevex_page_detial" + code;

        spiceManager.execute(request, key, CachePolicy.Expiry.DEFAULT, new RequestListener<MagazineRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(MagazineRequestResult magazineRequestResult) {
                String issueCode = null;
                loadingDialog.dismissDialog();
                // The flag is cleared here, so only the first reply after loadMagazineIssue takes
                // this branch. In that branch the first result's own code is used instead of its
                // latest issue's code.
                if (pendingIssue) {
                    pendingIssue = false;

                    // Each link of the chain is checked before it is used, so a null or empty
                    // reply leaves issueCode null.
                    if (magazineRequestResult != null &&
                            magazineRequestResult.getResult() != null &&
                            magazineRequestResult.getResult().size() != 0 &&
                            magazineRequestResult.getResult().get(0).getCode() != null) {
                        issueCode = magazineRequestResult.getResult().get(0).getCode();
                    }
                } else {
                    if (magazineRequestResult != null &&
                            magazineRequestResult.getResult() != null &&
                            magazineRequestResult.getResult().size() != 0 &&
                            magazineRequestResult.getResult().get(0).getLatestIssueInfo() != null &&
                            magazineRequestResult.getResult().get(0).getLatestIssueInfo().getCode() != null) {
                        issueCode = magazineRequestResult.getResult().get(0).getLatestIssueInfo().getCode();
                    }
                }

                // With no code resolved, no wish-status request is made and the menu is left
                // unchanged.
                if (issueCode != null) {
                    loadWishStatus(issueCode, actionMenu);
                }
            }
        });
    }

    /**
     * Reached from handleBookDetailResult with actionType 13. It changes the passed BookInfo
     * itself (magazine type 1, action-point flag) before LoadingDialog.startView receives it.
     */
    private void showSampleBookDialog(BookInfo item) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        item.setMagazineType(1);
        item.setIsFromActionPoint(true);
        dialog.startView(activity, item, item.isMatureContent());
    }

    /**
     * Works only on the first element, so an empty list throws. It converts that book into a
     * sample MagazineIssueInfo, logs the view, and saves the sample through LibrarySync. If the
     * save succeeds it shows a confirm dialog; otherwise it shows a toast.
     */
    public void showSampleDialog(List<BookInfo> result) {
        Context context = AppConfig.getInstance().getContext();
        Resources resources = context.getResources();
        final BookInfo bookInfo = result.get(0);
        final MagazineIssueInfo sampleIssue = toMagazineIssueInfo(bookInfo);
        trackBookView(bookInfo);

        // Marker books get a different subtitle label, and on confirm they also take a different
        // path below.
        String subTitle = bookInfo.isMarker() ? resources.getString(ResourceIds.StringIds.sampleMarkerLabel) : resources.getString(ResourceIds.StringIds.sampleDefaultLabel);
        // The save result alone decides between the confirm dialog and the not-available toast.
        boolean isSaved = LibrarySync.saveSampleIssue(AppConfig.getInstance().getContext(), sampleIssue);

        if (isSaved) {
            DialogHelper.showTwoButtonDialog(this.activity, true, resources.getString(ResourceIds.StringIds.sampleTitle),
                    bookInfo.getMagazineName() + "" + resources.getString(ResourceIds.StringIds.sampleMessageSuffix),
                    subTitle,
                    resources.getString(ResourceIds.StringIds.sampleConfirmLabel),
                    true, true, new DialogHelper.OnConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                            // For marker books, confirming refreshes through the SettingManager
                            // listener instead of opening the sample.
                            if (bookInfo.isMarker()) {
                                SettingManager.getInstance().getListener().refreshAll();
                            } else {
                                LoadingDialog dialog = new LoadingDialog(activity);
                                dialog.setCanceledOnTouchOutside(false);

                                // Overrides the type 1 set in toMagazineIssueInfo: BOOK content
                                // keeps 1, and any other contentType gets 0.
                                if (contentType == ContentType.BOOK.getIntValue()) {
                                    sampleIssue.setMagazineType(1);
                                } else {
                                    sampleIssue.setMagazineType(0);
                                }

                                // The confirm click can arrive after the original activity has
                                // finished. In that case the field is switched to AppConfig's
                                // current activity, and later calls on this helper use it too.
                                if (activity == null || activity.isFinishing())
                                    activity = AppConfig.getInstance().getCurrentActivity();

                                dialog.startView(activity, sampleIssue, bookInfo.isMatureContent());
                            }
                        }
                    }, null);
        } else {
            DialogUtils.showToast(this.activity, "Get sample not available for this book", Toast.LENGTH_LONG);
        }
    }

    /**
     * Builds a sample issue record from the book's cover, author, code, names, head code and EPUB
     * flag. It is marked as a sample with magazine type 1.
     */
    private MagazineIssueInfo toMagazineIssueInfo(BookInfo bookInfo) {
        MagazineIssueInfo magazineInfo = new MagazineIssueInfo();
        magazineInfo.setCoverUrl(bookInfo.getCoverUrl());
        magazineInfo.setAuthor(bookInfo.getAuthor());
        magazineInfo.setMagazineIssueCode(bookInfo.getCode());
        magazineInfo.setMagazineName(bookInfo.getMagazineName());
        magazineInfo.setMagazineType(1);
        magazineInfo.setIssueName(bookInfo.getIssueName());
        magazineInfo.setHeadCode(bookInfo.getHeadCode());
        magazineInfo.setIsEpubFormat(bookInfo.isEpubFormat());
        magazineInfo.setSample(true);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        try {
            magazineInfo.setIssueDate(formatter.parse(""));
        } catch (Exception e) {
        }

        return magazineInfo;
    }

    /**
     * Lazy creation keeps one shared dialog per helper. Both constructors call this after activity
     * is assigned.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(activity);
        }
    }

    /**
     * Uses its own dialog rather than the shared loadingDialog, and dismisses it on both failure
     * and success. The callback runs only on success and receives the reply as is.
     */
    private void loadAudioShareInfo(AudioBookDetail audioBookDetail, final AudioCallback callback) {
        final AutoDismissDialog dialog = new AutoDismissDialog(this.activity);
        dialog.show(false, "Loading Please wait...");
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi()
                .getShareInfoRequest("" + audioBookDetail.getAudioId(), StorageHelper.folderName);
        spiceManager.execute(request, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dialog.dismissDialog();
            }

            @Override
            public void onRequestSuccess(ShareInfoResponse shareInfoResponse) {
                dialog.dismissDialog();
                callback.onAudioLoaded(shareInfoResponse);
            }
        });
    }

    /**
     * Sends an add request built from the current session's access token and user id. When the
     * reply value is true, it tracks through UserFollowManager and calls onAdded, but only if
     * actionType is 3.
     */
    public void addToWishList(int wishId) {

        String sessionId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
        int userId = UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().createWishlistAddRequest(sessionId, 2, userId, StorageHelper.folderName, wishId);

        spiceManager.execute(request, new RequestListener<BooleanResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(BooleanResponse booleanResponse) {
                String message = "";
                if (booleanResponse.getData().getValue()) {
                    UserFollowManager.getInstance().trackUnfollowPage();
                    if (actionCallback != null) {
                        if (actionType == 3) {
                            actionCallback.onAdded();
                        }
                    }
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reached from handleBookDetailResult with actionType 4. The reply goes to wishListListener.
     */
    public void purchaseBook(String bookId) {
        AppContext.getInstance().getApiRequest().loadWishLists(activity, wishListListener, bookId);
    }

    /**
     * Reached from both magazine dispatch methods with actionType 4. The reply goes to
     * wishListListener.
     */
    public void rentBook(String bookCode) {
        AppContext.getInstance().getApiRequest().loadWishListDetails(activity, wishListListener, bookCode);
    }

    /**
     * Sends a delete request built from the current session's access token and user id. When the
     * reply reports success, it tracks through UserFollowManager and calls onRemoved, but only if
     * actionType is 4.
     */
    public void removeFromWishList(int wishId) {
        String sessionId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
        int userId = UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().createWishlistDeleteRequest(sessionId, 2, userId, StorageHelper.folderName, wishId);

        spiceManager.execute(request, new RequestListener<SuccessResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(SuccessResponse successResponse) {
                String message = "";
                if (successResponse.getData().isSuccess()) {
                    UserFollowManager.getInstance().trackUnfollowPage();
                    if (actionCallback != null) {
                        if (actionType == 4) {
                            actionCallback.onRemoved();
                        }
                    }
                }

                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Reached with actionType 10. It shares through ShareHelper.shareBySms.
     */
    private void startBuyAction(BookInfo item) {
        ShareHelper shareHelper = new ShareHelper(this.activity, item.getIssueCode(), item.getHeadCode(), contentType);
        shareHelper.shareBySms();
    }

    /**
     * Reached with actionType 7. It shares through ShareHelper.shareByFacebook.
     */
    private void startDownloadAction(BookInfo item) {
        ShareHelper shareHelper = new ShareHelper(this.activity, item.getIssueCode(), item.getHeadCode(), contentType);
        shareHelper.shareByFacebook();
    }

    /**
     * Reached with actionType 9. It shares through ShareHelper.shareByEmail.
     */
    private void startIssueAction(BookInfo item) {
        ShareHelper shareHelper = new ShareHelper(this.activity, item.getIssueCode(), item.getHeadCode(), contentType);
        shareHelper.shareByEmail();
    }

    /**
     * Reached with actionType 8. It shares through ShareHelper.shareByTwitter.
     */
    private void startShelfAction(BookInfo item) {
        ShareHelper shareHelper = new ShareHelper(this.activity, item.getIssueCode(), item.getHeadCode(), contentType);
        shareHelper.shareByTwitter();
    }

    /**
     * Reached with actionType 15 from the book and magazine dispatchers. It shares through
     * ShareHelper.shareByLine.
     */
    private void startPreviewAction(BookInfo item) {
        ShareHelper shareHelper = new ShareHelper(this.activity, item.getIssueCode(), item.getHeadCode(), contentType);
        shareHelper.shareByLine();
    }

    /**
     * Reached with actionType 15 for audio. It sends the share title and link as plain text to the
     * LINE app package. If no activity handles that intent, it opens the app's store page instead.
     */
    private void shareAudioToLine(final AudioBookDetail audioBookDetail) {
        String EXTRA_EMAIL = "" + audioBookDetail.getAudioId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest libraryRequest = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi().getShareInfoRequest(EXTRA_EMAIL, StorageHelper.folderName);
        String key = "key_v3_melnevex_audio_share_detial" + EXTRA_EMAIL;
        spiceManager.execute(libraryRequest, key, CachePolicy.Expiry.DEFAULT, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(ShareInfoResponse shareInfoResponse) {
                String appName = "jp.naver.line.android";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TITLE, shareInfoResponse.getData().getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfoResponse.getData().getLinkUrl());
                shareIntent.setPackage(appName);

                try {
                    activity.startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    openMarketPage(activity, appName);
                }
            }
        });
    }

    /**
     * First tries the market: scheme, which a store app on the device can handle. If none can, it
     * opens the Google Play web page for the same package. Only the first attempt is inside the
     * try.
     */
    public static void openMarketPage(Context context, String appName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * Reached with actionType 8 for audio. It sends the link as both title and text to the Twitter
     * app package. If no activity handles that intent, it falls back to a web tweet-intent address
     * built from the URL-encoded link.
     */
    private void shareAudioToTwitter(final AudioBookDetail audioBookDetail) {
        String EXTRA_EMAIL = "" + audioBookDetail.getAudioId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest libraryRequest = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi().getShareInfoRequest(EXTRA_EMAIL, StorageHelper.folderName);
        String key = "key_v3_melnevex_audio_share_detial" + EXTRA_EMAIL;
        spiceManager.execute(libraryRequest, key, CachePolicy.Expiry.DEFAULT, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(ShareInfoResponse shareInfoResponse) {
                String appName = "com.twitter.android";
                // String concatenation turns a null link into the text "null" rather than
                // throwing.
                String url = "" + shareInfoResponse.getData().getLinkUrl();

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TITLE, url);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.setType("text/plain");
                shareIntent.setPackage(appName);

                try {
                    activity.startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Intent webIntent = null;
                    try {
                        webIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://twitter.com/intent/tweet?text="
                                        + URLEncoder.encode(url, "UTF-8") + ""
                                        + URLEncoder.encode(String.valueOf(url), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(webIntent);
                }
            }
        });
    }

    /**
     * Reached with actionType 10 for audio. No package is set, so any app that accepts plain-text
     * ACTION_SEND can receive the share title and link.
     */
    private void shareAudioToEmail(AudioBookDetail audioBookDetail) {
        String EXTRA_EMAIL = "" + audioBookDetail.getAudioId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest libraryRequest = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi().getShareInfoRequest(EXTRA_EMAIL, StorageHelper.folderName);
        String key = "key_v3_melnevex_audio_share_detial" + EXTRA_EMAIL;
        spiceManager.execute(libraryRequest, key, CachePolicy.Expiry.DEFAULT, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(ShareInfoResponse shareInfoResponse) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TITLE, shareInfoResponse.getData().getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfoResponse.getData().getLinkUrl());
                activity.startActivity(shareIntent);
            }
        });
    }

    /**
     * Reached with actionType 9 for audio. It builds the same package-free plain-text intent as
     * shareAudioToEmail.
     */
    private void shareAudioGeneric(AudioBookDetail audioBookDetail) {
        String EXTRA_EMAIL = "" + audioBookDetail.getAudioId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest libraryRequest = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi().getShareInfoRequest(EXTRA_EMAIL, StorageHelper.folderName);
        String key = "key_v3_melnevex_audio_share_detial" + EXTRA_EMAIL;
        spiceManager.execute(libraryRequest, key, CachePolicy.Expiry.DEFAULT, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(ShareInfoResponse shareInfoResponse) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TITLE, shareInfoResponse.getData().getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfoResponse.getData().getLinkUrl());
                activity.startActivity(shareIntent);
            }
        });
    }

    /**
     * Entry point for the magazine-issue flow. It marks pendingIssue, fetches the issue info and
     * keeps the issue list in bookList. It then either chains to loadMagazinePage for the first
     * issue's head code or dispatches on a magazineResult stored earlier.
     */
    public void loadMagazineIssue(String code) {
        // Set before the request is sent, so the reply chain knows it started from an issue and
        // uses bookList.
        pendingIssue = true;
        // actionType 3 and 4 run without a visible loading dialog; every other value shows it.
        if (actionType != 3 && actionType != 4) {
            loadingDialog.show(false, activity.getString(ResourceIds.StringIds.loadingMessage));
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineIssueInfo(code);
        String key = "key_v3_melnevex_page_detial" + code;
        spiceManager.execute(request, key, CachePolicy.Expiry.DEFAULT, new RequestListener<MagazineIssueRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(MagazineIssueRequestResult magazineRequestResult) {

                // Overwritten on every reply; dispatchMagazineResult later reads element 0 of this
                // list.
                bookList = magazineRequestResult.getResult();
                // With no stored magazine and at least one issue, the shared dialog stays up here.
                // loadMagazinePage shows it again and dismisses it when its own reply arrives.
                if (magazineResult == null && magazineRequestResult.getResult() != null && magazineRequestResult.getResult().size() > 0) {
                    loadMagazinePage(magazineRequestResult.getResult().get(0).getHeadCode());
                } else {
                    loadingDialog.dismissDialog();
                    // An issue the store does not list, with no magazine set, leaves nothing to act on.
                    if (magazineResult == null) return;
                    // pendingIssue was set at the start of this call, so this goes to
                    // dispatchMagazineResult unless another magazine reply cleared the flag in the
                    // meantime.
                    if (pendingIssue) {
                        pendingIssue = false;
                        dispatchMagazineResult(magazineResult);
                    } else {
                        dispatchMagazineIssueResult(magazineResult);
                    }
                }
            }
        });
    }

    /**
     * Fetches book info for the code and, on a non-empty reply, hands it to
     * handleBookDetailResult, where actionType picks the action.
     */
    public void loadBookPage(final String code) {
        if (actionType != 3 && actionType != 4) {
            loadingDialog.show(false, activity.getString(ResourceIds.StringIds.loadingMessage));
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBookInfos(code);
        String key = "key_v3_melnevex_page_detial" + code;
        spiceManager.execute(request, key, CachePolicy.Expiry.DEFAULT, new RequestListener<BookRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(BookRequestResult bookRequestResult) {
                loadingDialog.dismissDialog();
                // A null reply or an empty result list ends here after the dialog is dismissed.
                // This stops handleBookDetailResult from indexing element 0 of an empty list.
                if (bookRequestResult != null && !CollectionUtils.isEmpty(bookRequestResult.getResult())) {
                    handleBookDetailResult(bookRequestResult);
                }
            }
        });
    }

    /**
     * Sends the same request with the same cache key as loadBookPage, then passes the reply to
     * handleBookDetailResult.
     */
    public void reloadBookPage(String code) {
        if (actionType != 3 && actionType != 4) {
            loadingDialog.show(false, activity.getString(ResourceIds.StringIds.loadingMessage));
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBookInfos(code);
        String key = "key_v3_melnevex_page_detial" + code;
        spiceManager.execute(request, key, CachePolicy.Expiry.DEFAULT, new RequestListener<BookRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(BookRequestResult bookRequestResult) {
                loadingDialog.dismissDialog();
                handleBookDetailResult(bookRequestResult);
            }
        });
    }

    /**
     * Fetches magazine info and dispatches on it. While pendingIssue is set it uses the stored
     * issue list; otherwise it uses the magazine's latest issue.
     */
    public void loadMagazinePage(String code) {
        this.magazineCode = code;
        if (actionType != 3 && actionType != 4) {
            loadingDialog.show(false, activity.getString(ResourceIds.StringIds.loadingMessage));
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineInfo(code);
        String key = "key_v3_melnevex_page_detial" + code;

        spiceManager.execute(request, key, CachePolicy.Expiry.DEFAULT, new RequestListener<MagazineRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(MagazineRequestResult magazineRequestResult) {
                loadingDialog.dismissDialog();
                // An empty result stops here after the dialog is dismissed, because both dispatch
                // methods read element 0.
                if (CollectionUtils.isEmpty(magazineRequestResult.getResult())) return;
                if (pendingIssue) {
                    pendingIssue = false;
                    dispatchMagazineResult(magazineRequestResult);

                } else {
                    dispatchMagazineIssueResult(magazineRequestResult);
                }
            }
        });
    }

    /**
     * actionType 6 requests the detail of the first magazine's latest issue, actionType 2 does
     * nothing, and the other handled values act on bookList's first issue. For actionType 5, the
     * whole bookList goes to handleMagazineBooks.
     */
    private void dispatchMagazineResult(MagazineRequestResult magazineRequestResult) {
        if (actionType == 6)
            requestIssueDetail(magazineRequestResult.getResult().get(0).getLatestIssueInfo(), magazineRequestResult.getResult().get(0).getLatestIssueInfo().getContentType());

        else if (actionType != 2) {
            if (actionType == 3) {
                rentIssue(bookList.get(0).getCode());
            } else if (actionType == 4) {
                rentBook(bookList.get(0).getCode());
            } else if (actionType == 5) {
                handleMagazineBooks(magazineRequestResult, bookList);
            } else if (actionType == 7) {
                startDownloadAction(bookList.get(0));
            } else if (actionType == 8) {
                startShelfAction(bookList.get(0));
            } else if (actionType == 9) {
                startIssueAction(bookList.get(0));
            } else if (actionType == 10) {
                startBuyAction(bookList.get(0));
            } else if (actionType == 15) {
                startPreviewAction(bookList.get(0));
            }
        }
    }

    /**
     * Same action table as dispatchMagazineResult, but every branch acts on the first magazine's
     * latest issue. For actionType 5, that issue is wrapped in a one-element list.
     */
    private void dispatchMagazineIssueResult(MagazineRequestResult magazineRequestResult) {
        if (actionType == 6)
            requestIssueDetail(magazineRequestResult.getResult().get(0).getLatestIssueInfo(), magazineRequestResult.getResult().get(0).getLatestIssueInfo().getContentType());

        else if (actionType != 2) {
            if (actionType == 3) {
                rentIssue(magazineRequestResult.getResult().get(0).getLatestIssueInfo().getCode());
            } else if (actionType == 4) {
                rentBook(magazineRequestResult.getResult().get(0).getLatestIssueInfo().getCode());
            } else if (actionType == 5) {
                // handleMagazineBooks takes a list and uses its element 0, so the single latest
                // issue is wrapped to fit.
                List<BookInfo> bookInfos = new ArrayList<>();
                bookInfos.add(magazineRequestResult.getResult().get(0).getLatestIssueInfo());
                handleMagazineBooks(magazineRequestResult, bookInfos);

            } else if (actionType == 7) {
                startDownloadAction(magazineRequestResult.getResult().get(0).getLatestIssueInfo());
            } else if (actionType == 8) {
                startShelfAction(magazineRequestResult.getResult().get(0).getLatestIssueInfo());
            } else if (actionType == 9) {
                startIssueAction(magazineRequestResult.getResult().get(0).getLatestIssueInfo());
            } else if (actionType == 10) {
                startBuyAction(magazineRequestResult.getResult().get(0).getLatestIssueInfo());
            } else if (actionType == 15) {
                startPreviewAction(magazineRequestResult.getResult().get(0).getLatestIssueInfo());
            }
        }
    }

    /**
     * Reached with actionType 5. It opens the purchase options for the first book in the reply.
     */
    private void handleBookResult(BookRequestResult result) {
        showBookDialog(result.getResult().get(0));
    }

    /**
     * Wraps the book with the ContentType parsed from contentType, then opens PurchaseFlow2's
     * options on the activity's support fragment manager. When a purchase completes,
     * pageListener.onDetach runs.
     */
    private void showBookDialog(BookInfo book) {
        BookContentInfo info = new BookContentInfo(book, ContentType.parseType(contentType));
        PurchaseFlow2 purchaseFlow = new PurchaseFlow2(info, activity, spiceManager) {
            @Override
            public void onPurchaseComplete() {
                pageListener.onDetach();
            }
        };
        purchaseFlow.showOptions(activity.getSupportFragmentManager());
    }

    /**
     * Stores the magazine reply in magazineResult. A later loadMagazineIssue reply then dispatches
     * on it directly instead of loading the magazine page again.
     */
    private void handleMagazineBooks(MagazineRequestResult result, List<BookInfo> data) {
        magazineResult = result;
        showBookDialog(data.get(0));
    }

    /**
     * Passes the whole result list to showSampleDialog, which uses its first element.
     */
    private void handleBookSearch(BookRequestResult result) {
        showSampleDialog(result.getResult());
    }

    /**
     * Takes its activity from ObServiceContext's context rather than this helper's field; that
     * context must be a FragmentActivity for the cast to succeed. The book is always opened as
     * ContentType.BOOK, whatever contentType holds.
     */
    private void openBookPage(BookInfo info) {
        ObServiceContext context = ObServiceContext.getInstance();
        FragmentActivity activity = (FragmentActivity) context.getContext();
        LibraryItemOpener opener = new LibraryItemOpener();
        opener.openBook(activity, info.getIssueCode(), info, ContentType.BOOK.getIntValue());
    }

    /**
     * actionType 0 opens the first book and 2 does nothing. Every other handled value acts on
     * element 0 of the result list, so the list must be non-empty.
     */
    private void handleBookDetailResult(BookRequestResult result) {

        if (actionType == 0) {
            openFirstBook(result);
        } else if (actionType != 2) {
            if (actionType == 3) {
                purchaseIssue(result.getResult().get(0).getCode());
            } else if (actionType == 4) {
                purchaseBook(result.getResult().get(0).getCode());
            } else if (actionType == 5) {
                handleBookResult(result);
            } else if (actionType == 7) {
                startDownloadAction(result.getResult().get(0));
            } else if (actionType == 8) {
                startShelfAction(result.getResult().get(0));
            } else if (actionType == 9) {
                startIssueAction(result.getResult().get(0));
            } else if (actionType == 10) {
                startBuyAction(result.getResult().get(0));
            } else if (actionType == 15) {
                startPreviewAction(result.getResult().get(0));
            } else if (actionType == 13) {
                showSampleBookDialog(result.getResult().get(0));
            }
        }
    }

    /**
     * Opens the first book only when the list is non-null and non-empty; otherwise it does
     * nothing.
     */
    private void openFirstBook(BookRequestResult result) {
        if (result.getResult() != null && result.getResult().size() > 0) {
            BookInfo bookInfo = result.getResult().get(0);
            openBookPage(bookInfo);
        }
    }

    /**
     * actionType 0, 2 and 5 do nothing. 3 and 4 add or remove the audio id on the wishlist, while
     * 7, 8, 9, 10 and 15 share through Facebook, Twitter, the generic intent, the email intent and
     * LINE respectively.
     */
    private void handleAudioWidgetResult(AudioBookDetailList result) {
        if (actionType != 0 && actionType != 2) {
            if (actionType == 3) {
                // The numeric id becomes a string with no slash, so the URL parser reads it as the
                // only segment. For example, 42 becomes "42", which is parsed back to 42.
                addToWishListFromUrl("" + result.getData().getAudioId());
            } else if (actionType == 4) {
                removeFromWishListFromUrl("" + result.getData().getAudioId());
            } else if (actionType != 5) {
                if (actionType == 7) {
                    shareAudioToFacebook(result.getData());
                } else if (actionType == 8) {
                    shareAudioToTwitter(result.getData());
                } else if (actionType == 9) {
                    shareAudioGeneric(result.getData());
                } else if (actionType == 10) {
                    shareAudioToEmail(result.getData());
                } else if (actionType == 15) {
                    shareAudioToLine(result.getData());
                }
            }
        }
    }

    /**
     * Logs the sample view through the activity's tracker. A failed cast to ObAppCompatActivity or
     * a tracker error is caught, so it cannot stop showSampleDialog.
     */
    private void trackBookView(BookInfo item) {
        try {
            ((ObAppCompatActivity) this.activity).getTracker().logMagazineAction(
                    item.getMagazineName(),
                    item.getIssueName(),
                    item.getHeadCode(),
                    "Book",
                    item.getIssueCode());
        } catch (Exception e) {
        }
    }

    /**
     * Returns without showing anything when the book code is null or empty, as TextUtils.isEmpty
     * covers both. Otherwise it shows a dialog, asks ContentActions for the issue info, and shows
     * the first returned issue in ContentActions' book dialog.
     */
    public void requestIssueDetail(BookInfo bookInfo, final ContentType contentType) {
        String code = bookInfo.getCode();
        if (TextUtils.isEmpty(code))
            return;

        final AutoDismissDialog dialog = new AutoDismissDialog(activity);
        dialog.show(true, activity.getString(ResourceIds.StringIds.loadingMessage));

        ContentActions.create(spiceManager, activity, contentType).requestMagazineIssueInfo(bookInfo.getIssueCode(),
                new BackgroundTask.ResultCallback<MagazineIssueRequestResult>() {
                    @Override
                    public void onResult(MagazineIssueRequestResult result) {
                        dialog.dismissDialog();

                        // The dialog is dismissed before this check, so a null or empty result
                        // just ends the flow.
                        if (result == null || CollectionUtils.isEmpty(result.getResult()))
                            return;

                        BookInfo latestIssue = result.getResult().get(0);
                        ContentActions.create(spiceManager, activity, contentType).showBookDialog(latestIssue);
                    }
                });
    }

    /**
     * Listener handed to nothing but the purchase flow in showBookDialog, which calls onDetach on
     * completion. Only onSwipeStart has a body.
     */
    private ShopEventListener pageListener = new ShopEventListener() {

        @Override
        public void onSwipeStart() {
            // Shows the DiscountCartDialog instance on the activity's support fragment manager
            // with an empty tag.
            DiscountCartDialog dialog = DiscountCartDialog.getInstance();
            dialog.show(activity.getSupportFragmentManager(), "");
        }

        @Override
        public void onSwipeEnd() {

        }

        @Override
        public void onShowMenu() {

        }

        @Override
        public void onHideMenu() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onErrorShown() {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onRefreshStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onWidgetClick(WidgetInfo widgetInfo, int magazineRequestType) {

        }

        @Override
        public void onCoverClick(View view, String contentType, String contentCode, int position) {

        }

        @Override
        public void onImageClick(View view, String contentType, String contentCode, int position) {

        }

        @Override
        public void onTitleClick(View view, String contentType, String contentCode, int position) {

        }

        @Override
        public void onPriceClick(View view, String contentType, String contentCode, int position) {

        }

        @Override
        public void onActionClick(View view, String contentType, String contentCode, int position) {

        }

        @Override
        public void onLikeClick(View view, String contentType, String contentCode, int position) {

        }

        @Override
        public void onCommentClick(View view, String contentType, String contentCode, int position) {

        }

        @Override
        public void onShareClick(String sharedLink, String sharedId, int sharedType) {

        }

        @Override
        public void onBannerClick(View view, String contentType, String contentId, int position) {

        }

        @Override
        public void onFollowToggle(String pageId, boolean showFollow) {

        }

        @Override
        public void onTagClick(String tag) {

        }

        @Override
        public void onAttach() {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onTabSelected(int position) {

        }

        @Override
        public void onPageChanged() {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onScrolled(int dx, int dy) {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onSearchOpen() {

        }

        @Override
        public void onCloseSearch() {

        }

        @Override
        public void onMoreClick() {

        }

        @Override
        public void onBookClick(BookInfo bookInfo, int position) {

        }

    };

    /**
     * Receives the share-info reply from loadAudioShareInfo, after that method has dismissed its
     * own dialog.
     */
    public interface AudioCallback {
        void onAudioLoaded(ShareInfoResponse response);
    }

    /**
     * onAdded comes from addToWishList with actionType 3. onRemoved comes from wishListListener or
     * removeFromWishList with actionType 4.
     */
    public interface ActionCallback {
        void onAdded();

        void onRemoved();
    }
}
