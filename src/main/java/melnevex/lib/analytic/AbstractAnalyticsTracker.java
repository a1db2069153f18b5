/*
 * Defines the analytics contract that concrete trackers implement. It holds a fixed vocabulary of
 * event names, screen names, property keys and property values as string constants, plus one
 * abstract track method per user action or screen and four lifecycle hooks. A tracker built
 * through the public constructor keeps an Android Context that subclasses read back through
 * getContext. The screen name and title, and the placeholder for empty values, are static fields,
 * so a change made through any instance or class call is seen by every tracker. Nested enums name
 * subscription plans, billing periods, package tiers and content widget kinds.
 */
package melnevex.lib.analytic;

import android.content.Context;

import java.util.List;

import melnevex.lib.analytic.event.MagazineEvent;
import melnevex.lib.analytic.event.ReadingEvent;
import melnevex.lib.device.AppVendor;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ui.reader.issue.IssueInfo;

public abstract class AbstractAnalyticsTracker {
    /**
     * Public vocabulary. Callers compare and record the string value, not the field name, so
     * editing a value changes what every caller emits while the code still compiles.
     */
    public static final String aboutViewed = "About Viewed";
    public static final String accountCreated = "Account Created";
    public static final String appLaunch = "App Launch";
    public static final String audioAdded = "Audio Added";
    public static final String audioDetailViewed = "Audio Detail Viewed";
    public static final String backIssues = "Back Issues";
    public static final String bannerClicked = "Banner Clicked";
    /**
     * basicValue and premiumValue have the same text as PackageTier.Basic.name() and
     * PackageTier.Premium.name(), so either form produces the same string.
     */
    public static final String basicValue = "Basic";
    public static final String bookAdded = "Book Added";
    public static final String bookDetailViewed = "Book Detail Viewed";
    public static final String buffetPackagePurchased = "Buffet Package Purchased";
    public static final String categoryList = "Category List";
    public static final String categoryListViewed = "Category List Viewed";
    public static final String categoryMenuSelected = "Category Menu Selected";
    public static final String createAnAccount = "Create an Account";
    public static final String createAccountCancelClicked = "Create an Account - Cancel Clicked";
    public static final String createAccountRegisterClicked = "Create an Account - Register Clicked";
    public static final String detail = "Detail";
    public static final String discover = "Discover";
    /**
     * EventTracker.isTrackedEvent switches on the literal texts of the four Discover category
     * constants. Changing any of these values here makes it stop matching there.
     */
    public static final String discoverAudios = "Discover:Audios";
    public static final String discoverBooks = "Discover:Books";
    public static final String discoverDisney = "Discover:Disney";
    public static final String discoverMagazines = "Discover:Magazines";
    public static final String discoverOnlineCourse = "Discover:Online Course";
    public static final String explore = "Explore";
    public static final String freeTrial = "Free Trial";
    public static final String freeTrialFacebookRedeemed = "Free Trial - Facebook Redeemed";
    public static final String freeTrialFacebookShared = "Free Trial - Facebook Shared";
    public static final String freeTrialNotShareFacebook = "Free Trial - Not Share Facebook";
    public static final String freeTrialOtpRedeemed = "Free Trial - Otp Redeemed";
    public static final String freeTrialOtpViewed = "Free Trial - Otp Viewed";
    public static final String freeTrialPhoneViewed = "Free Trial - Phone Viewed";
    public static final String guide = "Guide";
    public static final String help = "Help";
    public static final String home = "Home";
    public static final String issueAdded = "Issue Added";
    public static final String issueDetailViewed = "Issue Detail Viewed";
    public static final String issuePreviewed = "Issue Previewed";
    public static final String issueSubscribed = "Issue Subscribed";
    public static final String issueUnsubscribed = "Issue Unsubscribed";
    public static final String library = "Library";
    public static final String libraryUpdated = "Library Updated";
    public static final String magazineDetail = "Magazine Detail";
    public static final String myDevicesViewed = "My Devices Viewed";
    public static final String myPackagesViewed = "My Packages Viewed";
    public static final String mySubscriptionViewed = "My Subscription Viewed";
    public static final String no = "No";
    public static final String notificationsViewed = "Notifications Viewed";
    public static final String premiumValue = "Premium";
    public static final String promotionalCodeRedeem = "Promotional Code Redeem";
    public static final String promotionalCodeViewed = "Promotional Code Viewed";
    public static final String purchaseClicked = "Purchase Clicked";
    public static final String reader = "Reader";
    public static final String search = "Search";
    public static final String settings = "Settings";
    public static final String signIn = "Sign In";
    public static final String signInFacebookClicked = "Sign In - Sign in with Facebook Clicked";
    public static final String signInHereClicked = "Sign In - Sign in here Clicked";
    public static final String signInLaterClicked = "Sign In - Later Clicked";
    public static final String signInMelnevexCancelClicked = "Sign In Melnevex - Cancel Clicked";
    public static final String signInMelnevexClicked = "Sign In Melnevex - Sign in Clicked";
    public static final String signInMelnevexForgotPasswordClicked = "Sign In Melnevex - Forgot Password Clicked";
    public static final String signInSkipped = "Sign in Skipped";
    public static final String signedIn = "Signed in";
    public static final String signedOut = "Signed out";
    public static final String store = "Store";
    public static final String subscriptions = "Subscriptions";
    public static final String termsOfServiceClicked = "Terms of Service Clicked";
    public static final String yes = "Yes";
    private static final String categoryMenu = "Category Menu";
    private static final String optionMenu = "Option Menu";
    /**
     * Not final, unlike the other constants. setEmptyValue replaces it for every tracker in the
     * process.
     */
    private static String emptyValue = "Empty";
    protected static final String activeSubscriptionValue = "Active Subscription";
    protected static final String authorKey = "Author";
    protected static final String bookCodeKey = "BookCode";
    /**
     * codeField, codeKey and codeLabel all hold "Code", so as map keys they address the same
     * entry. The three Name constants, the two Customer_Id constants and the two Page Index
     * constants behave the same way.
     */
    protected static final String codeField = "Code";
    protected static final String codeKey = "Code";
    protected static final String codeLabel = "Code";
    protected static final String customerIdField = "Customer_Id";
    protected static final String customerIdLabel = "Customer_Id";
    /**
     * directValue, freeValue, protocolHandlerValue, userStatusKey and valueKey are public, while
     * their neighbours are protected, so code outside subclasses and the package can use them.
     */
    public static final String directValue = "Direct";
    protected static final String facebookFriendUserIdKey = "FacebookFriendUserId";
    protected static final String freeTrialConnectFacebookClicked = "Free Trial - Connect with Facebook Clicked";
    /**
     * Same text as the public freeTrialFacebookRedeemed, so the two are interchangeable wherever
     * strings are compared.
     */
    protected static final String freeTrialFacebookRedeemedLabel = "Free Trial - Facebook Redeemed";
    protected static final String freeTrialLaterClicked = "Free Trial - Later Clicked";
    protected static final String freeTrialLaterConfirmClicked = "Free Trial - Later Confirm Clicked";
    protected static final String freeTrialLaterConfirmed = "Free Trial - Later Confirmed";
    protected static final String freeTrialRedeem = "Free Trial Redeem";
    public static final String freeValue = "Free";
    protected static final String hasEverPaid = "Has Ever Paid";
    protected static final String headCodeKey = "HeadCode";
    protected static final String idKey = "ID";
    protected static final String inviteFreeTrialCloseClicked = "Invite Free Trial - Close Clicked";
    protected static final String inviteFreeTrialInviteClicked = "Invite Free Trial - Invite Clicked";
    protected static final String inviteFreeTrialRedeemed = "Invite Free Trial - Invite Redeemed";
    protected static final String inviteFreeTrialRemainingAsking = "Invite Free Trial - Invite Remaining Asking";
    protected static final String inviteFreeTrialRemainingDisclaimed = "Invite Free Trial - Invite Remaining Disclaimed";
    protected static final String inviteFreeTrialRemainingReinviting = "Invite Free Trial - Invite Remaining Re-inviting";
    protected static final String inviteFreeTrialScreenViewed = "Invite Free Trial - Screen Viewed";
    protected static final String inviteTicketCloseClicked = "Invite Ticket - Close Clicked";
    protected static final String inviteTicketInviteClicked = "Invite Ticket - Invite Clicked";
    protected static final String inviteTicketRedeemed = "Invite Ticket - Invite Redeemed";
    protected static final String inviteTicketRemainingAsking = "Invite Ticket - Invite Remaining Asking";
    protected static final String inviteTicketRemainingDisclaimed = "Invite Ticket - Invite Remaining Disclaimed";
    protected static final String inviteTicketRemainingReinviting = "Invite Ticket - Invite Remaining Re-inviting";
    protected static final String inviteTicketScreenViewed = "Invite Ticket - Screen Viewed";
    protected static final String issueKey = "Issue";
    protected static final String lastEventKey = "Last event";
    protected static final String lastPaid = "Last Paid";
    protected static final String linkKey = "Link";
    protected static final String marketValue = "Market";
    protected static final String mechanismKey = "Mechanism";
    protected static final String modeKey = "Mode";
    protected static final String nameField = "Name";
    protected static final String nameKey = "Name";
    protected static final String nameLabel = "Name";
    protected static final String orientationKey = "Orientation";
    protected static final String overviewKey = "Overview";
    protected static final String packageTypeKey = "Package Type";
    /**
     * pageEnteredKey and pageExitKey match the "Page Entered" and "Page Exit" literals that
     * EventTracker.isTrackedEvent accepts.
     */
    protected static final String pageEnteredKey = "Page Entered";
    protected static final String pageExitKey = "Page Exit";
    protected static final String pageIndexField = "Page Index";
    protected static final String pageIndexLabel = "Page Index";
    protected static final String pagesReadKey = "Number of pages read";
    protected static final String paidDisneyValue = "Paid Disney";
    protected static final String paidValue = "Paid";
    protected static final String productKey = "Product";
    public static final String protocolHandlerValue = "Protocol Handler";
    protected static final String publisherKey = "Publisher";
    /**
     * Bucket labels, sorted here by field name. In range order they run 0-1, 2-5, 6-10, 11-15,
     * 16-30, 31-60, 60++.
     */
    protected static final String range0To1 = "0-1";
    protected static final String range11To15 = "11-15";
    protected static final String range16To30 = "16-30";
    protected static final String range2To5 = "2-5";
    protected static final String range31To60 = "31-60";
    protected static final String range60Plus = "60++";
    protected static final String range6To10 = "6-10";
    protected static final String receivedDaysKey = "Received Days";
    protected static final String referralKey = "Referral";
    protected static final String registrationValue = "Registration";
    protected static final String subscriptionKey = "Subscription";
    protected static final String succeedField = "Succeed";
    /**
     * succeedField and succeedFlag hold "Succeed", but successFlag and successStatus hold
     * "Success". The two pairs are different strings and cannot stand in for each other.
     */
    protected static final String succeedFlag = "Succeed";
    protected static final String successFlag = "Success";
    protected static final String successStatus = "Success";
    /**
     * FacebookEventLogger.translateKey rewrites this key and timeSpentSecondsKey to "Time spent
     * bucketed" and "Time spent second" before sending them. Changing these values breaks that
     * mapping.
     */
    protected static final String timeSpentBucketedKey = "Time spent [bucketed]";
    protected static final String timeSpentKey = "Time spent";
    protected static final String timeSpentSecondsKey = "Time spent (s)";
    protected static final String typeKey = "Type";
    protected static final String uriKey = "URI";
    public static final String userStatusKey = "User Status";
    public static final String valueKey = "Value";
    /**
     * Static, so one screen name and title is shared by all tracker instances. The only write here
     * is setScreenNameAndTitle.
     */
    protected static String screenName;
    protected static String screenTitle;
    /**
     * Stays null when the protected no-arg constructor is used.
     */
    private Context context;

