/*
 * Application base class that sends analytics hits through a Google Analytics Tracker, which
 * subclasses supply via getTracker, and holds many string and number constants that callers pass
 * as screen names, categories, actions, labels and values. trackEvent, trackEventNoValue and
 * sendEventWithTag all delegate to sendEvent. sendEvent builds an event hit, drops the value when
 * it equals the internal no-value marker, sends the hit, then tags InsiderTracker with the
 * category when an Activity is given. trackPurchase may generate a transaction id, wraps one
 * Product and a purchase ProductAction in a screen-view hit and sends it. Screen names and fields
 * are set on the shared tracker itself, so they carry over to later hits.
 */
package melnevex.lib;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;

import melnevex.lib.analytic.event.InsiderTracker;
import melnevex.lib.app.AppConfig;
import melnevex.lib.debug.BuildEnvironment;

public abstract class AnalyticsApplication extends MultiDexApplication {

    /**
     * Every method in this class asks getTracker for APP_TRACKER; no other key exists.
     */
    public enum TrackerId {
        APP_TRACKER
    }

    /**
     * The send methods never read this map themselves; they call getTracker, and subclasses reach
     * the map through getTrackers.
     */
    HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

    // Screen names, event categories, actions and labels sent to analytics.

    public final static String DATE = "Date";

    public final static String RANK = "Rank";

    public final static String PREMIUM = "Premium";

    public final static String BASIC = "Basic";

    public final static String FREE = "Free";

    public final static String VALUE = "Value";

    public final static String STORE_BRAND = "shelfapp";

    public final static String ALTERNATE_BRAND = "appo";

    public final static String TITLE = "Title";

    public final static String LOCK = "Lock";

    public final static String UNLOCK = "Unlock";

    public final static String NIGHT = "Night";

    public final static String SEPIA = "Sepia";

    public final static String NORMAL_LABEL = "Normal";

    public final static String DOUBLE_PAGE = "Double Page";

    public final static String SINGLE_PAGE = "Single Page";

    public final static String RTL = "RTL";

    public final static String ADDED = "Added";

    public final static String RECENT = "Recent";

    public final static String ITEM = "Item";

    public final static String DAY_REMAINING_LABEL = "Day Remaining";

    public final static String LIST_LABEL = "List";


    /**
     * Plain int codes whose values equal their numeric suffix, from 1 to 19; CODE_13 and CODE_16
     * have no _B twin.
     */
    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_3 = 3;

    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;

    public static final int CODE_6 = 6;

    public static final int CODE_7 = 7;

    public static final int CODE_8 = 8;

    public static final int CODE_9 = 9;

    public static final int CODE_10 = 10;

    public static final int CODE_11 = 11;

    public static final int CODE_12 = 12;

    public static final int CODE_13 = 13;

    public static final int CODE_14 = 14;

    public static final int CODE_15 = 15;

    /**
     * Each _B constant holds the same value as the unsuffixed constant of the same number, so a
     * received int alone cannot tell, for example, CODE_15_B from CODE_15.
     */
    public static final int CODE_15_B = 15;

    public static final int CODE_16 = 16;

    public static final int CODE_17 = 17;

    public static final int CODE_17_B = 17;

    public static final int CODE_18 = 18;

    public static final int CODE_18_B = 18;

    public static final int CODE_19 = 19;

    public static final int CODE_19_B = 19;

    public static final int CODE_1_B = 1;

    public static final int CODE_2_B = 2;

    public static final int CODE_3_B = 3;

    public static final int CODE_4_B = 4;

    public static final int CODE_5_B = 5;

    public static final int CODE_6_B = 6;

    public static final int CODE_7_B = 7;

    public static final int CODE_8_B = 8;

    public static final int CODE_9_B = 9;

    public static final int CODE_10_B = 10;

    public static final int CODE_11_B = 11;

    public static final int CODE_12_B = 12;

    public static final int CODE_14_B = 14;



    public static final String READ = "read";

    public static final String LISTEN = "listen";
    public static final String VIDEO = "video";

    /**
     * LATER and LATER_OPTION are the same string, so an equals check cannot tell which constant a
     * caller used.
     */
    public static final String LATER = "later";

