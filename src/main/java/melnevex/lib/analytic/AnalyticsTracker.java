/*
 * Base for analytics back ends. It gives them shared event names, parameter keys and time-bucket
 * labels, plus abstract logging, session and dispatch hooks for subclasses to implement. State is
 * mostly static and shared by every tracker in the process: the user id read at class load, the
 * screen name, and the two custom dimensions set through setCustomDimensions. Only the Context
 * belongs to each instance.
 */
package melnevex.lib.analytic;

import android.content.Context;

import java.util.List;

import melnevex.lib.analytic.event.ReadingEvent;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.reader.issue.IssueInfo;

public abstract class AnalyticsTracker {
    /**
     * Key paired with one of the range labels below, which name buckets of time spent.
     */
    protected static final String TIME_SPENT_BUCKETED = "Time spent [bucketed]";
    protected static final String CHAPTER = "Chapter";
    protected static final String ACTION = "Action";


    /**
     * Labels only; no code here maps a duration onto them, so subclasses choose the bucket
     * boundaries.
     */
    protected static final String RANGE_0_1 = "0-1";
    protected static final String RANGE_2_5 = "2-5";
    protected static final String RANGE_6_10 = "6-10";
    protected static final String RANGE_11_15 = "11-15";
    protected static final String RANGE_16_30 = "16-30";
    protected static final String RANGE_31_60 = "31-60";
    /**
     * Open-ended top bucket, written as "60++" rather than a numeric range.
     */
    protected static final String RANGE_60_PLUS = "60++";

    /**
     * Parameter keys sent alongside events; a back end must use them exactly as written.
     */
    protected static final String URI_KEY = "URI";
    protected static final String HEAD_CODE_KEY = "HeadCode";
    /**
     * CODE_KEY and CODE_PARAM hold the same text, so either produces the same parameter name.
     */
    protected static final String CODE_KEY = "Code";
    protected static final String MOBILE_KEY = "Mobile";
    protected static final String CUSTOMER_ID_KEY = "Customer_Id";
    protected static final String ID_KEY = "ID";
    protected static final String APP_CODE_KEY = "Appcode";
    protected static final String TITLE_KEY = "Title";
    protected static final String ORIENTATION_KEY = "Orientation";
    protected static final String PAGE_INDEX_KEY = "Page Index";
    protected static final String PAGE_NAME_KEY = "Page Name";
    protected static final String USERNAME_KEY = "Username";
    protected static final String SUBSCRIPTION_KEY = "Subscription";
    protected static final String CODE_PARAM = "Code";
    /**
     * NAME_KEY and NAME_VALUE_KEY are both "Name" and therefore collide as parameter keys.
     */
    protected static final String NAME_KEY = "Name";
    protected static final String ISSUE_KEY = "Issue";
    protected static final String PUBLISHER_KEY = "Publisher";
    protected static final String UUID_KEY = "UUID";
    protected static final String PAID_KEY = "Paid";
    protected static final String TIME_SPENT_KEY = "Time spent";
    protected static final String TIME_SPENT_SECONDS_KEY = "Time spent (s)";
    protected static final String TYPE_KEY = "Type";
    protected static final String NAME_VALUE_KEY = "Name";
    protected static final String MODE_KEY = "Mode";
    protected static final String DEVICE_ID_KEY = "Device ID";
    protected static final String LAST_EVENT_KEY = "Last event";

    /**
     * Plan names reported with purchase and subscription events.
     */
    public static final String PLAN_A_LA_CARTE = "A-La-Carte";
    public static final String PLAN_BUFFET = "Buffet";
    public static final String PLAN_VIP_FREE = "VIP-Free";
    public static final String PLAN_FREE_BACKISSUE = "Free-Backissue";
    /**
     * Unlike the other plan names, this value ends with a slash.
     */
    public static final String PLAN_CORPORATE = "Corporate/";

    public static final String AUDIO_PLAY = "Audio Play";
    public static final String AUDIO_PAUSE = "Audio Pause";

    /**
     * Event names for reading activity inside an issue.
     */
    public static final String MAGAZINE_VIEWED = "Magazine Viewed";
    public static final String PAGE_ENTERED = "Page Entered";
    public static final String PAGE_EXIT = "Page Exit";
    public static final String PAGE_ZOOMED = "Page Zoomed";


    public static final String PAGE_SHARED = "Page Shared";
    public static final String AUDIO_OPENED = "Audio Opened";
    public static final String AUDIO_PLAYED = "Audio Played";

    public static final String DISNEY_VIEWED = "Disney Viewed";
    public static final String DISNEY_OPENED = "Disney Opened";

