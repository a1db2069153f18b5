/*
 * Dispatches user actions on feature items (open, sample, share, wishlist, purchase, read from
 * library) to deep-link launchers, share helpers, the purchase flow, the local library database
 * and a per-content-type ContentActions API. ContentActionsBuilder does all of this work: it holds
 * a request service and a FragmentActivity, and most network-backed actions build a fresh
 * ContentActions for the item's content type through newContentApi. Magazines with no issue code,
 * and every newspaper, first resolve the latest issue code asynchronously, and the wishlist call
 * only runs once that code arrives. Wishlist responses go through one shared listener that reads
 * the addingToWishlist flag, so the flag is set before each request is sent.
 */
package melnevex.libv3.library.action;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.audio.download.OfflineAudioHelper;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.ApiRequestManager;
import melnevex.lib.download.LoadResult;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.download.LibraryItemOpener;
import melnevex.libv3.servicemanager.ApiUrls;
import melnevex.libv3.older.PurchasePaymentManager;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.FeatureContentInfo;
import melnevex.libv3.purchase.options.content.SkillLaneContentInfo;
import melnevex.libv3.service.account.UserFollowManager;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.test.BuffetManager;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.DeepLinkLauncher;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.utilities.ShareHelper;

public class ContentActions2 {
    /**
     * Two distinct int codes for an add action and a remove action.
     */
    public static final int ADD_ACTION = 1;
    public static final int REMOVE_ACTION = 2;
    private FeatureItem contentItem;
    private Activity activity;
    private SpiceManager spiceManager;

    //region Builder
    public static class ContentActionsBuilder implements FeatureActionListener {
        /**
         * The request service used for every network call in the builder; it is also passed to
         * ContentActions.create, PurchasePaymentManager, PurchaseFlow2 and DeepLinkHandler.
         */
        private JsonErrorSpiceRequest service;
        private FragmentActivity activity;



        /**
         * Private, so callers obtain a builder only through the static builder() factory.
         */
        private ContentActionsBuilder(JsonErrorSpiceRequest service, FragmentActivity activity) {
            this.service = service;
            this.activity = activity;
        }

        /**
         * Looks up the magazine by head code and hands the first result's latest issue code to the
         * callback. The callback always receives a String: the empty string when the result is
         * null, its list is empty, or the first entry has no latest issue info, so callers test
         * with TextUtils.isEmpty before using it.
         */
        private void fetchLatestIssueCode(FeatureItem item, boolean isShowLoading, final common.concurrent.task.BackgroundTask.ResultCallback<String> callback) {
            final AutoDismissDialog dialog = new AutoDismissDialog(activity);
            if (isShowLoading) {
                dialog.show(true, activity.getString(ResourceIds.StringIds.loading));
            }
            ContentActions actions = newContentApi(item);
            actions.requestMagazineInfo(item.getHeadCode(), new common.concurrent.task.BackgroundTask.ResultCallback<MagazineRequestResult>() {

                @Override
                public void onResult(MagazineRequestResult result) {
                    // The dialog was only shown when isShowLoading is true, so it is only
                    // dismissed in that case.
                    if (dialog.isDialogShowing() && isShowLoading) {
                        dialog.dismissDialog();
                    }

                    // Only the first magazine in the result list is consulted; any further entries
                    // are ignored.
                    if (result != null && !org.springframework.util.CollectionUtils.isEmpty(result.getResult())) {
                        if(result.getResult().get(0).getLatestIssueInfo() != null) {
                            String issueCode = result.getResult().get(0).getLatestIssueInfo().getIssueCode();
                            callback.onResult(issueCode);
                        }
                        else {
                            callback.onResult("");
                        }
                    }
                    else {
                        callback.onResult("");
                    }
                }
            });
        }