    public static final String LATER_OPTION = "later";

    public static final String BOOK = "book";

    public static final String MAGAZINE = "magazine";

    public static final String AUDIO = "audio";

    public static final String EMPTY_TYPE = "";

    public static final String EMPTY_PARAMETER = "";

    public static final String EMPTY_ACTION = "";

    public static final String EMPTY_LABEL = "";

    public static final String FREE_TRIAL_ACTIVATION = "free-trial-activation";

    public static final String SUBSCRIBE = "subscribe";

    public static final String UNSUBSCRIBE = "unsubscribe";

    public static final String PROMOTIONAL = "promotional";

    public static final String PROMOTION = "promotion";

    public static final String LINK = "link";

    public static final String CONNECT_WITH_FACEBOOK = "connect-with-facebook";

    public static final String PURCHASE_CANCEL = "purchase-cancel";

    public static final String INTERACTIVE_SLIDESHOWBUTTON = "interactive-slideshowbutton";

    public static final String INTERACTIVE_IMAGEWIDGET = "interactive-imagewidget";

    public static final String INTERACTIVE_IMAGEVIEW360 = "interactive-imageview360";

    public static final String INTERACTIVE_INLINEIMAGESCROLLER = "interactive-inlineimagescroller";

    public static final String INTERACTIVE_ITEMHIGHLIGHTER = "interactive-itemhighlighter";

    public static final String INTERACTIVE_PAGELINK = "interactive-pagelink";

    public static final String INTERACTIVE_EMBEDDEDVIDEO = "interactive-embeddedvideo";

    public static final String INTERACTIVE_POPUPVIDEOBUTTON = "interactive-popupvideobutton";

    public static final String INTERACTIVE_URLLINK = "interactive-urllink";
    public static final String INTERACTIVE_EMAILLINK = "interactive-emaillink";

    public static final String INTERACTIVE_IMAGESCROLLWIDGET = "interactive-imagescrollwidget";
    public static final String INTERACTIVE_AUDIOPLAYER = "interactive-audioplayer";

    public static final String GUIDE_ITEM_CLICK = "guide-item-click";
    public static final String TOP_CHARTS = "top-charts";
    public static final String DISCOVER_ITEM_OPTION = "discover-item-option";
    public static final String NEW_RELEASE = "new-release";
    public static final String FEATURED = "featured";
    public static final String TRY_SAMPLE = "try-sample";
    public static final String PLAY_SAMPLE = "play-sample";
    public static final String PAUSE_SAMPLE = "pause-sample";
    public static final String VIEW_BUFFET_PACKAGE = "view-buffet-package";
    public static final String PURCHASE_OPTION_ITEM_CLICK = "purchase-option-item-click";
    public static final String LIBRARY_ITEM_OPTION = "library-item-option";

    public static final String READER_NAVIGATION = "reader-navigation";

    public static final String READER_THUMBNAIL = "reader-thumbnail";
    public static final String BOOKMARK = "bookmark";

    public static final String READER_BOOKMARK = "reader-bookmark";

    public static final String READER_THUMBNAIL_LIST = "reader-thumbnail-list";

    public static final String READER_PREFERENCE = "reader-preference";

    public static final String READER_PAGE = "reader-page";

    public static final String READER_INTERACTIVE = "reader-interactive";

    public static final String BROWSE = "browse";
    public static final String CATEGORIES = "categories";
    public static final String SEE_ALL = "see-all";

    /**
     * BROWSE_SCREEN and CATEGORIES_SCREEN repeat the strings of BROWSE and CATEGORIES, so either
     * pair matches the same values in equals checks.
     */
    public static final String BROWSE_SCREEN = "browse";
    public static final String CATEGORIES_SCREEN = "categories";
    public static final String TOPCHART = "topchart";

    public static final String SEARCH_BOOK = "search-book";

    public static final String SEARCH_MAGAZINE = "search-magazine";

    public static final String SEARCH_AUDIOBOOK = "search-audiobook";

    public static final String SEARCH_DISNEY = "search-disney";

    public static final String SHOP_DETAIL = "shop-detail";

    public static final String SHOP_DETAIL_CATEGORY = "shop-detail-category";