    /**
     * Leaves context null, so a subclass built this way gets null from getContext.
     */
    protected AbstractAnalyticsTracker() {
    }

    public AbstractAnalyticsTracker(Context context) {
        this.context = context;
    }

    /**
     * Static accessor. The value is shared by every tracker, not held per instance.
     */
    public static String getEmptyValue() {
        return emptyValue;
    }

    /**
     * Stores the value as given with no null check, and every later getEmptyValue call sees it.
     */
    public static void setEmptyValue(String value) {
        emptyValue = value;
    }

    protected Context getContext() {
        return this.context;
    }

    /**
     * Lifecycle hooks with no default body. BaseAnalyticsFragment calls methods of these names on
     * its composite trackers: startTracking from onStart, dispatch from onResume, endSession from
     * onPause and stopTracking from onStop.
     */
    public abstract void dispatch();

    public abstract void endSession();

    public abstract void startTracking();

    public abstract void stopTracking();

    public abstract void trackAboutViewed();

    public abstract void trackAudioAdded(String code, String name);

    public abstract void trackAudioDetailViewed();

    public abstract void trackBackIssuesOpened();

    public abstract void trackBannerClicked(String name);

    public abstract void trackBookAdded();

    public abstract void trackBookDetailViewed();

    public abstract void trackBuffetPackagePurchased();

