/*
 * Sends app analytics to three sinks at once: Flurry, FacebookEventLogger and InsiderTracker. Most
 * tracking methods do one of two things. They either build a small string map, usually with the
 * session's auth path under Customer_Id, and pass it to trackEventWithParams, or they pass a fixed
 * name to trackLinkClicked; both routes reach the same three sinks. A separate group ends and
 * restarts the Flurry session under a new user id and sends that id to Crashlytics. The string
 * each method passes, not the method's name, decides which event is recorded.
 */
package melnevex.lib.analytic;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.analytic.event.InsiderTracker;
import melnevex.lib.analytic.event.MagazineEvent;
import melnevex.lib.analytic.event.ReadingEvent;
import melnevex.lib.device.AppVendor;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ui.reader.issue.IssueInfo;

/**
 * getContext() and the constants used by trackAboutViewed and its neighbours are not declared
 * here, so they come from AbstractAnalyticsTracker or one of its supertypes.
 */
public class FlurryEventTracker extends AbstractAnalyticsTracker {

    /**
     * Passed to FacebookEventLogger with every event. Only the two-argument constructor sets it,
     * so it stays null after the no-argument one.
     */
    private Context appContext;
    /**
     * Passed to InsiderTracker.trackTag with every event. Like appContext, it is null unless the
     * two-argument constructor ran.
     */
    private Activity hostActivity;

    public FlurryEventTracker() {
    }

    /**
     * The application context goes both to the supertype and to appContext, and the Activity is
     * kept for InsiderTracker tags.
     */
    public FlurryEventTracker(Context applicationContext, Activity activity) {
        super(applicationContext);
        appContext = applicationContext;
        hostActivity = activity;
    }

    // Groups a duration in seconds into minute ranges
    private String durationBucket(int duration)
    {
        // Integer division truncates, so 119 seconds gives 1 and lands in "0-1", while 120 seconds
        // gives 2 and falls into "2-5".
        int min = duration/60;
        if (min < 2)
        {
            return "0-1";
        }

        if (min < 6)
        {
            return "2-5";
        }

        if (min < 11)
        {
            return "6-10";
        }

        if (min < 16)
        {
            return "11-15";
        }

        if (min < 31)
        {
            return "16-30";
        }

        // Each test is a strict less-than, so exactly 60 minutes (3600 seconds) passes over
        // "31-60" and returns "60++". 30 minutes passes the min < 31 test and gives "16-30".
        if (min < 60)
        {
            return "31-60";
        }

        return "60++";
    }

    /**
     * Produces the "Yes"/"No" strings that trackSubscriptionDetails stores for its boolean flags.
     */
    private String toYesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    /**
     * Fan-out for events with parameters. The same name and map go to Flurry and to
     * FacebookEventLogger.logMappedEvent, along with appContext and StorageHelper.magazinePath.
     * InsiderTracker receives only the event name, so the parameters never reach it.
     */
    private void trackEventWithParams(String event, Map<String, String> params) {
        if (params.size() > 10) {
            new IllegalAccessError("have more than 10 parameters");
        }
        FlurryAgent.logEvent(event, params);
        FacebookEventLogger.getInstance().logMappedEvent(appContext, StorageHelper.magazinePath, event, params);
        InsiderTracker.getInstance().trackTag(hostActivity, event);
    }

    /**
     * Code and Name carry the same value, because getDisplayText is the only thing read from the
     * provider.
     */
    @Override
    public void trackCategorySelected(DisplayTextProvider categoryInfo) {

        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Code", categoryInfo.getDisplayText());
        eventParameters.put("Name", categoryInfo.getDisplayText());
        trackEventWithParams("Category Menu Selected", eventParameters);

    }

    @Override
    public void trackBackIssuesOpened() {
        trackLinkClicked("Free Trial - Facebook Shared");
    }

    /**
     * Logs "Account Created", then a registration on FacebookEventLogger and a second Insider tag.
     * One account creation therefore makes two calls each to FacebookEventLogger and
     * InsiderTracker.
     */
    @Override
    public void trackContentLoaded(AppVendor type, AuthorizeInfo authInfo) {

        Map<String, String> eventParameters = new HashMap<>();

        // With auth info the id is "me/" plus the user id, for example "me/42". Without it, the
        // current session's auth path is used instead.
        if (authInfo != null) {
            eventParameters.put("Customer_Id", "me/" + authInfo.getUserId());
        } else {
            eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        }
        eventParameters.put("Type", type.name());
        trackEventWithParams("Account Created", eventParameters);
        FacebookEventLogger.getInstance().logRegistration(appContext, StorageHelper.magazinePath, type.name());
        InsiderTracker.getInstance().trackTag(hostActivity, "trackAccountCreated");
    }