    public static final String SHOP_DETAIL_PUBLISHER = "shop-detail-publisher";

    public static final String SHOP_DETAIL_ADS = "shop-detail-ads";

    public static final String SHOP_DETAIL_ITEM_CLICK = "shop-detail-item-click";

    public static final String SHOP_ITEM_CLICK = "shop-item-click";
    public static final String SHOP_EXPLORE_ITEM_CLICK = "shop-explore-item-click";
    public static final String SHOP_EXPLORE_SEEALL_ITEM_CLICK = "shop-explore-seeall-item-click";

    public static final String REGISTERED_DEVICES = "registered-devices";
    public static final String ADD_WISHLIST = "add-wishlist";
    public static final String REMOVE_WISHLIST = "remove-wishlist";

    public static final String REMOVE_DEVICE = "remove-device";

    public static final String SCREEN_ROTATION = "screen-rotation";

    public static final String READER_ADS = "reader-ads";
    public static final String CHANGE_PASSWORD = "change-password";
    public static final String PARENTAL_CONTROL = "parental-control";

    public static final String SET_PASSWORD = "set-password";

    public static final String PROFILE = "profile";
    public static final String REMOVE_FROM_LIBRARY = "remove-from-library";
    public static final String SET_PARENTAL = "set-parental";
    public static final String LIBRARY_ITEM = "library-item";

    public static final String UNDER_17 = "Under 17";
    public static final String AGE_17_PLUS = "Age 17+";

    public static final String NORMAL = "normal";
    public static final String LIBRARY = "library";
    public static final String CHECKOUT = "checkout";

    public static final String SEARCH = "search";
    public static final String UNKNOWN = "unknown";

    public static final String SORT= "sort";
    public static final String FILTER = "filter";

    public static final String SHARE = "share";

    public static final String CONNECT_TWITTER = "connect-twitter";
    public static final String CONNECT_FACEBOOK = "connect-facebook";

    public static final String FREE_TRIAL_REDEEMED = "free-trial-redeemed";

    public static final String PROFILE_EDIT = "profile-edit";

    public static final String EMAIL = "Email";

    public static final String FACEBOOK = "Facebook";

    public static final String TWITTER = "Twitter";
    public static final String LINE = "Line";
    public static final String MESSAGE = "Message";
    public static final String OTHER = "Other";

    public static final String CLICK_VIEW_DETAIL = "click-view-detail";
    public static final String CLICK_SEEALL = "click-seeall";
    public static final String CLICK_BANNER_ONEDAY_PACKAGE = "click-banner-oneday-package";
    public static final String CLICK_TIMER = "click-timer";
    public static final String CLICK_HIDE_TIMER = "click-hide-timer";
    public static final String CLICK_COVER_READ_NOW = "click-cover-read-now";

    public static final String CLICK_READNOW_VIP_FREE = "click-readnow-vip-free";
    public static final String BANNER_DIALOG_CLICK_BUY_NOW = "banner-dialog-click-buy-now";
    public static final String TIMEOUT_DIALOG_CLICK_VIEW_DETAIL = "timeout-dialog-click-view-detail";
    public static final String TIMEOUT_DIALOG_CLICK_BUY_ONEDAY_PACKAGE = "timeout-dialog-click-buy-oneday-package";
    public static final String TIMEOUT_DIALOG_CLICK_WATCH_VIDEO_EXTEND = "timeout-dialog-click-watch-video-extend";

    public static final String DIALOG_WATCH_VIDEO_FINISH_CLICK_GET_EXTEND = "dialog-watch-video-finish-click-get-extend";

    public static final String DISCOVER_GROUP = "discover-group";
    public static final String DISCOVER_LIST = "discover-list";
    public static final String DISCOVER_DETAIL = "discover-detail";
    public static final String DISCOVER_DETAIL_BACKISSUES = "discover-detail-backissues";

    public static final String FOLLOWING_LIST = "following-list";
    public static final String WISH_LIST = "wish-list";
    public static final String LIBRARY_COLLECTION = "library-collection";
    public static final String CHANGE_VIEW = "change-view";

    public static final String LIST = "list";
    public static final String COVER = "cover";

    public static final String JUMP_TO_PAGE = "jump-to-page";