    /**
     * Starts with a space so it can be appended directly; for example, "Disney Viewed" plus this
     * gives "Disney Viewed +disney".
     */
    public static final String DISNEY_SUFFIX = " +disney";

    /**
     * Read once when the class loads; a later sign-in or sign-out does not change it, and a
     * missing session at load time leaves it empty.
     */
    private static String userAnalyticsId = readUserAnalyticsId();

    /**
     * Walks the session, account and profile in turn, returning an empty string as soon as any
     * link is null.
     */
    private static String readUserAnalyticsId() {
        UserSessionManager manager = UserSessionManager.getInstance();
        if (manager == null || manager.getUserSession() == null
                || manager.getUserSession().getAccount() == null
                || manager.getUserSession().getAccount().getProfile() == null) {
            return "";
        }
        // Concatenating with an empty string turns whatever type the user id has into its string
        // form.
        return "" + manager.getUserSession().getAccount().getProfile().getUserId();
    }

    public static final String READER = "Reader";

    public static final String HOME = "Home";

    /**
     * Values for yes/no parameters such as the Paid key.
     */
    public static final String YES = "Yes";
    public static final String NO = "No";

    public static final String ISSUE_SHARED = "Issue Shared";
    public static final String DEVICE_REMOVED = "Device Removed";

    public static final String BOOK_VIEWED = "Book Viewed";
    public static final String MAGAZINE_OPENED = "Magazine Opened";
    public static final String BOOK_OPENED = "Book Opened";
    public static final String CATEGORY_SELECTED = "Category Selected";
    public static final String ISSUE_REMOVED = "Issue Removed";

    /**
     * Screen names used for screen-view events.
     */
    public static final String SCREEN_MY_SHELF = "Screen - My Shelf";
    public static final String SCREEN_MY_SHELF_READING = "Screen - My Shelf Reading";
    public static final String SCREEN_BACK_ISSUES = "Screen - Back Issues";
    /**
     * This one uses an en dash (U+2013) where the other screen names use a hyphen, so exact string
     * matches must keep it.
     */
    public static final String SCREEN_HELP = "Screen \u2013 Help";
    public static final String SCREEN_FEATURED_NEWSPAPERS = "Screen - Featured Newspapers";
    public static final String SCREEN_BROWSE = "Screen - Browse";
    public static final String SCREEN_FEATURED_MAGAZINES = "Screen - Featured Magazines";
    public static final String SCREEN_CATEGORIES = "Screen - Categories";
    public static final String SCREEN_SEARCH = "Screen - Search";
    public static final String SCREEN_ISSUE_LIST = "Screen - Issue List";
    public static final String SCREEN_FEATURED_BOOKS = "Screen - Featured Books";
    public static final String SCREEN_TOP_CHARTS = "Screen - Top Charts";
    public static final String SCREEN_ISSUE_DETAIL = "Screen - Issue Detail";
    public static final String PURCHASED = "Purchased";
    public static final String GET_SAMPLE = "Get Sample";
    public static final String SIGN_IN_SKIPPED = "Sign-in Skipped";
    public static final String ISSUE_RESTORED = "Issue Restored";
    public static final String SUBSCRIPTION_PURCHASED = "Subscription Purchased";
    public static final String BACK_ISSUE_VIEWED = "Back issue Viewed";
    public static final String MY_DEVICES_VIEWED = "My Devices Viewed";
    public static final String SUBSCRIBER_CODE_REDEEMED = "Subscriber Code Redeemed";
    public static final String BANNER_CLICKED = "Banner Clicked";
    public static final String INTERACTIVE_CLICKED = "Interactive Clicked";
    public static final String ISSUE_DETAIL_VIEWED = "Issue Detail Viewed";
    public static final String ISSUE_PREVIEWED = "Issue Previewed";
    public static final String SIGNED_IN = "Signed In";
    public static final String SIGNED_OUT = "Signed out";
    public static final String CREATE_ACCOUNT = "Create an Account";
    public static final String APP_LAUNCH = "App launch";
    public static final String RESTORE_PURCHASE = "Restore purchase";

    /**
     * Static, so a value set through one tracker is seen by all of them.
     */
    protected static String customDimensionOne;
    protected static String customDimensionTwo;
    /**
     * Reads "Empty" until setScreenName is called; only one value exists for the whole process.
     */
    private static String screenName = "Empty";

    /**
     * The only per-instance state; subclasses reach it through getContext.
     */
    private Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public static void setScreenName(String screenName) {
        AnalyticsTracker.screenName = screenName;
    }