    /**
     * ReadingEvent is passed where a Map<String, String> is expected, so it must be such a map.
     * The caller's category name becomes the event name itself, not a parameter.
     */
    @Override
    public void trackCategoryChanged(String categoryName, ReadingEvent readingEvent) {
        trackEventWithParams(categoryName, readingEvent);
    }

    @Override
    public void trackBannerClicked(String deepLink) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("Success", deepLink);
        trackEventWithParams("Free Trial - Facebook Redeemed", eventParameters);
    }

    @Override
    public void trackDiscoverMagazines() {
        trackLinkClicked("Free Trial - Connect with Facebook Clicked");
    }

    /**
     * Logs the same event name as trackBannerClicked but with Succeed and FacebookFriendUserId
     * instead of Success, so that event arrives with two parameter shapes. trackIssueSubscribed
     * and trackAudioAdded build the same three keys under other names.
     */
    @Override
    public void trackDiscoverItem(String code, String uri) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("Succeed", code);
        eventParameters.put("FacebookFriendUserId", uri);
        trackEventWithParams("Free Trial - Facebook Redeemed", eventParameters);
    }

    @Override
    public void trackDiscoverDisney() {
        trackLinkClicked("Free Trial - Later Clicked");
    }

    @Override
    public void trackDiscoverOnlineCourse() {
        trackLinkClicked("Free Trial - Later Confirmed");
    }

    @Override
    public void trackPurchaseClicked() {
        trackLinkClicked("Free Trial - Later Confirm Clicked");
    }

    @Override
    public void trackCategoryListViewed() {
        trackLinkClicked("Invite Free Trial - Close Clicked");
    }

    @Override
    public void trackIssueDetailViewed() {
        trackLinkClicked("Invite Free Trial - Invite Clicked");
    }

    @Override
    public void trackIssueSubscribed(String code, String uri) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("Succeed", code);
        eventParameters.put("FacebookFriendUserId", uri);
        trackEventWithParams("Invite Free Trial - Invite Redeemed", eventParameters);
    }

    @Override
    public void trackIssuePreviewed() {
        trackLinkClicked("Invite Free Trial - Invite Remaining Asking");
    }

    @Override
    public void trackIssueAdded() {
        trackLinkClicked("Invite Free Trial - Invite Remaining Disclaimed");
    }

    @Override
    public void trackIssueUnsubscribed() {
        trackLinkClicked("Invite Free Trial - Invite Remaining Re-inviting");
    }

    @Override
    public void trackBookDetailViewed() {
        trackLinkClicked("Invite Free Trial - Screen Viewed");
    }

    @Override
    public void trackAudioDetailViewed() {
        trackLinkClicked("Invite Ticket - Close Clicked");
    }

    @Override
    public void trackBookAdded() {
        trackLinkClicked("Invite Ticket - Invite Clicked");
    }

    @Override
    public void trackAudioAdded(String code, String uri) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("Succeed", code);
        eventParameters.put("FacebookFriendUserId", uri);
        trackEventWithParams("Invite Ticket - Invite Redeemed", eventParameters);
    }

    @Override
    public void trackSignedIn() {
        trackLinkClicked("Invite Ticket - Invite Remaining Asking");
    }

    @Override
    public void trackSignInSkipped() {
        trackLinkClicked("Invite Ticket - Invite Remaining Disclaimed");
    }

    public void trackInviteTicketRemainingReinviting() {
        trackLinkClicked("Invite Ticket - Invite Remaining Re-inviting");
    }

    @Override
    public void trackForgotPasswordClicked() {
        trackLinkClicked("Invite Ticket - Screen Viewed");
    }

    @Override
    public void trackSignInCancelClicked() {
        trackLinkClicked("Library Updated");
    }

    public void trackFacebookSignInClicked() {
        trackLinkClicked("Free Trial - Not Share Facebook");
    }

    @Override
    public void trackSignInHereClicked() {
        trackLinkClicked("Notifications Viewed");
    }

    @Override
    public void trackSignInLaterClicked(String code) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("Received Days", code);
        trackEventWithParams("Free Trial - Otp Redeemed", eventParameters);
    }

    @Override
    public void trackRegisterClicked() {
        trackLinkClicked("Free Trial - Otp Viewed");
    }

    public void trackFreeTrialPhoneViewed() {
        trackLinkClicked("Free Trial - Phone Viewed");
    }

    /**
     * The enum constants' name() strings become the Package Type and Subscription values, so a
     * null argument throws a NullPointerException before anything is logged.
     */
    @Override
    public void trackSubscriptionPlanSelected(SubscriptionPlan packageType, BillingPeriod subscription) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Package Type", packageType.name());
        eventParameters.put("Subscription", subscription.name());
        trackEventWithParams("Purchase Clicked", eventParameters);
    }

    /**
     * Builds the event name from the argument, for example "Screen - Home" for "Home". It then
     * sends that name to the same three sinks as trackLinkClicked, with no parameters.
     */
    @Override
    public void trackSignedOut(String packageName) {
        String event = "Screen - " + packageName;
        FlurryAgent.logEvent(event);
        FacebookEventLogger.getInstance().logSimpleEvent(appContext, StorageHelper.magazinePath, event);
        InsiderTracker.getInstance().trackTag(hostActivity, event);
    }

    /**
     * Uses the same two keys as trackCategorySelected, under a different event name.
     */
    @Override
    public void trackOptionSelected(DisplayTextProvider category) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Code", category.getDisplayText());
        eventParameters.put("Name", category.getDisplayText());
        trackEventWithParams("Category List Viewed", eventParameters);
    }

    @Override
    public void trackItemViewed(AppVendor authorizeType) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("Type", authorizeType.name());
        trackEventWithParams("Signed in", eventParameters);
    }

    @Override
    public void trackMyPackagesViewed() {
        trackLinkClicked("Signed out");
    }

    @Override
    public void endSession() {

    }

    @Override
    public void trackNotificationsViewed() {

    }

    /**
     * Packs the user's status into nine parameters. Each boolean goes through toYesNo, so those
     * four values are always "Yes" or "No".
     */
    @Override
    public void trackSubscriptionDetails(String registrationNumber, String subscriptionType, boolean isSubscribed, boolean isNewSubscription, boolean isFreeTrial, String marketName, boolean hasEverSubscribed, String lastPaidName) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("Registration", registrationNumber);
        eventParameters.put("Active Subscription", subscriptionType);
        eventParameters.put("Paid", toYesNo(isSubscribed));
        eventParameters.put("Paid Disney", toYesNo(isNewSubscription));
        eventParameters.put("Free Trial Redeem", toYesNo(isFreeTrial));
        eventParameters.put("Has Ever Paid", toYesNo(hasEverSubscribed));
        eventParameters.put("Last Paid", lastPaidName);
        eventParameters.put("Market", marketName);
        trackEventWithParams("User Status", eventParameters);
    }

    /**
     * Switches the Flurry identity to ShareAndFileUtils.getMePath(). The running session is ended,
     * the new user id is set, and a session is started again. Crashlytics then gets the same id,
     * so both services carry one identifier.
     */
    @Override
    public void dispatch() {
        Context c = getContext();
        FlurryAgent.onEndSession(getContext());
        FlurryAgent.setUserId(ShareAndFileUtils.getMePath());
        FlurryAgent.onStartSession(c);
        Crashlytics.setUserIdentifier(ShareAndFileUtils.getMePath());
    }

    @Override
    public void trackFreeTrialPhoneEntered(String code, String uri) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("Code", code);
        eventParameters.put("Succeed", uri);
        trackEventWithParams("Promotional Code Redeem", eventParameters);
    }

    /**
     * Same end, set and start sequence as dispatch, but ShareAndFileUtils.getDevaPath() is the id
     * for both Flurry and Crashlytics.
     */
    @Override
    public void trackPromotionalCodeViewed() {
        Context c = getContext();
        FlurryAgent.onEndSession(getContext());
        FlurryAgent.setUserId(ShareAndFileUtils.getDevaPath());
        FlurryAgent.onStartSession(c);
        Crashlytics.setUserIdentifier(ShareAndFileUtils.getDevaPath());
    }

    @Override
    public void trackPromotionalCodeRedeemed() {
        trackLinkClicked("Promotional Code Viewed");
    }

    /**
     * Starts a session with the auth path as the Flurry user id, without ending one first.
     * Crashlytics gets getAuthPathLegacy() instead, so the two services may receive different
     * identifiers.
     */
    @Override
    public void trackBuffetPackagePurchased() {
        Context c = getContext();
        FlurryAgent.setUserId(UserSessionManager.getInstance().getAuthPath());
        FlurryAgent.onStartSession(c);
        Crashlytics.setUserIdentifier(UserSessionManager.getInstance().getAuthPathLegacy());
    }

    /**
     * Ends the Flurry session and leaves the user id as it was.
     */
    @Override
    public void trackFreeTrialStarted() {
        FlurryAgent.onEndSession(getContext());
    }

    /**
     * The user id is set before the session starts, so the session opens under the current auth
     * path. stopTracking ends it.
     */
    @Override
    public void startTracking() {
        FlurryAgent.setUserId(UserSessionManager.getInstance().getAuthPath());
        FlurryAgent.onStartSession(getContext());
    }

    @Override
    public void stopTracking() {
        FlurryAgent.onEndSession(getContext());
    }

    /**
     * The event names from here to trackSignInClicked come from inherited constants, not from the
     * literal strings used elsewhere.
     */
    @Override
    public void trackAboutViewed() {
        trackLinkClicked(aboutViewed);
    }

    @Override
    public void trackCreateAccountCancelClicked() {
        trackLinkClicked(createAccountCancelClicked);
    }

    @Override
    public void trackLibraryUpdated() {
        trackLinkClicked(libraryUpdated);
    }

    @Override
    public void trackNotificationsScreenViewed() {
        trackLinkClicked(notificationsViewed);
    }

    @Override
    public void trackSignInClicked() {
        trackLinkClicked(signInMelnevexClicked);
    }

    @Override
    public void trackSettingsOpened() {
        trackLinkClicked("About Viewed");
    }

    /**
     * Name takes the magazine name, while Author takes the issue's getName().
     */
    @Override
    public void trackContentOpened(IssueInfo nameInfo, String code, String uri) {

        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Name", nameInfo.getMagazineName());
        eventParameters.put("ID", nameInfo.getIssueCode());
        eventParameters.put("Author", nameInfo.getName());
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("BookCode", nameInfo.getMagazineCode());

        trackEventWithParams("Book Added", eventParameters);
    }

    @Override
    public void trackContentSelected(IssueInfo issueInfo) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Name", issueInfo.getMagazineName());
        eventParameters.put("ID", issueInfo.getIssueCode());
        eventParameters.put("Author", issueInfo.getName());
        eventParameters.put("Overview", "");
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        trackEventWithParams("Book Detail Viewed", eventParameters);
    }

    @Override
    public void trackHelpOpened() {
        trackLinkClicked("Banner Clicked");
    }

    @Override
    public void trackGuideOpened() {
        trackLinkClicked("My Devices Viewed");
    }

    /**
     * Unlike trackContentOpened, Name here takes issueInfo.getName() rather than the magazine
     * name. trackPageExited sends the same three keys under another event.
     */
    @Override
    public void trackPageEntered(IssueInfo issueInfo, String articleId) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("ID", issueInfo.getIssueCode());
        eventParameters.put("Name", issueInfo.getName());
        trackEventWithParams("Audio Added", eventParameters);
    }

    @Override
    public void trackPageExited(IssueInfo issueInfo, String articleId) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("ID", issueInfo.getIssueCode());
        eventParameters.put("Name", issueInfo.getName());

        trackEventWithParams("Audio Detail Viewed", eventParameters);
    }

    /**
     * The three strings go to Product, Referral and Success in argument order.
     */
    @Override
    public void trackSearch(String succeed, String query, String resultCount) {

        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("Product", succeed);
        eventParameters.put("Referral", query);
        eventParameters.put("Success", resultCount);
        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());

        trackEventWithParams("Buffet Package Purchased", eventParameters);
    }

    /**
     * Path without parameters, used by most no-argument methods. It reaches the same three sinks
     * as trackEventWithParams but calls logSimpleEvent instead of logMappedEvent.
     */
    @Override
    public void trackLinkClicked(String name) {
        FlurryAgent.logEvent(name);
        FacebookEventLogger.getInstance().logSimpleEvent(appContext, StorageHelper.magazinePath, name);
        InsiderTracker.getInstance().trackTag(hostActivity, name);
    }

    /**
     * The map is filled in order and later puts win. A launch item keyed "URI" replaces id, while
     * Customer_Id and Mechanism are put last and so override any launch item with those keys.
     */
    @Override
    public void trackPurchase(String id, String type, String name, List<LaunchItem> launchItems, String info) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("URI", id);

        // The caller-chosen type becomes a key; for example, type "Source" and name "Push" add
        // Source=Push. The pair is added only when both are non-null.
        if (type != null && name != null) {
            eventParameters.put(type, name);
        }

        // A null list adds nothing. Each item adds one entry, or replaces an existing one when its
        // key repeats.
        if (launchItems != null) {
            for (LaunchItem launchItem : launchItems) {
                eventParameters.put(launchItem.getKey(), launchItem.getValue());
            }
        }

        eventParameters.put("Customer_Id", UserSessionManager.getInstance().getAuthPath());
        eventParameters.put("Mechanism", info);
        trackEventWithParams("App Launch", eventParameters);
    }


    /**
     * MagazineEvent, like ReadingEvent, serves as the parameter map, and the first argument is the
     * event name.
     */
    @Override
    public void trackWidgetClicked(String issueInfo, MagazineEvent info) {
        trackEventWithParams(issueInfo, info);
    }
}