    public static final String BUY_NOW = "buy-now";

    public static final String COPY = "copy";
    public static final String MOVE = "move";
    public static final String DELETE = "delete";

    public static final String VIEW_DETAIL = "view-detail";

    public static final String BUY_BUFFET_PACKAGE = "buy-buffet-package";
    public static final String BUY_OPTION_PLUS_BUFFET_CLICK = "buy-option-plus-buffet-click";
    public static final String SEE_ALL_CLICK_VIEW_DETAIL = "see-all-click-view-detail";
    public static final String SEE_ALL_CLICK_HIDE_TIMER = "see-all-click-hide-timer";
    public static final String SEE_ALL_CLICK_COVER_READ_NOW = "see-all-click-cover-read-now";
    public static final String BUY_BUFFET_YEARLY = "buy-buffet-yearly";
    public static final String BUY_BUFFET_MONTHLY = "buy-buffet-monthly";
    public static final String SEE_ALL_BUFFET_PACKAGE = "see-all-buffet-package";

    public static final String BUY_PURCHASE_OPTION = "buy-purchase-option";
    public static final String BUY_ALACARTE = "buy-alacarte";
    public static final String BUFFET_MODE = "buffet-mode";
    public static final String ALACARTE_MODE = "alacarte-mode";

    public static final String STOP_DOWNLOAD = "stop-download";
    public static final String BUFFET_1D_PACKAGE = "buffet-1d-package";
    public static final String BUFFET_PROMO_PACKAGE = "buffet-promo-package";

    public static final String MAIN_CATEGORY = "main-category";
    public static final String SUB_CATEGORY = "sub-category";
    public static final String PRIMARY_CATEGORY_ID = "primary-category-id";
    public static final String PRIMARY_CATEGORY_NAME = "primary-category-name";
    public static final String SECONDARY_CATEGORY_ID = "secondary-category-id";
    public static final String SECONDARY_CATEGORY_NAME = "secondary-category-name";
    public static final String PUBLISHER_ID = "publisher-id";
    public static final String PUBLISHER_NAME = "publisher-name";
    public static final String THEME = "theme";

    public static final String READING_MODE = "reading-mode";

    public static final String MONTHLY_SUBSCRIPTION = "monthly-subscription";

    public static final String YEARLY_SUBSCRIPTION = "yearly-subscription";

    public static final String READING_DIRECTION = "reading-direction";

    public static final String BACK_ISSUES = "back-issues";

    public static final String PURCHASED = "purchased";

    public static final String IN_APP = "in-app";

    public static final String WRITER = "writer";

    public static final String READ_NOW = "read-now";

    public static final String COMIC = "comic";

    public static final String DISNEY = "disney";

    /**
     * Same string as VIDEO; the two are interchangeable in comparisons.
     */
    public static final String VIDEO_2 = "video";

    public static final String NEWSPAPER = "newspaper";

    public static final String NOVEL = "novel";

    public static final String ARTICLE = "article";

    public static final String LISTEN_NOW = "listen-now";

    public static final String VIP_FREE_ADS = "vip-free-ads";

    public static final String ADS_NOT_READY = "ads-not-ready";

    public static final String ADS_DISPLAY = "ads-display";

    public static final String ADS_DISPLAY_INFO = "ads-display-info";

    public static final String PREVIEW = "preview";
    public static final String SAVE = "save";
    public static final String SUBMIT = "submit";
    public static final String DOWNLOAD = "download";

    public static final String ADS_FINISHED_REWARD = "ads-finished-reward";
    public static final String ADS_CLICK = "ads-click";
    public static final String ADS_NETWORK = "ads-network";
    public static final String ADS_TRANSACTION_TYPE = "ads-transaction-type";
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER = "banner";
    public static final String NATIVE = "native";
    public static final String REQUEST_EXTEND = "request-extend";
    public static final String EXTEND = "extend";

    public static final String NEW_COLLECTION = "new-collection";

    public static final String ADD_TO_LIBRARY = "add-to-library";

    public static final String BUY_PACKAGE_SUBSCRIBE = "buy-package-subscribe";

    public static final String BUY_PACKAGE_SINGLE = "buy-package-single";