        private String buildIssueUrl(ContentType type, String id) {
            String link = "";
            if (type == ContentType.BOOK) {
                link = AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.shop_book_path);
            } else if (type == ContentType.MAGAZINE) {
                link = AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.shop_magazine_path);
            } else if (type == ContentType.NEWSPAPER) {
                link = AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.shop_magazine_path);
            } else if (type == ContentType.DISNEYBOOK) {
                link = AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.shop_disney_path);
            }

            // An empty resource string also falls through to "", so callers treat an empty URL as
            // "cannot build a shop link".
            if (type != ContentType.NONE && !link.isEmpty()) {
                return StorageHelper.appId + "://shop/" + link + "/issue?id=" + id;
            }
            return "";
        }

        // Skill lane and article items, and links to the shop service, are opened by the launcher
        private boolean canOpenDirectly(ContentType type, String id) {
            // An empty id never opens directly, even for SKILLLANE or ARTICLE items; the host
            // checks are plain substring matches anywhere in the id.
            return !TextUtils.isEmpty(id) &&
                            (type == ContentType.SKILLLANE
                                    || id.contains("store-api-staging.example")
                                    || id.contains("catalog-api.example")
                                    || type == ContentType.ARTICLE);
        }

        private boolean isNavigateLink(String link) {
            if (TextUtils.isEmpty(link)) {
                return false;
            }

            final Uri parsed = Uri.parse(link);
            if (parsed == null) {
                return false;
            }

            // The host is read here, not the scheme, so the "navigate" check applies to the part
            // after "://".
            String navigateScheme = parsed.getHost();
            if (navigateScheme == null || TextUtils.isEmpty(navigateScheme)) {
                return false;
            }
            return TextUtils.equals(navigateScheme, "navigate");
        }

        /**
         * Turns a content type's int value into an item type name: 1 gives Book, 2 Newspaper, 3
         * Audio, 5 Disney and 8 Skilllane. Any other value, including 0, falls to the default of
         * Magazine.
         */
        private String getItemTypeName(int magazineType) {
            switch (magazineType) {
                case 1:
                    return "Book";
                case 2:
                    return "Newspaper";
                case 3:
                    return "Audio";
                case 5:
                    return "Disney";
                case 8:
                    return "Skilllane";
                default:
                    return "Magazine";
            }
        }

        // Builds a sample library entry for the feature item
        private UserLibraryInfo buildUserLibraryInfo(FeatureItem item) {
            UserLibraryInfo info = new UserLibraryInfo();
            // The buffet and à la carte flags are both derived from the issue code through
            // BuffetManager, so the entry's access type follows that code and not the feature
            // item's own fields.
            info.setIsBuffet(BuffetManager.isBuffetIssue(item.getIssueCode()));
            info.setIsALaCarte(BuffetManager.isALaCarteIssue(item.getIssueCode()));
            info.setMagazineName(item.getTitle());
            info.setIssueCode(item.getIssueCode());
            info.setMagazineCode(item.getHeadCode());
            info.setCoverUrl(item.getImageUrl());
            info.setAuthor(item.getTitle());
            info.setMagazineName(item.getTitle());
            info.setPermissionLevel(3);
            info.setItemType(getItemTypeName(item.getContentType().getIntValue()));
            info.setSupportPdf(true);
            info.setSupportEpub(false);
            info.setSupportIxvavel(false);
            // The entry is marked as a sample with PDF support only, which is what openSampleEntry
            // hands to LibraryItemOpener.
            info.setSample(true);
            // The issue type is derived from the type predicates of the info just filled in, and
            // the first matching predicate wins. Book gives 1, magazine 0, newspaper 2, audio 3,
            // Disney 5 and Skilllane 8, and anything unmatched gives 1. The initial 3 is always
            // overwritten.
            int type = 3;
            if (info.isBookType()) {
                type = 1;
            } else if (info.isMagazineType()) {
                type = 0;
            } else if (info.isNewsPaperType()) {
                type = 2;
            } else if (info.isAudioType()) {
                type = 3;
            } else if (info.isDisney()) {
                type = 5;
            } else if (info.isSkilllane()) {
                type = 8;
            } else {
                type = 1;
            }
            info.setMagazineIssueType(type);
            return info;
        }

        /**
         * Builds a fresh sample library entry on each call and opens it through a new
         * LibraryItemOpener with the builder's activity.
         */
        private void openSampleEntry(FeatureItem item) {
            LibraryItemOpener opener = new LibraryItemOpener();
            opener.openLibraryItem(activity, buildUserLibraryInfo(item));
        }

        private void openSampleItem(FeatureItem item) {
            openSampleEntry(item);
        }

        /**
         * Each call creates a new ContentActions bound to this builder's service and activity for
         * the item's content type; no instance is cached between actions.
         */
        private ContentActions newContentApi(FeatureItem item) {
            return ContentActions.create(service, activity, item.getContentType());
        }

        /**
         * Does nothing when the head code is empty. Otherwise it shows a loading dialog, requests
         * issue info by issue code, dismisses the dialog on any result, and shows the first
         * returned book in a book dialog. A null or empty result just closes the dialog.
         */
        public void loadIssueAndShow(FeatureItem item, final ContentType contentType) {
            if (TextUtils.isEmpty(item.getHeadCode())) {
                return;
            }
            final AutoDismissDialog dialog = new AutoDismissDialog(activity);
            dialog.show(true, activity.getString(ResourceIds.StringIds.loading));
            // The content type comes from the parameter rather than from the item, so a caller can
            // request the issue under a different type.
            ContentActions actions = ContentActions.create(service, activity, contentType);
            actions.requestMagazineIssueInfo(item.getIssueCode(), new common.concurrent.task.BackgroundTask.ResultCallback<MagazineIssueRequestResult>() {
                @Override
                public void onResult(MagazineIssueRequestResult result) {
                    dialog.dismissDialog();
                    if (result != null && !org.springframework.util.CollectionUtils.isEmpty(result.getResult())) {
                        BookInfo book = result.getResult().get(0);
                        // A second ContentActions is created for the dialog instead of reusing the
                        // one that made the request.
                        ContentActions.create(service, activity, contentType).showBookDialog(book);
                    }
                }
            });
        }

        /**
         * Shows the "adding to library" dialog first, then returns without further action for an
         * unregistered session. Registered users go through PurchasePaymentManager.addLibrary with
         * the given code.
         */
        public void addToLibraryByCode(String code) {


            AutoDismissDialog autoDismissDialog = new AutoDismissDialog(activity);
            autoDismissDialog.show(false, activity.getString(ResourceIds.StringIds.adding_to_library));
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                return;

            }
            PurchasePaymentManager paymentManager = new PurchasePaymentManager(activity, service);
            // The panel callbacks are used as result signals: onShow shows the failure toast and
            // onHide shows the success toast.
            paymentManager.addLibrary(code, new PanelListener() {

                @Override
                public void onShow() {
                    Toast.makeText(activity, "Fail to add library", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onHide() {
                    Toast.makeText(activity, "Added to your library", Toast.LENGTH_LONG).show();
                }
            });
        }


        @Override
        public void openSample(FeatureItem item) {
            openSampleItem(item);
        }

        @Override
        public void openLink(FeatureItem item, String title) {
            // Skill lane items, article items and ids pointing at the shop service hosts go to
            // DeepLinkLauncher with the widget skill lane type and no free flag. Everything else
            // is routed through DeepLinkHandler.
            if (canOpenDirectly(item.getContentType(), item.getId2())) {
                DeepLinkLauncher.openLink(activity, DeepLinkLauncher.TYPE_WIDGET_SKILLLANE, item.getId2(), title, item.getContentType().getIntValue(), false);
            } else {

                DeepLinkHandler.openDeepLink(isNavigateLink(item.getId2())
                                ? item.getId2() : ("readerapp.readerapp://" + "widget" + "/" + "magazine" + "/" + "list")
                                + "?id=" + item.getIssueCode(), title, null, 0,
                        activity, service, item.getContentType().getIntValue(),
                        false);
            }
        }

        @Override
        public void showIssueDetail(FeatureItem item) {
            loadIssueAndShow(item, item.getContentType());
        }

        @Override
        public void checkWishStatus(FeatureItem item, final ActionMenu v) {
            // Novels and Disney books never get a wishlist status check, so the menu keeps
            // whatever state it already has.
            if (item.getContentType() == ContentType.NOVEL || item.getContentType() == ContentType.DISNEYBOOK) {
                return;
            }

            // A magazine with no issue code, or any newspaper, is checked against the latest issue
            // code fetched without a loading dialog. If no code comes back, no check is made.
            if ((TextUtils.isEmpty(item.getIssueCode()) && item.getContentType() == ContentType.MAGAZINE)
                    || item.getContentType() == ContentType.NEWSPAPER) {
                fetchLatestIssueCode(item, false, new common.concurrent.task.BackgroundTask.ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            newContentApi(item).checkWishStatus(result, v);
                        }
                    }
                });
            } else if (item.getContentType() == ContentType.AUDIO) {
                // Audio issue codes must be numeric; Integer.parseInt throws NumberFormatException
                // for anything else, including an empty string.
                int audioBookId = Integer.parseInt(item.getIssueCode());
                // A failed audio request leaves the menu untouched; on success the wishlisted flag
                // is taken from the response's boolean data.
                newContentApi(item).requestAudioList(audioBookId, new RequestListener<BooleanResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {

                    }

                    @Override
                    public void onRequestSuccess(BooleanResponse booleanResponse) {
                        v.setWishlisted(booleanResponse.getData().getValue());
                    }
                });
            } else {
                newContentApi(item).checkWishStatus(item.getIssueCode(), v);
            }
        }

        @Override
        public void showPurchaseOptions(FeatureItem item) {
            // An unregistered session gets a login-required toast, and the shared setting
            // listener's loading state is cleared before returning, so no purchase UI opens.
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                Toast.makeText(activity, activity.getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
                SettingManager.getInstance().getListener().setLoading(false);
                return;
            }
            // Skill lane items need their detail fetched by the item's second id before
            // PurchaseFlow2 can be built. The loading dialog is dismissed on both failure and
            // success.
            if (item.getContentType() == ContentType.SKILLLANE) {
                final AutoDismissDialog dialog = new AutoDismissDialog(activity);
                dialog.show(true, activity.getString(ResourceIds.StringIds.loading));
                BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi().
                        requestSkillLaneDetail(item.getId2());
                service.execute(request, new RequestListener<DetailSkillLaneRequestResultServiceV4>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dialog.dismissDialog();
                    }

                    @Override
                    public void onRequestSuccess(DetailSkillLaneRequestResultServiceV4 detailSkillLaneRequestResult) {
                        dialog.dismissDialog();
                        // The purchase options sheet is shown on the activity's support fragment
                        // manager once the detail data is available.
                        PurchaseFlow2 purchaseFlow = new PurchaseFlow2(new SkillLaneContentInfo(detailSkillLaneRequestResult.getData()), activity, service) {
                            @Override
                            public void onPurchaseComplete() {

                            }
                        };
                        purchaseFlow.showOptions(activity.getSupportFragmentManager());
                    }
                });
            } else {
                // Other content types build the purchase info directly from the feature item, with
                // no network round trip.
                PurchaseFlow2 purchaseFlow = new PurchaseFlow2(new FeatureContentInfo(item), activity, service) {
                    @Override
                    public void onPurchaseComplete() {

                    }
                };
                purchaseFlow.showOptions(activity.getSupportFragmentManager());
            }

        }

        @Override
        public void shareByEmail(FeatureItem item) {
            // The issue code is passed as both identifiers to ShareHelper, together with the
            // content type's int value; the other share methods follow the same pattern.
            ShareHelper shareHelper = new ShareHelper(activity, item.getIssueCode(), item.getIssueCode(), item.getContentType().getIntValue());
            shareHelper.shareByEmail();
        }

        @Override
        public void readFromLibrary(FeatureItem item) {

            // The library database is opened per user, keyed by the session token's user id as a
            // string, so it needs a logged-in account with a token.
            OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(activity, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
            UserLibraryInfo libInfo = dbManager.getUserLibraryInfoByIssueCode(item.getIssueCode());
            if (libInfo != null) {
                // If LibraryUtils.hasValidAccess returns false, this method does nothing more.
                if (LibraryUtils.hasValidAccess(libInfo, activity)) {
                    if (item.getContentType() == ContentType.AUDIO) {
                        // For audio, the CDN and server URLs are both chosen by the entry's buffet
                        // flag, so buffet and non-buffet titles load from different endpoints.
                        OfflineAudioHelper.openAudioBook(activity,
                                ApiUrls.getCdnUrl(libInfo.isBeBuffet()),
                                ApiUrls.getServerUrl(libInfo.isBeBuffet()),
                                libInfo, service, new LoadingDialog(activity));
                    } else {
                        LoadingDialog loadingDialog = new LoadingDialog(activity);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        // Other content is opened through a LoadingDialog that cannot be dismissed
                        // by an outside touch. The entry is flagged as opened from an action
                        // point, and the view starts on AppConfig's current activity, not on this
                        // builder's activity.
                        libInfo.setIsFromActionPoint(true);
                        loadingDialog.startView(AppConfig.getInstance().getCurrentActivity(), libInfo, libInfo.isMatureContent());
                    }
                }
            } else {
                // An issue code with no matching library entry shows the item-not-found alert
                // through the shared setting listener.
                SettingManager.getInstance().getListener().showAlert(activity.getString(ResourceIds.StringIds.item_not_found_title), activity.getString(ResourceIds.StringIds.item_not_found_message));
            }
        }

        @Override
        public void shareByFacebook(FeatureItem item) {
            ShareHelper shareHelper = new ShareHelper(activity, item.getIssueCode(), item.getIssueCode(), item.getContentType().getIntValue());
            shareHelper.shareByFacebook();
        }

        @Override
        public void onWidgetAction(FeatureItem bookInfo, String title, WidgetInfoServiceV4 widgetInfo, int itemIndex) {
            // The checks run in a fixed order. Direct-open items go first, through
            // DeepLinkLauncher with the skill lane type and the item's free flag. Next, audio
            // items play through DeepLinkHandler. Last, items with an issue code open their shop
            // issue URL, and items with none of these do nothing.
            if (canOpenDirectly(bookInfo.getContentType(), bookInfo.getId2())) {
                DeepLinkLauncher.openLink(activity, DeepLinkLauncher.TYPE_SKILLLANE, bookInfo.getId2(), title, bookInfo.getContentType().getIntValue(), bookInfo.isFree());
            } else if (bookInfo.getContentType() == ContentType.AUDIO) {
                AudioBookInfo2 bookInfo2 = new AudioBookInfo2();
                // The audio link path is assembled from the storage folder name and the issue
                // code; folder "f" with issue "12" gives /app/f/audio/12.
                bookInfo2.setLinkUrl("/app/" + StorageHelper.folderName + "/audio/" + bookInfo.getIssueCode());
                DeepLinkHandler deepLinkHandler = new DeepLinkHandler(activity, service);
                deepLinkHandler.playAudioItem(bookInfo2, title);
            } else if (!TextUtils.isEmpty(bookInfo.getIssueCode())) {
                String url = buildIssueUrl(bookInfo.getContentType(), bookInfo.getIssueCode());
                // buildIssueUrl returns "" for types with no shop path, and in that case nothing
                // is opened.
                if (!TextUtils.isEmpty(url)) {
                    WidgetInfo items = new WidgetInfo();
                    items.setLinkUrl(url);
                    items.setIsMatureContent(bookInfo.isFree());
                    DeepLinkHandler.openDeepLink(url, title, null, itemIndex, activity, service,
                            bookInfo.getContentType().getIntValue(), bookInfo.isFree());
                }
            }
        }

        /** A list row's item opens as a top-chart row's does. */
        public void openItem(FeatureItem item, String title) {
            onWidgetAction(item, title, null, 0);
        }

        @Override
        public void onLinkOpened(FeatureItem item, String link) {
            // The opened link is passed where onWidgetAction expects a title, with list index 0.
            onWidgetAction(item, link, null, 0);
        }

        @Override
        public void handleDeepLink(String screen, String category, String id, int type) {
            Activity act = activity;
            if (act instanceof ObAppCompatActivity) {
                ObAppCompatActivity obActivity = (ObAppCompatActivity) act;
            }
            // Only the id argument and the activity reach DeepLinkLauncher.handleDeepLink.
            DeepLinkLauncher.handleDeepLink(id, activity);
        }

        @Override
        public void shareBySms(FeatureItem item) {
            ShareHelper shareHelper = new ShareHelper(activity, item.getIssueCode(), item.getIssueCode(), item.getContentType().getIntValue());
            shareHelper.shareBySms();
        }

        @Override
        public void shareByTwitter(FeatureItem item) {
            ShareHelper shareHelper = new ShareHelper(activity, item.getIssueCode(), item.getIssueCode(), item.getContentType().getIntValue());
            shareHelper.shareByTwitter();
        }

        /**
         * Shared by every non-audio add and remove request. On success it records an unfollow-page
         * event, then shows either the status prefix plus "Success" when the server message equals
         * "Success", or the server's own message. A failed load shows a generic connection toast.
         */
        private ApiRequestManager.Callback<UserWishListInfo> wishlistListener = new ApiRequestManager.Callback<UserWishListInfo>() {
            @Override
            public void onResult(LoadResult<UserWishListInfo> result) {
                if (result.isSuccess()) {
                    UserFollowManager.getInstance().trackUnfollowPage();
                    // The prefix depends on addingToWishlist as it stands when the response
                    // arrives, so it reflects whichever request last set the flag.
                    String status = addingToWishlist ? "Add Wishlist " : "Remove Wishlist ";
                    if (result.getData().getMessage().equals("Success")) {
                        Toast.makeText(activity, status + "Success", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
                }
            }
        };
        /**
         * Used by the audio branches of the wishlist actions; it only shows a fixed toast for each
         * outcome.
         */
        private BookActionHelper.ActionCallback libraryListener = new BookActionHelper.ActionCallback() {
            @Override
            public void onRemoved() {
                Toast.makeText(activity, "Remove Wishlist Success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdded() {
                Toast.makeText(activity, "Add Wishlist Success", Toast.LENGTH_SHORT).show();
            }
        };
        /**
         * Written just before each non-audio wishlist request and read by wishlistListener when
         * the response arrives. The field is shared, so overlapping requests read whichever value
         * was written last.
         */
        private boolean addingToWishlist;

        @Override
        public void shareByLine(FeatureItem item) {
            ShareHelper shareHelper = new ShareHelper(activity, item.getIssueCode(), item.getIssueCode(), item.getContentType().getIntValue());
            shareHelper.shareByLine();
        }

        @Override
        public void addToWishList(FeatureItem item, int count) {
            // Same latest-issue rule as checkWishStatus, except that a loading dialog is shown
            // while the code is fetched. The request is skipped when no code is returned.
            if ((TextUtils.isEmpty(item.getIssueCode()) && item.getContentType() == ContentType.MAGAZINE)
                    || item.getContentType() == ContentType.NEWSPAPER) {
                fetchLatestIssueCode(item, true, new common.concurrent.task.BackgroundTask.ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            addingToWishlist = false;
                            newContentApi(item).addToWishList(result, item.getContentType(), wishlistListener);
                        }
                    }
                });
            } else if (item.getContentType() == ContentType.AUDIO) {
                // Audio items take a separate path: the numeric issue code goes to
                // downloadAudioChapter with libraryListener instead of the wishlist API, and a
                // non-numeric code throws NumberFormatException.
                int audioId = Integer.parseInt(item.getIssueCode());
                newContentApi(item).downloadAudioChapter(audioId, libraryListener);
            } else {
                addingToWishlist = false;
                newContentApi(item).addToWishList(item.getIssueCode(), item.getContentType(), wishlistListener);
            }
        }

        @Override
        public void removeFromWishList(FeatureItem item) {
            // Mirrors addToWishList: the latest issue code is resolved first for code-less
            // magazines and for newspapers, and the flag is set to true before the remove request.
            if ((TextUtils.isEmpty(item.getIssueCode()) && item.getContentType() == ContentType.MAGAZINE)
                    || item.getContentType() == ContentType.NEWSPAPER) {
                fetchLatestIssueCode(item, true, new common.concurrent.task.BackgroundTask.ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            addingToWishlist = true;
                            newContentApi(item).removeFromWishList(result, item.getContentType(), wishlistListener);
                        }
                    }
                });
            } else if (item.getContentType() == ContentType.AUDIO) {
                // The audio removal path sends the numeric issue code to downloadAudioTrack with
                // libraryListener.
                int audioId = Integer.parseInt(item.getIssueCode());
                newContentApi(item).downloadAudioTrack(audioId, libraryListener);
            } else {
                addingToWishlist = true;
                newContentApi(item).removeFromWishList(item.getIssueCode(), item.getContentType(), wishlistListener);
            }
        }
    }
    //endregion

    private ContentActions2(ContentActionsBuilder builder) {
        // Copies the builder's activity, and stores the builder's service in the SpiceManager
        // field.
        activity = builder.activity;
        spiceManager = builder.service;
    }

    /**
     * The only public entry point; each call returns a new, independent builder bound to the given
     * service and activity.
     */
    public static ContentActionsBuilder builder(JsonErrorSpiceRequest service, FragmentActivity activity) {
        return new ContentActionsBuilder(service, activity);
    }


    /**
     * Source retention means the marker is dropped at compile time and cannot be seen at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionMarker {
    }
}