    /**
     * Takes the category text together with a ReadingEvent, so one call can carry the category and
     * the event it applies to.
     */
    public abstract void trackCategoryChanged(String category, ReadingEvent readingEvent);

    public abstract void trackCategoryListViewed();

    /**
     * Receives the provider rather than a string. The text exists only once getDisplayText is
     * called. trackOptionSelected takes the same type.
     */
    public abstract void trackCategorySelected(DisplayTextProvider displayTextProvider);

    public abstract void trackContentLoaded(AppVendor appVendor, AuthorizeInfo authorizeInfo);

    /**
     * label and value come in as a separate pair next to the issue, so the caller chooses which
     * property the value is stored under.
     */
    public abstract void trackContentOpened(IssueInfo issueInfo, String label, String value);

    public abstract void trackContentSelected(IssueInfo issueInfo);

    public abstract void trackCreateAccountCancelClicked();

    public abstract void trackDiscoverDisney();

    public abstract void trackDiscoverItem(String code, String name);

    public abstract void trackDiscoverMagazines();

    public abstract void trackDiscoverOnlineCourse();

    public abstract void trackForgotPasswordClicked();

    public abstract void trackFreeTrialPhoneEntered(String label, String value);

    public abstract void trackIssueAdded();

    public abstract void trackIssueDetailViewed();