    public static final String BUY_PACKAGE_BANNER = "buy-package-banner";

    public static final String REMOVE_COLLECTION = "remove-collection";

    public static final String SELECT_COLLECTION = "select-collection";

    public static final String DAY_REMAINING = "day-remaining";

    public static final String SIGN_OUT = "sign-out";

    /**
     * Ready-made value arguments for trackEvent; ZERO_LONG is sent as a real value of 0, unlike
     * the marker trackEventNoValue uses to leave the value out.
     */
    public static final long ONE_LONG = 1;

    public static final long ZERO_LONG = 0;

    // Marks an event sent without a value.
    private static final long UNSET_DURATION = -99;


    /**
     * Every send path calls this with APP_TRACKER and calls methods on the result at once, so an
     * implementation must return a non-null Tracker or the send throws a NullPointerException.
     * Some methods call it several times per hit, so a screen name set on one call only reaches
     * the sent hit if each call returns the same instance.
     */
    abstract public Tracker getTracker(TrackerId trackerId);

    /**
     * Sends the builder the caller prepared, after forcing the tracker's screen name to
     * "transaction" and storing itemName on the tracker; both values stay on the tracker and also
     * apply to hits sent later by other methods.
     */
    public void sendTransaction(HitBuilders.ScreenViewBuilder transaction, String itemName) {

        getTracker(TrackerId.APP_TRACKER).setScreenName("transaction");

        getTracker(TrackerId.APP_TRACKER).set("", itemName);

        getTracker(TrackerId.APP_TRACKER).send(transaction.build());
    }


    /**
     * Returns the field itself rather than a copy, so changes made by the caller alter the map
     * this object holds.
     */
    protected HashMap<TrackerId, Tracker> getTrackers() {
        return trackers;
    }

    /**
     * Creates a purchase action for e-commerce tracking.
     */
    public ProductAction createPurchaseHit(String transactionId, double shippingCost,
                                                 String shippingCurrencyCode) {

        // Only builds the action; nothing is sent until a caller adds it to a hit builder.
        // shippingCurrencyCode becomes the transaction affiliation and shippingCost becomes the
        // revenue, while tax and shipping are always 0; for example ("T1", 4.99, "USD") yields id
        // T1, affiliation USD, revenue 4.99.
        return (new ProductAction("purchase"))
                .setTransactionId(transactionId)
                .setTransactionAffiliation(shippingCurrencyCode)
                .setTransactionRevenue(shippingCost)
                .setTransactionTax(0).setTransactionShipping(0);
    }

    /**
     * Builds one product without sending it; the SKU becomes the product id, and price and
     * quantity are set exactly as given, with no range check.
     */
    public Product createItemHit(String productSKU, String productName, String productCategean, double productPrice, int productQuanan) {

        return (new Product())
                .setName(productName)
                .setId(productSKU)
                .setCategory(productCategean)
                .setPrice(productPrice)
                .setQuantity(productQuanan);
    }

