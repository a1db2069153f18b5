/*
 * Turns deep-link URL strings into in-app navigation. The static openDeepLink is the usual entry
 * point: it sends URIs whose host is "navigate" to DeepLinkLauncher, optionally asks for a
 * content-warning confirmation, then builds a fresh handler, sets its content type and calls
 * handleUrl. handleUrl shows a loading dialog and matches the URL against scheme-prefixed markers.
 * It then opens detail screens through DetailLoader, shows category dialogs, starts browser or
 * Play Store intents, or passes an extracted code to the static ContentActionListener. The private
 * openers read the instance fields title and contentType, so handleUrl or setContentType must set
 * those fields first.
 */
package melnevex.libv3.utilities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import common.concurrent.task.BackgroundTask;
import app.config.AppFeatureFlags;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.libv3.R;
import melnevex.libv3.detail.loader.DetailLoader;
import melnevex.libv3.listener.ContentActionListener;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.ui.audio.categories.AudioCategoriesDialog;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.base.tabs.AllFeatureMainTabFragment;
import melnevex.libv3.ui.categories.CategoriesFragment;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;

public class DeepLinkHandler {

    /**
     * handleUrl matches this suffix case-insensitively; a matching URL refreshes all settings
     * listeners instead of navigating.
     */
    public static final String ON_PURCHASE_FINISH_SUFFIX = "://on_purchase/finish";

    /**
     * DEEPLINK_CATEGORY_TYPE
     */
    public static final String BOOK = "book";
    /**
     * These values also serve as path segments: handleUrl prefixes them with the scheme and "://",
     * the handleXxxLink helpers cut the code after "<segment>/", and mapTab switches on them.
     * Changing one therefore changes both route matching and code parsing.
     */
    public static final String MAGAZINE = "magazine";
    public static final String NEWSPAPER = "newspaper";
    public static final String NEWS = "news";
    public static final String AUDIO = "audio";
    public static final String DISNEY = "disney";
    public static final String NOVEL = "novel";
    public static final String VIDEO = "video";
    public static final String FEATURE = "feature";
    public static final String TOPCHARTS = "topcharts";
    public static final String NEW_RELEASES = "newreleases";
    public static final String FOLLOW = "follow";
    public static final String FOLLOW_LIST = "followlist";
    public static final String BROWSE = "browse";
    public static final String WISHLIST = "wishlist";
    public static final String CATEGORIES = "categories";
    public static final String CATEGORY = "category";

    /**
     * Type tags given to handlePromotionCode to choose its branch; the share tag is also passed
     * unchanged to listener.onOpenDetail.
     */
    public static final String PROMOTION_SHARE_BEFORE_GET_BOOK = "promotion_share_before_get_book";
    public static final String PROMOTION_GET_BOOK = "promotion_get_book";

    private FragmentActivity activity;
    private SpiceManager spiceManager;
    /**
     * Loading dialog created once by initDialog. handleUrl shows it first, so every route has to
     * reach dismissDialog, either directly or through openItem, openIssue or showCategories.
     */
    private AutoDismissDialog dialog;

    /**
     * Set by handleUrl (null becomes ""), by playAudio and by loadAudioWidgetTitled, then passed
     * to DetailLoader.load; loadAudioWidget fills it from the response only when it is still
     * empty.
     */
    private String title;
    /**
     * Set by setContentType, or by handleShopLink only when it is still null; showCategories and
     * openIssue read it directly.
     */
    private ContentType contentType;
    /**
     * Static, so one listener is shared by every handler; the three-argument constructor and
     * setListener both replace it for all instances, and each forwarding helper checks it for
     * null.
     */
    private static ContentActionListener listener;
    /**
     * Marks redeem links; handlePromotionCode splits on it and uses the text after it as the
     * promotion code.
     */
    public static final String USER_REDEEM_PREFIX = "://u/r/";