    public static String getScreenName() {
        return screenName;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The abstract hooks below carry no shared behaviour; each subclass decides how to send every
     * call.
     */
    public abstract void logScreenView(String headCode);

    public abstract void logSearch(String title);

    public abstract void logInteraction(String interaction, ReadingEvent event);

    public abstract void logEvent(String headCode, String title);

    public abstract void logEventWithLabels(String code, String titleCode, String tierCodeValue);

    public abstract void logCustomEvent(String headCode, String categoryValue);

    public abstract void logTimedEvent(String code, String titleCode);

    public abstract void logItemAction(IssueInfo i, String mode);

    /**
     * The first argument names which interactive element on the page the event concerns.
     */
    public abstract void logPageView(AnalyticsTracker.ContentElement code, int size, String headCode, String title, String code2, String name, String publisher, int bundleSize);

    public abstract void logDownloadState(IssueInfo issueInfo, boolean bundled);

    public abstract void logAccount(String headCode, String username, String tierCode, String titleCode, String valueNameCode);

    public abstract void logLink(String headCode, String name);

    public abstract void logPagesRead(String headCode, String name, String modeCode, String titleCode, String valCode, int pagesRead, int pages);

    public abstract void logMagazineTiming(String pageCode, String valueNameCode, String modeCode, String titleCode, String valCode, String mode, int timeSpent, int sessionTimeSpent);

    public abstract void logMagazineAction(String orientation, String pageName, String modeCode, String titleCode, String valCode);

    public abstract void logSignInEvent(String code, String eventCode, String modeCode, boolean eventCodeMode, String valueNameCode, int codeParamValue, int subscriptionValue, String nameKeyValue);

    public abstract void logCategory(String headCode, String name, String tierCode, String pageIdValCode, String keyCode);

    /**
     * The first argument is the pan/zoom state being reported.
     */
    public abstract void logPanZoom(AnalyticsTracker.PanZoomState eventName, int pageIndex, String issueValue, String titleValue, String nameValue, String publisherValue, String paidCode, String panZoomCode);

    public abstract void logDeviceRemoved(String valueNameCode);

    public abstract void logBannerView(String category, String action, String label, String name);

    public abstract void logAdView(String category, String action, String label, String name, String code2, int code, int bundleSize);

    public abstract void logVideoEvent(String category, String action, String label, String name, String code2, String code, int value, int size);

    public abstract void logRegion(String category, String region);

    public abstract void logLanguage(String category, String language);

    public abstract void logSubscription(String headCode, String titleCodeValue, String tierCode, String codeTierCode, String eventCodeFlag);

    public abstract void logPurchase(String headCode, String titleCodeValue, String tierCode, String codeTierCode, String eventCodeFlag);

    /**
     * Paired hooks; the activities in this package open a session on resume and close it on pause.
     */
    public abstract void startSession();

    public abstract void endSession();

    public abstract void startTracking();

    public abstract void stopTracking();

    public abstract void logBucket(String category, String action, String label, List<LaunchItem> launchItems);

    public abstract void logViewDuration(String category, String action, String label, int milliseconds, int seconds, String userLabel);

    public abstract void logAudioProgress(String category, String action, String label, String testLabel, int milliseconds, int seconds);

    public abstract void logFeatureUse(String category, String action, String label, String labelName, String name, int seconds);

    public abstract void logResume();

    public abstract void logNotification(String category, String action, String label, String name);

    /**
     * flush and dispatch are hooks for sending queued data; what they buffer is up to the
     * subclass.
     */
    public abstract void flush();

    public abstract void logIssueRestore(String issueCode);

    public abstract void logAppLaunch();

    public abstract void logDeepLink(String uri);

    public abstract void dispatch();

    public abstract void logSignOut();

    public abstract void logSignedOut();

    /**
     * Although this is an instance method, it writes static fields, so the last call from any
     * tracker wins for all trackers.
     */
    protected void setCustomDimensions(String customDimensionOne, String customDimensionTwo) {
        AnalyticsTracker.customDimensionOne = customDimensionOne;
        AnalyticsTracker.customDimensionTwo = customDimensionTwo;
    }

    public enum PanZoomState {
        Panning, ZoomedOut, ZoomedIn
    }

    public enum ContentElement {
        SlideshowButton, ImageView360, PageLink, EmbeddedVideo, PopupVideoButton, ImageWidget, UrlLink, EmailLink, AudioPlayer
    }

    /**
     * The constants are lowercase, so name() yields values such as "free" and "premium" unchanged.
     */
    public enum SubscriptionTier {
        free, basic, premium, value
    }
}