    /**
     * Sends a single-product purchase as a screen-view hit. An order id may be generated first.
     * The Product and a purchase ProductAction are then built and attached, the screen name and
     * productAction are stored on the tracker, and the hit is sent. productTotal, not price times
     * quantity, becomes the revenue, and productSKU becomes the product id.
     */
    public void trackPurchase(
            String orderId,
            String productSKU,
            String productName,
            String productCategory,
            double productTotal,
            double productPrice,
            int productQuanan,
            String productCurrenan,
            String productAction,
            String screenName
    )
    {
        HitBuilders.ScreenViewBuilder mPurchaseBuilder;

        // Any exception from reading the environment or the config is caught here, so the purchase
        // is still sent with orderId as passed in.
        try {

            // environments 0 and 1 get a generated transaction id when none is given
            if (
                    BuildEnvironment.Environment2.getEnvironment(AppConfig.getInstance().getContext()) == 0
                            || (BuildEnvironment.Environment2.getEnvironment(AppConfig.getInstance().getContext()) == 1)
            )

            {
                // Only environments 0 and 1 fill an empty or null orderId, using the milliseconds
                // the current thread has been running; a thread time of 1234 gives
                // "TransactionId-1234". In other environments an empty id is sent unchanged.
                if(TextUtils.isEmpty(orderId))
                    orderId = "TransactionId-"+ SystemClock.currentThreadTimeMillis();
            }

        } catch (Exception e) {

            // Only the stack trace is printed; the method goes on to build and send the hit.
            e.printStackTrace();
        }

        //PRODUCT
        Product mProduct = new Product()
                .setName(productName)
                .setId(productSKU)
                .setCategory(productCategory)
                .setPrice(productPrice)
                .setQuantity(productQuanan);

        // Mirrors createPurchaseHit: productCurrenan goes into the affiliation field and
        // productTotal into revenue. With price 2.5, quantity 2 and total 5.0, the product shows
        // 2.5 times 2 and the revenue 5.0; a total that disagrees with price times quantity is
        // sent as given.
        ProductAction mPurchase =
                new ProductAction("purchase")
                        .setTransactionId(orderId)
                        .setTransactionAffiliation(productCurrenan)
                        .setTransactionRevenue(productTotal)
                        .setTransactionTax(0)
                        .setTransactionShipping(0);


        // A screen view, not an event, carries the e-commerce data, so the product and action
        // travel under the screen name set below.
        mPurchaseBuilder = new HitBuilders.ScreenViewBuilder()
                .addProduct(mProduct)
                .setProductAction(mPurchase);

        // An empty or null screenName falls back to "transaction"; unlike sendEvent, this method
        // always overwrites the tracker's screen name.
        getTracker(TrackerId.APP_TRACKER).setScreenName(TextUtils.isEmpty(screenName) ? "transaction" : screenName);

        // Stored on the tracker rather than on this hit, so productAction stays attached to later
        // hits until the same key is overwritten.
        getTracker(TrackerId.APP_TRACKER).set("", productAction);

        getTracker(TrackerId.APP_TRACKER).send(mPurchaseBuilder.build());
    }

    /**
     * Sends a caller-built screen-view hit; an empty or null screenName leaves whatever screen
     * name the tracker already holds, which may be one set by an earlier purchase.
     */
    public void trackTransactionEvent(String screenName, HitBuilders.ScreenViewBuilder builder) {

        if (!TextUtils.isEmpty(screenName)) getTracker(TrackerId.APP_TRACKER).setScreenName(screenName);

        getTracker(TrackerId.APP_TRACKER).send(builder.build());
    }

    /**
     * Passes a null screen name, so the event goes out under the tracker's current screen name. A
     * value of -99 equals the no-value marker and is dropped.
     */
    public void trackEvent(String category, String action, String label, long value, Activity context) {
        sendEvent(null, category, action, label, value, context);
    }

    /**
     * Same as trackEvent, but the hit carries no value field at all.
     */
    public void trackEventNoValue(String category, String action, String label, Activity context) {
        sendEvent(null, category, action, label, UNSET_DURATION, context);
    }

    /**
     * Builds the event from category, action and label and sends it through the app tracker; only
     * after the send does it tag Insider with the category. For example, sendEvent(null,
     * "reader-page", "jump-to-page", "", 5, null) sends value 5 under the current screen name and
     * skips the tag.
     */
    public void sendEvent(String screenName, String category, String action, String label, long value, Activity context)
    {
        HitBuilders.EventBuilder builder =
                new HitBuilders.EventBuilder();

        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(
                label);

        // Any event passed -99, even deliberately, goes out without a value.
        if (value != UNSET_DURATION) {
            builder.setValue(value);
        }

        Tracker tracker = getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);

        // The screen name changes only when one is given, and it then stays on the tracker for
        // later hits from every method here.
        if (!TextUtils.isEmpty(screenName))
            tracker.setScreenName(screenName);

        tracker.send(builder.build());

        // A null Activity skips only the Insider tag; the analytics hit has already been sent.
        if (context != null)
            InsiderTracker.getInstance().trackTag(context, category);

    }

    /**
     * The Insider tag still depends on context being non-null, exactly as in sendEvent, and the
     * event carries no value.
     */
    public void sendEventWithTag(String screenName, String category, String action, String label, Activity context) {

        sendEvent(screenName, category, action, label, UNSET_DURATION, context);
    }

}