    /**
     * Leaves the shared static listener unchanged.
     */
    public DeepLinkHandler(FragmentActivity activity, SpiceManager spiceManager) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        initDialog();
    }

    /**
     * Writes the static field through this, so earlier handlers also switch to this listener.
     */
    public DeepLinkHandler(FragmentActivity activity, SpiceManager spiceManager, ContentActionListener listener) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        this.listener = listener;
        initDialog();
    }

    /**
     * Dismisses the loading dialog before navigating. SkillLane items start
     * SkillLaneDetailActivity with a URL built from the shop v4 base, "app/", the data file name,
     * "/skilllane/course/" and the code; for code "12" the URL ends in "/skilllane/course/12".
     * Every other type loads by code through DetailLoader using the current title.
     */
    private void openItem(String title, ContentType contentType, String code) {
        dismissDialog();
        if (contentType == ContentType.SKILLLANE) {
            Intent intent = new Intent(activity, SkillLaneDetailActivity.class);
            String url = ServiceUrls.getShopV4Url() + "app/" + AppConfig.getInstance().getDataFileName() + "/skilllane/course/";
            url += code;
            intent.putExtra("LINK_URL_KEY", url);
            intent.putExtra("DETAIL_TITLE_KEY", AppConfig.getInstance().getContext().getResources().getString(R.string.skill_lane_detail_title));
            this.activity.startActivity(intent);
        } else {
            DetailLoader.create(contentType, spiceManager, activity).newCodeLoader(code).load(title);
        }
    }

    private void openCurrentContent(String code) {
        openItem(title, contentType, code);
    }

    /**
     * Loads by head code rather than item code; handleShopLink takes this path for magazine or
     * newspaper links that mention none of issue, detail or pricelist.
     */
    private void openIssue(String code) {
        dismissDialog();
        DetailLoader.create(contentType, spiceManager, activity).newHeadCodeLoader(code).load(title);
    }

    private void handleMagazineLink(String url) {
        String code = url.substring(url.indexOf(MAGAZINE + "/") + MAGAZINE.length() + 1);
        if (listener != null) {
            listener.onOpenLink(code);
        }
    }

    private void handleNewsOrInboxLink(String url) {
        if (url.contains(NEWS + "/")) {
            String code = url.substring(url.indexOf(NEWS + "/") + NEWS.length() + 1);
            if (listener != null) {
                listener.onToggleSave(false, code);
            }
        } else if (url.contains("inbox/")) {
            String code = url.substring(url.indexOf("inbox/") + "inbox/".length());
            if (listener != null) {
                listener.onToggleSave(true, code);
            }
        }
    }

    /**
     * Reached only when no earlier route in handleUrl matched; the code after "news/" goes to
     * onOpenProfile.
     */
    private void handleNewsLink(String url) {
        String code = url.substring(url.indexOf(NEWS + "/") + NEWS.length() + 1);
        if (listener != null) {
            listener.onOpenProfile(code);
        }
    }

    /**
     * The code after the first "novel/" goes to onOpenPlayer.
     */
    private void handleNovelLink(String url) {
        String code = url.substring(url.indexOf(NOVEL + "/") + NOVEL.length() + 1);
        if (listener != null) {
            listener.onOpenPlayer(code);
        }
    }

    private void handleAlaCarteLink(String url) {
        String slug = "";
        String[] tabSplits = url.split("/", -1);
        for (String tab : tabSplits) {
            if (tab.matches("audio|magazine|news|book|video|disney|novel")) {
                slug = tab;
                break;
            }
        }
        if (listener == null) {
            return;
        }
        if (url.matches("(.*)/buffet(.*)")) {
            listener.onOpenWithTitle(AppConfig.getInstance().getContext().getString(R.string.buffet_title), mapTab(slug).getLabel());
        } else if (url.matches("(.*)/alacarte(.*)")) {
            listener.onOpenWithTitle(AppConfig.getInstance().getContext().getString(R.string.alacarte_title), mapTab(slug).getLabel());
        }
    }

    /**
     * Article links only trigger the listener's back action.
     */
    private void notifyAlaCarte() {
        if (listener != null) {
            listener.onBack();
        }
    }

    /**
     * The URL is not read; promotion links only call onClose.
     */
    private void handlePromotionLink(String url) {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * The code after "topcharts/" goes to onOpenOrders.
     */
    private void handleTopChartsLink(String url) {
        String code = url.substring(url.indexOf(TOPCHARTS + "/") + TOPCHARTS.length() + 1);
        if (listener != null) {
            listener.onOpenOrders(code);
        }
    }

    /**
     * The code after "followlist/" goes to onOpenComment.
     */
    private void handleFollowListLink(String url) {
        String code = url.substring(url.indexOf(FOLLOW_LIST + "/") + FOLLOW_LIST.length() + 1);
        if (listener != null) {
            listener.onOpenComment(code);
        }
    }

    /**
     * The code after "wishlist/" goes to onOpenCategoryList.
     */
    private void handleWishlistLink(String url) {
        String code = url.substring(url.indexOf(WISHLIST + "/") + WISHLIST.length() + 1);
        if (listener != null) {
            listener.onOpenCategoryList(code);
        }
    }

    /**
     * The code after "categories/" goes to onOpenRating.
     */
    private void handleCategoriesLink(String url) {
        String code = url.substring(url.indexOf(CATEGORIES + "/") + CATEGORIES.length() + 1);
        if (listener != null) {
            listener.onOpenRating(code);
        }
    }

    /**
     * The code after "browse/" goes to onOpenSettings.
     */
    private void handleBrowseLink(String url) {
        String code = url.substring(url.indexOf(BROWSE + "/") + BROWSE.length() + 1);
        if (listener != null) {
            listener.onOpenSettings(code);
        }
    }

    /**
     * The code after the first "book/" goes to onOpenSeries.
     */
    private void handleBookLink(String url) {
        String code = url.substring(url.indexOf(BOOK + "/") + BOOK.length() + 1);
        if (listener != null) {
            listener.onOpenSeries(code);
        }
    }

    /**
     * The code after "disney/" goes to onOpenHistory.
     */
    private void handleDisneyLink(String url) {
        String code = url.substring(url.indexOf(DISNEY + "/") + DISNEY.length() + 1);
        if (listener != null) {
            listener.onOpenHistory(code);
        }
    }

    /**
     * The code after "audio/" goes to onOpenWallet.
     */
    private void handleAudioLink(String url) {
        String code = url.substring(url.indexOf(AUDIO + "/") + AUDIO.length() + 1);
        if (listener != null) {
            listener.onOpenWallet(code);
        }
    }

    /**
     * The code after "video/" goes to onOpenFavorite.
     */
    private void handleVideoLink(String url) {
        String code = url.substring(url.indexOf(VIDEO + "/") + VIDEO.length() + 1);
        if (listener != null) {
            listener.onOpenFavorite(code);
        }
    }

    /**
     * The code after "libraryall/" goes to onOpenReader.
     */
    private void handleLibraryAllLink(String url) {
        String code = url.substring(url.indexOf("libraryall" + "/") + "libraryall".length() + 1);
        if (listener != null) {
            listener.onOpenReader(code);
        }
    }

    private void handleLibraryReadingLink(String url) {
        String code = url.substring(url.indexOf("libraryreading") + "libraryreading".length());
        if (listener != null) {
            listener.onOpenCart(code);
        }
    }

    private void handleWidgetLink(String url) {
        String code = url.substring(url.toLowerCase().indexOf("id=") + "id=".length());
        if (code.contains(".sort"))
            showCategories(code);
        if (url.contains("list"))
            showCategories(code + ".sort");
    }

    private void handleShopLink(String url) {
        // The content type is parsed from the text after "://shop/" only when setContentType has
        // not already set it.
        if (contentType == null) contentType = ContentType.parseType(url.substring(url.indexOf("://shop/") + "://shop/".length()));
        if (url.contains("magazine") || url.contains("newspaper")) {
            String str = "magazine";
            String afterStr = url.substring(url.indexOf(str) + str.length() + 1);
            if (afterStr.contains("issue") || afterStr.contains("detail") || afterStr.contains("pricelist")) {
                openCurrentContent(afterStr.substring(afterStr.indexOf("?id=") + "?id=".length()));
            } else {
                openIssue(afterStr.substring(afterStr.indexOf("?id=") + "?id=".length()));
            }
        } else if (url.contains("book") || url.contains("disney") || url.contains("novel")) {
            String str = "book";
            String afterStr = url.substring(url.indexOf(str) + str.length() + 1);
            String code = afterStr.substring(afterStr.indexOf("?id=") + "?id=".length());
            if (afterStr.contains("issue") || afterStr.contains("detail") || afterStr.contains("pricelist")) {
                openBook(code);
            } else {
                openBook(code);
            }
        } else if (url.contains("audio")) {
            String str = "audio";
            String afterStr = url.substring(url.indexOf(str) + str.length() + 1);
            String code = afterStr.substring(afterStr.indexOf("?id=") + "?id=".length());
            // Audio category links stop here without navigating or dismissing the loading dialog;
            // every other audio link opens by code as AUDIO.
            if (afterStr.contains("category")) {
                // audio category links open nothing here
            } else if (afterStr.contains("issue") || afterStr.contains("detail") || afterStr.contains("pricelist")) {
                openAudio(code);
            } else {
                openAudio(code);
            }
        } else if (url.contains("course")) {
            // The code after "?id=" opens as a SkillLane course through openItem.
            String str = "course";
            String afterStr = url.substring(url.indexOf(str) + str.length() + 1);
            String code = afterStr.substring(afterStr.indexOf("?id=") + "?id=".length());
            openSkillLane(code);
        }
    }

    private void handleAppStoreLink(String realUrl) {
        // The app code is the text between the first and second "=": "details?id=com.x" gives
        // "com.x". A URL with no "=" leaves only one element, so splits[1] throws.
        String[] splits = realUrl.split("=");
        String appCode = splits[1];
        ShareHelper.openPlayStore(activity, appCode);
    }

    private void redeemPromotion(String appCode, String promotionCode, String type) {
        // This local dialog hides the field, so the shared loading dialog is left alone.
        AutoDismissDialog dialog = new AutoDismissDialog(activity);
        if (appCode == null) {
            appCode = "";
        }
        // An empty or null promotion code shows a toast and returns before any request is made.
        if (promotionCode == null || promotionCode.isEmpty()) {
            Toast.makeText(activity, "Invalid promotionCode", Toast.LENGTH_SHORT).show();
            return;
        }
        // Payload format is "1.0;<appCode>;<promotionCode>"; with an empty app code and promotion
        // "ABC" it is "1.0;;ABC".
        String qrContent = "1.0;" + appCode + ';' + promotionCode;
        final TaskRequest<RedeemInfo> redeemInfoTaskRequest = AppContext.getInstance().getServiceClient().redeem(qrContent, "", type);
        dialog.show(false, activity.getResources().getString(R.string.loading));
        redeemInfoTaskRequest.setListener(new RequestCallback<RedeemInfo>() {
            @Override
            public void onResult(LoadResult<RedeemInfo> response) {
                dialog.dismissDialog();
                Resources resource = AppConfig.getInstance().getContext().getResources();
                // Transport success can still carry a server-side refusal in info.isSuccess();
                // both refusal paths show the same failure dialog with the server or response
                // message.
                if (response.isSuccess()) {
                    RedeemInfo info = response.getData();
                    if (!info.isSuccess()) {
                        DialogHelper.showTwoButtonDialog(activity,
                                false,
                                resource.getString(R.string.redeem_failed_title),
                                info.getMessage(),
                                resource.getString(R.string.redeem_failed_positive),
                                "",
                                true,
                                false,
                                null, null);
                    } else {
                        // On success it raises the purchase flag, refreshes every settings
                        // listener, and shows the success dialog on the current activity rather
                        // than the stored one; confirming shows a further alert.
                        AppFeatureFlags.hasNewPurchase = true;
                        SettingManager.getInstance().getListener().refreshAll();
                        DialogHelper.showTwoButtonDialog(AppConfig.getInstance().getCurrentActivity(), true, resource.getString(R.string.redeem_success_title)
                                , info.getMessage()
                                , resource.getString(R.string.redeem_success_positive)
                                , resource.getString(R.string.redeem_success_negative), true, true, new DialogHelper.OnConfirmListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        SettingManager.getInstance().getListener()
                                                .showAlert(resource.getString(R.string.redeem_confirm_title)
                                                        , resource.getString(R.string.redeem_confirm_message));
                                    }
                                }, null);
                        AppFeatureFlags.redeemSucceeded = true;
                    }
                } else {
                    DialogHelper.showTwoButtonDialog(activity,
                            false,
                            resource.getString(R.string.redeem_failed_title),
                            response.getMessage(),
                            resource.getString(R.string.redeem_failed_positive),
                            "",
                            true,
                            false,
                            null, null);
                }

            }

            @Override
            public void onCancelled() {
            }
        });
        // The request starts only after the listener is attached, so the result callback cannot be
        // missed; the "Sending..." toast appears after start.
        redeemInfoTaskRequest.start(activity);
        Toast.makeText(activity, "Sending...", Toast.LENGTH_SHORT).show();
    }

    private void handlePromotionCode(String url, String type) {
        if (type.equals(DeepLinkHandler.PROMOTION_SHARE_BEFORE_GET_BOOK)) {
            // The regex "://u/sp?/" makes the "p" optional, so it splits both "://u/s/" and
            // "://u/sp/" links. The code is the text after the first marker, with the original
            // case kept. A link that ends right at the marker yields a single element, and sp[1]
            // throws.
            String[] sp = url.split("://u/sp?/");
            String code = sp[1];
            if (code != null) {
                if (listener != null) {
                    listener.onOpenDetail(code, type);
                }
            }
        } else if (type.equals(DeepLinkHandler.PROMOTION_GET_BOOK)) {
            // For redeem links the app code is left empty and the text after "://u/r/" becomes the
            // promotion code sent with type "Redeem".
            String sp[] = url.split(DeepLinkHandler.USER_REDEEM_PREFIX);
            String email = "";
            redeemPromotion(email, sp[1], "Redeem");
        }
    }

    /**
     * Requires contentType to be set, since its int value picks the category set; dismisses the
     * loading dialog before showing.
     */
    private void showCategories(String code) {
        dismissDialog();
        CategoriesFragment categoriesFragment = new CategoriesFragment(contentType.getIntValue(), code);
        categoriesFragment.show(activity.getSupportFragmentManager(), "");
    }

    //--- AUDIO WIDGET ------------------------------------------------------------------------------
    private void showLoadingDialog() {
        dialog.show(false, activity.getString(R.string.loading));
    }

    /**
     * Shows the loading dialog and runs the widget request on the SpiceManager; both success and
     * failure dismiss it. On success the response builds the categories dialog, and the title is
     * filled from the response only if still empty.
     */
    private void loadAudioWidget(String code) {
        showLoadingDialog();
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest audioWidgetCoreRequestResultSpiceRequest = ObServiceContext.getInstance().requestAudioWidget(code);
        spiceManager.execute(audioWidgetCoreRequestResultSpiceRequest, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult response) {
                dismissDialog();
                AudioCategoriesDialog audioDialog = new AudioCategoriesDialog(response, code);
                if (title == null || title.isEmpty()) {
                    title = response.getResult().getTitle();
                }
                audioDialog.show(activity.getSupportFragmentManager(), "");
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dismissDialog();
            }
        });
    }

    //--- AUDIO ------------------------------------------------------------------------------
    private void openAudio(String code) {
        openItem(title, ContentType.AUDIO, code);
    }

    /**
     * Stores the title. If the content-warning preference is on and the item is flagged mature,
     * loading waits for confirmation and runs only on Boolean.TRUE, so false or null opens
     * nothing. Otherwise the item loads immediately as AUDIO.
     */
    public void playAudio(String code, boolean maturedFromUser, String title) {
        this.title = title;
        final FragmentActivity activity = this.activity;
        if (AppPreferences.shouldShowContentWarning(activity) && maturedFromUser) {
            DialogHelper.getInstance().requestConfirmation(activity, new BackgroundTask.ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (Boolean.TRUE.equals(result)) {
                        DetailLoader.create(ContentType.AUDIO, spiceManager, activity).newCodeLoader(code).load(title);
                    }
                }
            });
            return;
        }
        DetailLoader.create(ContentType.AUDIO, spiceManager, activity).newCodeLoader(code).load(title);
    }

    /**
     * Passes the book's link id and mature flag to playAudio.
     */
    public void playAudioItem(AudioBookInfo2 audiobook, String title) {
        playAudio(audiobook.getLinkId(), audiobook.isMatureContent(), title);
    }

    //--- SKILL LANE ------------------------------------------------------------------------------
    private void openSkillLane(String code) {
        openItem(title, ContentType.SKILLLANE, code);
    }

    //--- BOOK ------------------------------------------------------------------------------
    private void openBook(String code) {
        openItem(title, contentType, code);
    }

    /**
     * Returns false for an empty URL and for every listener-forwarded route; returns true for
     * web:, shop, library, widget, www, http and Play Store links. The loading dialog is shown
     * before the empty check, so even that path dismisses it.
     */
    public boolean handleUrl(final String url, String title) {
        showLoadingDialog();
        if (TextUtils.isEmpty(url)) {
            dismissDialog();
            return false;
        }
        this.title = title;
        if (title == null) {
            this.title = "";
        }
        int schemeEnd = url.indexOf("://");
        String cType = schemeEnd >= 0 ? url.substring(0, schemeEnd).toLowerCase() : "";
        String realUrl = "";
        String urlLowercase = url.toLowerCase();

        // These locals hide the static constants of the same names, which is why the builders
        // below qualify them with DeepLinkHandler.
        String WEB;
        String SHOP;
        String LIBRARY;
        String MESSAGE;
        String PROMOTION;
        String TOP_CHARTS;
        String FOLLOW_LIST;
        String WISHLIST;
        String CATEGORIES;
        String BROWSE;
        String ALLFEATURE;
        String ARTICLE;
        String BOOK;
        String MAGAZINE;
        String NEWS;
        String AUDIO;
        String DISNEY;
        String VIDEO;
        String NOVEL;
        String LIBRARY_ALL;
        String LIBRARY_READING;

        // WEB is the scheme plus "://", used to strip the scheme when rewriting a www link; it is
        // empty when there is no scheme.
        WEB = schemeEnd >= 0 ? cType + "://" : "";
        SHOP = cType + "://shop/";
        LIBRARY = cType + "://library/";
        MESSAGE = cType + "://message/";
        PROMOTION = cType + "://promotion";
        TOP_CHARTS = cType + "://" + TOPCHARTS + "/";
        FOLLOW_LIST = cType + "://" + DeepLinkHandler.FOLLOW_LIST + "/";
        WISHLIST = cType + "://" + DeepLinkHandler.WISHLIST + "/";
        CATEGORIES = cType + "://" + DeepLinkHandler.CATEGORIES + "/";
        BROWSE = cType + "://" + DeepLinkHandler.BROWSE + "/";
        ALLFEATURE = cType + "://allfeature/";
        ARTICLE = cType + "://article";
        BOOK = cType + "://" + DeepLinkHandler.BOOK + "/";
        MAGAZINE = cType + "://" + DeepLinkHandler.MAGAZINE + "/";
        NEWS = cType + "://" + DeepLinkHandler.NEWS + "/";
        AUDIO = cType + "://" + DeepLinkHandler.AUDIO + "/";
        DISNEY = cType + "://" + DeepLinkHandler.DISNEY + "/";
        VIDEO = cType + "://" + DeepLinkHandler.VIDEO + "/";
        NOVEL = cType + "://" + DeepLinkHandler.NOVEL + "/";
        LIBRARY_ALL = cType + "://" + "libraryall" + "/";
        LIBRARY_READING = cType + "://" + "libraryreading" + "/";


        // Any occurrence of "web:" returns true at once, with no further action.
        if (urlLowercase.contains("web:")) return true;
        if (urlLowercase.contains(SHOP)) {
            handleShopLink(url);
            return true;
        } else if (urlLowercase.contains(LIBRARY)) {
            return true;
        } else if (urlLowercase.contains("widget")) {
            handleWidgetLink(url);
            return true;
        } else if (urlLowercase.contains("www.")) {
            dismissDialog();
            if (!urlLowercase.contains("http")) {
                realUrl = "http://" + url.substring(WEB.length(), url.length());
            }
            Uri uri = Uri.parse(realUrl.isEmpty() ? url : realUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            return true;
        } else if (urlLowercase.startsWith("http")) {
            // An http URL containing "play", "app" and "store" goes to the Play Store helper; any
            // other http URL opens in an external viewer.
            if (urlLowercase.startsWith("http") &&
                    urlLowercase.contains("play") &&
                    urlLowercase.contains("app") &&
                    urlLowercase.contains("store")) {
                dismissDialog();
                handleAppStoreLink(url);
                return true;
            }
            dismissDialog();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            return true;
        } else if (urlLowercase.contains(MESSAGE)) {
            handleNewsOrInboxLink(urlLowercase);
        } else if (urlLowercase.contains(PROMOTION)) {
            handlePromotionLink(urlLowercase);
        } else if (urlLowercase.contains(TOP_CHARTS)) {
            handleTopChartsLink(urlLowercase);
        } else if (urlLowercase.contains(FOLLOW_LIST)) {
            handleFollowListLink(urlLowercase);
        } else if (urlLowercase.contains(WISHLIST)) {
            handleWishlistLink(urlLowercase);
        } else if (urlLowercase.contains(CATEGORIES)) {
            handleCategoriesLink(urlLowercase);
        } else if (urlLowercase.contains(BROWSE)) {
            handleBrowseLink(urlLowercase);
        } else if (urlLowercase.contains(BOOK)) {
            handleBookLink(urlLowercase);
        } else if (urlLowercase.contains(MAGAZINE)) {
            handleMagazineLink(urlLowercase);
        } else if (urlLowercase.contains(NEWS)) {
            handleNewsLink(urlLowercase);
        } else if (urlLowercase.contains(AUDIO)) {
            handleAudioLink(urlLowercase);
        } else if (urlLowercase.contains(DISNEY)) {
            handleDisneyLink(urlLowercase);
        } else if (urlLowercase.contains(NOVEL)) {
            handleNovelLink(urlLowercase);
        } else if (urlLowercase.contains(VIDEO)) {
            handleVideoLink(urlLowercase);
        } else if (urlLowercase.contains(LIBRARY_ALL)) {
            handleLibraryAllLink(urlLowercase);
        } else if (urlLowercase.contains(LIBRARY_READING)) {
            handleLibraryReadingLink(urlLowercase);
        } else if (urlLowercase.contains("://u/s/") ||
                urlLowercase.contains("://u/sp/")) {
            // Promotion links keep the original-case URL so that codes keep their case.
            handlePromotionCode(url, DeepLinkHandler.PROMOTION_SHARE_BEFORE_GET_BOOK);
        } else if (urlLowercase.contains(USER_REDEEM_PREFIX)) {
            handlePromotionCode(url, DeepLinkHandler.PROMOTION_GET_BOOK);
        } else if (urlLowercase.startsWith("http") &&
                urlLowercase.contains("play") &&
                urlLowercase.contains("app") &&
                urlLowercase.contains("store")) {
            dismissDialog();
            handleAppStoreLink(url);
            return true;
        } else if (urlLowercase.contains(ON_PURCHASE_FINISH_SUFFIX.toLowerCase())) {
            //Purchase finish
            SettingManager.getInstance().getListener().refreshAll();
        } else if (urlLowercase.contains(ALLFEATURE)) {
            // The original-case URL is passed so that tab slugs must appear in lower case to
            // match.
            handleAlaCarteLink(url);
        } else if (urlLowercase.contains(ARTICLE)) {
            notifyAlaCarte();
        }
        // Every route that does not return earlier ends here: the dialog is dismissed and false is
        // returned.
        dismissDialog();
        return false;
    }

    /**
     * "news" maps to the newspaper tab and "video" to the online-courses tab; "" or any other slug
     * maps to CURRENT_TAB.
     */
    private AllFeatureMainTabFragment.FeatureTab mapTab(String slug) {
        switch (slug) {
            case BOOK:
                return AllFeatureMainTabFragment.FeatureTab.BOOK_TAB;
            case MAGAZINE:
                return AllFeatureMainTabFragment.FeatureTab.MAGAZINE_TAB;
            case NEWS:
                return AllFeatureMainTabFragment.FeatureTab.NEWSPAPER_TAB;
            case AUDIO:
                return AllFeatureMainTabFragment.FeatureTab.AUDIO_TAB;
            case VIDEO:
                return AllFeatureMainTabFragment.FeatureTab.COURSES_ONLINE_TAB;
            case NOVEL:
                return AllFeatureMainTabFragment.FeatureTab.NOVEL_TAB;
            case DISNEY:
                return AllFeatureMainTabFragment.FeatureTab.DISNEY_TAB;
            default:
                return AllFeatureMainTabFragment.FeatureTab.CURRENT_TAB;
        }
    }

    public void setContentType(int type) {
        contentType = ContentType.parseType(type);
    }

    private static boolean isNavigateUri(String maybeUri) {
        if (TextUtils.isEmpty(maybeUri)) return false;

        Uri uri = Uri.parse(maybeUri);
        if (uri == null) return false;

        String host = uri.getHost();
        return !TextUtils.isEmpty(host) && TextUtils.equals(host, "navigate");
    }

    /**
     * Delegates to openDeepLink with a fixed title, no widget list and index 0, keeping the url,
     * activity, manager, type and age-check flag.
     */
    public static void openWidgets(String url, @Nullable List<WidgetInfo> widgetInfos, int index, FragmentActivity activity, SpiceManager spiceManager, int type, boolean enableAgeCheck) {
        String title = "-404_ErrorValue";
        openDeepLink(url, title, null, 0, activity, spiceManager, type, enableAgeCheck);
    }

    /**
     * Navigate URIs bypass the age check entirely. With the check on and the warning preference
     * set, the confirmation callback falls back to the current activity if the original one is
     * null or finishing, and opens the link only when the result is true.
     */
    public static void openDeepLink(String url, @Nullable String title, @Nullable final List<WidgetInfo> widgetInfos, int index, final FragmentActivity activity, final SpiceManager spiceManager, final int type, boolean enableAgeCheck) {
        if (isNavigateUri(url)) {
            DeepLinkLauncher.handleDeepLink(url, activity);
            return;
        }

        if (!enableAgeCheck) {
            openLinkWithType(url, title, activity, spiceManager, type);
            return;
        }

        if (AppPreferences.shouldShowContentWarning(activity)) {
            DialogHelper.getInstance().requestConfirmation(activity, new BackgroundTask.ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean matured) {
                    FragmentActivity showDialogActivity = activity;
                    if (showDialogActivity == null || showDialogActivity.isFinishing()) {
                        showDialogActivity = AppConfig.getInstance().getCurrentActivity();
                    }
                    if (matured)
                        openLinkWithType(url, title, showDialogActivity, spiceManager, type);
                }
            });
        } else {
            openLinkWithType(url, title, activity, spiceManager, type);
        }
    }

    private static void openLinkWithType(String url, String title, FragmentActivity activity, SpiceManager spiceManager, int type) {
        // A fresh handler is built per link, so title and contentType do not carry over between
        // links; the static listener still does.
        DeepLinkHandler deepLinkHandler = new DeepLinkHandler(activity, spiceManager);
        deepLinkHandler.setContentType(type);
        deepLinkHandler.handleUrl(url, title);
    }

    public static void setListener(ContentActionListener listener) {
        DeepLinkHandler.listener = listener;
    }

    public void dismissDialog() {
        dialog.dismissDialog();
    }

    /**
     * Called from both constructors; creates the loading dialog only when none exists yet.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new AutoDismissDialog(activity);
        }
    }

    /**
     * Setting the title first keeps loadAudioWidget from replacing it with the response title,
     * unless the given title is empty or null.
     */
    public void loadAudioWidgetTitled(String linkUrl, String title) {
        this.title = title;
        loadAudioWidget(linkUrl);
    }
}