    public abstract void trackIssuePreviewed();

    public abstract void trackIssueSubscribed(String code, String name);

    public abstract void trackIssueUnsubscribed();

    public abstract void trackItemViewed(AppVendor appVendor);

    public abstract void trackLibraryUpdated();

    public abstract void trackLinkClicked(String link);

    public abstract void trackMyPackagesViewed();

    public abstract void trackNotificationsViewed();

    public abstract void trackOptionSelected(DisplayTextProvider displayTextProvider);

    /**
     * The page index arrives as a String, not a number. trackPageExited takes the same pair, so
     * one issue's enter and exit events can be matched by index.
     */
    public abstract void trackPageEntered(IssueInfo issueInfo, String pageIndex);

    public abstract void trackPageExited(IssueInfo issueInfo, String pageIndex);

    public abstract void trackPromotionalCodeRedeemed();

    public abstract void trackPromotionalCodeViewed();

    /**
     * One purchase call carries the product code, name and type, the LaunchItem list and a source
     * string. Callers must keep the String arguments in declared order, because the compiler
     * cannot catch swaps between them.
     */
    public abstract void trackPurchase(String code, String name, String type, List<LaunchItem> items, String source);

    public abstract void trackPurchaseClicked();

    public abstract void trackRegisterClicked();

    public abstract void trackSearch(String query, String category, String type);

    public abstract void trackSettingsOpened();

    public abstract void trackSignInCancelClicked();

    public abstract void trackSignInClicked();

    public abstract void trackSignInHereClicked();

    /**
     * The screen argument tells the implementation which screen the Later choice came from.
     */
    public abstract void trackSignInLaterClicked(String screen);

    public abstract void trackSignInSkipped();

    public abstract void trackSignedIn();

    public abstract void trackSignedOut(String label);

    /**
     * Takes the whole subscription profile in one call. userStatus and market are adjacent
     * Strings, and paid, paidDisney and activeSubscription are adjacent booleans, so the compiler
     * cannot detect swapped arguments within either group.
     */
    public abstract void trackSubscriptionDetails(String userStatus, String market, boolean paid, boolean paidDisney, boolean activeSubscription, String lastPaid, boolean hasEverPaid, String freeTrialRedeem);

    /**
     * Both arguments are enums, so only Basic or Backissues plans with Monthly or Yearly billing
     * can be passed.
     */
    public abstract void trackSubscriptionPlanSelected(SubscriptionPlan subscriptionPlan, BillingPeriod billingPeriod);

    /**
     * Pairs the clicked link with a MagazineEvent describing where the widget sat.
     */
    public abstract void trackWidgetClicked(String link, MagazineEvent magazineEvent);

    public abstract void trackNotificationsScreenViewed();

    public abstract void trackFreeTrialStarted();

    public abstract void trackHelpOpened();

    public abstract void trackGuideOpened();

    /**
     * Writes the static fields, so the last call from any tracker decides the name and title that
     * every tracker sees.
     */
    protected void setScreenNameAndTitle(String name, String title) {
        screenName = name;
        screenTitle = title;
    }

    public enum BillingPeriod {
        Monthly,
        Yearly
    }

    /**
     * Backissue is singular here, while SubscriptionPlan uses Backissues, so their name() strings
     * never match.
     */
    public enum PackageTier {
        Free,
        Basic,
        Premium,
        Backissue
    }

    public enum SubscriptionPlan {
        Basic,
        Backissues
    }

    /**
     * Ten widget kinds. Ordinals follow declaration order, so inserting a constant shifts the
     * ordinal of every later one.
     */
    public enum ContentWidgetType {
        PageLink,
        UrlLink,
        ImageWidget,
        ImageScrollWidget,
        ImageView360,
        AudioPlayer,
        SlideShowButton,
        PopupVideoButton,
        EmbeddedVideo,
        EmallLink
    }
}
