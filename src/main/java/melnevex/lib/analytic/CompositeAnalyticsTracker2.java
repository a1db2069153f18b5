/*
 * Fans analytics calls out to an array of AbstractAnalyticsTracker instances and, for many calls,
 * records a label string afterwards. Each override loops over the trackers in array order and
 * calls the same method with the same arguments. Many overrides then store a constant label, or
 * the caller's string, in lastEvent and pass it to the inherited setEmptyValue. Forwarding always
 * happens before recording, so an exception from any wrapped tracker ends the loop, skips the
 * remaining trackers and leaves lastEvent unchanged. The helpers trackScreen,
 * trackSubscriptionResult and trackPurchaseResult are built on other overrides, so they get those
 * overrides' forwarding and labels.
 */
package melnevex.lib.analytic;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.event.MagazineEvent;
import melnevex.lib.analytic.event.ReadingEvent;
import melnevex.lib.device.AppVendor;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ui.reader.issue.IssueInfo;

/**
 * Forwards every tracking call to the wrapped trackers and remembers the name of the last event.
 */
public class CompositeAnalyticsTracker2 extends AbstractAnalyticsTracker {

    /**
     * Wrapped trackers, called in array order by every forwarding override. The default is an
     * empty array, so an instance built with the no-argument constructor forwards to nobody and
     * every loop runs zero times.
     */
    private AbstractAnalyticsTracker trackers[] = new AbstractAnalyticsTracker[0];
    private Context context;
    /**
     * Set only by the (Context, Activity) constructor; the other two constructors leave it null.
     */
    private Activity activity;
    /**
     * Label of the most recently recorded event. It stays "Empty" until an override that records a
     * label runs, and overrides that only forward leave it as it was.
     */
    private String lastEvent = "Empty";
    private static boolean initialized;

    /**
     * Leaves trackers as the empty default array and context and activity null, so the tracking
     * methods forward to nobody but still record their labels.
     */
    public CompositeAnalyticsTracker2() {
    }

    /**
     * Builds a composite around a single FlurryEventTracker made from the same context and
     * activity, so each forwarding loop calls exactly that one tracker.
     */
    public CompositeAnalyticsTracker2(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        trackers = new AbstractAnalyticsTracker[]{
                new FlurryEventTracker(context, activity)
        };
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later writes to that array's
     * elements change which trackers receive calls. Called with no trackers, Java passes an empty
     * array and nothing is forwarded; an explicit null array makes every loop throw
     * NullPointerException.
     */
    public CompositeAnalyticsTracker2(Context context, AbstractAnalyticsTracker... trackers) {
        super(context);
        this.context = context;
        this.trackers = trackers;
    }

    @Override
    public void trackDiscoverMagazines() {
        // Forward first, record second: the label below is set only after every wrapped tracker
        // has returned normally.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackDiscoverMagazines();
        }
        // The recorded label is a fixed string that does not depend on the arguments or on what
        // the trackers did.
        lastEvent = "Free Trial - Connect with Facebook Clicked";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackDiscoverItem(String screenName, String itemName) {
        // Both strings go to every tracker unchanged, nulls included.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackDiscoverItem(screenName, itemName);
        }
        lastEvent = "Free Trial - Facebook Redeemed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackDiscoverDisney() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackDiscoverDisney();
        }
        lastEvent = "Free Trial - Later Clicked";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackDiscoverOnlineCourse() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackDiscoverOnlineCourse();
        }
        lastEvent = "Free Trial - Later Confirmed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackPurchaseClicked() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackDiscoverOnlineCourse();
        }
        lastEvent = "Free Trial - Later Confirm Clicked";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackCategoryListViewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackCategoryListViewed();
        }
        lastEvent = "Invite Free Trial - Close Clicked";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackIssueDetailViewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackIssueDetailViewed();
        }
        lastEvent = "Invite Free Trial - Invite Clicked";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackIssueSubscribed(final String issueName, final String issueCode) {
        // Name and code are forwarded in the same order they were received; none of the
        // constant-label overrides copy their arguments into lastEvent.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackIssueSubscribed(issueName, issueCode);
        }
        lastEvent = "Invite Free Trial - Invite Redeemed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackIssuePreviewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackIssuePreviewed();
        }
        lastEvent = "Invite Free Trial - Invite Remaining Asking";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackIssueAdded() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackIssueAdded();
        }
        lastEvent = "Invite Free Trial - Invite Remaining Disclaimed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackIssueUnsubscribed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackIssueUnsubscribed();
        }
        lastEvent = "Invite Free Trial - Invite Remaining Re-inviting";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackBookDetailViewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackBookDetailViewed();
        }
        lastEvent = "Invite Free Trial - Screen Viewed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackAudioDetailViewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackAudioDetailViewed();
        }
        lastEvent = "Invite Ticket - Close Clicked";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackBookAdded() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackBookAdded();
        }
        lastEvent = "Invite Ticket - Invite Clicked";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackAudioAdded(final String audioName, final String audioCode) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackAudioAdded(audioName, audioCode);
        }
        lastEvent = "Invite Ticket - Invite Redeemed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackSignedIn() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackSignedIn();
        }
        lastEvent = "Invite Ticket - Invite Remaining Asking";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackSignInSkipped() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackSignInSkipped();
        }
        lastEvent = "Invite Ticket - Invite Remaining Disclaimed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackForgotPasswordClicked() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackForgotPasswordClicked();
        }
        lastEvent = "Invite Ticket - Invite Remaining Re-inviting";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackSignInCancelClicked() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackSignInCancelClicked();
        }
        lastEvent = "Invite Ticket - Screen Viewed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackSignInClicked() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackSignInClicked();
        }
        lastEvent = "Library Updated";
        setEmptyValue(lastEvent);
    }

    /**
     * Forwards only: lastEvent and setEmptyValue are not touched, so the previously recorded label
     * remains the latest.
     */
    @Override
    public void trackSignInHereClicked() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackSignInHereClicked();
        }
    }

    @Override
    public void trackNotificationsScreenViewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackNotificationsScreenViewed();
        }
        lastEvent = "Notifications Viewed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackSignInLaterClicked(final String nextScreen) {
        // nextScreen is forwarded as given and does not affect the recorded label.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackSignInLaterClicked(nextScreen);
        }
        lastEvent = "Free Trial - Otp Redeemed";
        setEmptyValue(lastEvent);
    }

    /**
     * Forwards only and records nothing.
     */
    @Override
    public void trackRegisterClicked() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackRegisterClicked();
        }
    }

    @Override
    public void trackCreateAccountCancelClicked() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackCreateAccountCancelClicked();
        }
    }

    @Override
    public void trackSubscriptionPlanSelected(final SubscriptionPlan plan, final BillingPeriod billingPeriod) {
        // plan and billingPeriod are forwarded unchanged to each tracker.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackSubscriptionPlanSelected(plan, billingPeriod);
        }
        lastEvent = "Purchase Clicked";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackSignedOut(final String screenName) {
        // Forwards screenName only; no label is recorded, so lastEvent keeps its earlier value.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackSignedOut(screenName);
        }
    }

    @Override
    public void trackOptionSelected(final DisplayTextProvider item) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackOptionSelected(item);
        }
        lastEvent = "Category List Viewed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackItemViewed(final AppVendor item) {
        // The same AppVendor reference reaches every tracker, so a change one tracker makes to it
        // is visible to the trackers after it.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackItemViewed(item);
        }
        lastEvent = "Signed in";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackMyPackagesViewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackMyPackagesViewed();
        }
    }

    @Override
    public void trackLibraryUpdated() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackLibraryUpdated();
        }
        lastEvent = "Signed out";
        setEmptyValue(lastEvent);

        // Runs after the label is recorded, so each wrapped tracker gets trackLibraryUpdated and
        // then trackPromotionalCodeViewed, in two separate passes over the array.
        // trackPromotionalCodeViewed records nothing, so lastEvent stays "Signed out".
        trackPromotionalCodeViewed();
    }

    @Override
    public void trackNotificationsViewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackNotificationsViewed();
        }
    }

    @Override
    public void trackSubscriptionDetails(final String displayName, final String accountUuid, final boolean isTrial, final boolean isCanceled, final boolean autoRenew, final String expirationDate, final boolean integrated, final String provider) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            // All eight values are forwarded unchanged. expirationDate stays a string, and the
            // booleans are not turned into "Yes"/"No" here.
            tracker.trackSubscriptionDetails(displayName, accountUuid, isTrial, isCanceled, autoRenew, expirationDate, integrated, provider);
        }
        lastEvent = "User Status";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackAboutViewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackAboutViewed();
        }
    }

    @Override
    public void trackFreeTrialPhoneEntered(final String freeTrialCode, final String phone) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackFreeTrialPhoneEntered(freeTrialCode, phone);
        }
        lastEvent = "Promotional Code Redeem";
        setEmptyValue(lastEvent);
    }

    /**
     * Forwards only. It is also reached from trackLibraryUpdated, so a library update produces
     * this call as well.
     */
    @Override
    public void trackPromotionalCodeViewed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackPromotionalCodeViewed();
        }
    }

    @Override
    public void trackPromotionalCodeRedeemed() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackPromotionalCodeRedeemed();
        }
        lastEvent = "Promotional Code Viewed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackBuffetPackagePurchased() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackBuffetPackagePurchased();
        }
    }

    @Override
    public void trackFreeTrialStarted() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackFreeTrialStarted();
        }
    }

    /**
     * Calls only the inherited implementation; unlike the tracking overrides it does not loop over
     * the wrapped trackers.
     */
    @Override
    public void setScreenNameAndTitle(final String screenName, final String screenTitle) {
        super.setScreenNameAndTitle(screenName, screenTitle);
    }

    @Override
    public void trackSettingsOpened() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackSettingsOpened();
        }
        lastEvent = "About Viewed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackContentLoaded(final AppVendor info, final AuthorizeInfo authorizeInfo) {
        // Both objects are passed by reference to each tracker in turn.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackContentLoaded(info, authorizeInfo);
        }
        lastEvent = "Account Created";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackPurchase(final String item, final String category, final String source, final List<LaunchItem> items, final String note) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            // The items list is the same reference for every tracker, so a tracker that changes it
            // changes what the trackers after it receive.
            tracker.trackPurchase(item, category, source, items, note);
        }
        lastEvent = "App Launch";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackPageEntered(final IssueInfo info, final String pageNumber) {
        // pageNumber is a string forwarded as given; no parsing or range check is done here.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackPageEntered(info, pageNumber);
        }
        lastEvent = "Audio Added";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackPageExited(final IssueInfo info, final String pageNumber) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackPageExited(info, pageNumber);
        }
        lastEvent = "Audio Detail Viewed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackHelpOpened() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackHelpOpened();
        }
        lastEvent = "Banner Clicked";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackContentOpened(final IssueInfo info, final String preview, final String fileType) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            // A null preview is replaced by an empty string before forwarding, so trackers never
            // receive null for it. Any non-null value, including "", passes through unchanged, and
            // info and fileType are passed as given.
            tracker.trackContentOpened(info, preview != null ? preview : "", fileType);
        }
        lastEvent = "Book Added";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackContentSelected(final IssueInfo info) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackContentSelected(info);
        }
        lastEvent = "Book Detail Viewed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackSearch(final String query, final String scope, final String source) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            // query, scope and source are forwarded in that order; the label is constant whatever
            // the query is.
            tracker.trackSearch(query, scope, source);
        }
        lastEvent = "Buffet Package Purchased";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackCategorySelected(final DisplayTextProvider category) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackCategorySelected(category);
        }
        lastEvent = "Category Menu Selected";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackGuideOpened() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackGuideOpened();
        }
        lastEvent = "My Devices Viewed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackLinkClicked(final String link) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackLinkClicked(link);
        }
        setEmptyValue(link);

        // Unlike the constant-label overrides, the recorded label is the caller's link itself, so
        // a null link leaves lastEvent null.
        lastEvent = link;
        setEmptyValue(link);
    }

    @Override
    public void trackWidgetClicked(final String screenName, final MagazineEvent magazineEvent) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackWidgetClicked(screenName, magazineEvent);
        }
        setEmptyValue(screenName);

        // The label is the caller's screenName, so lastEvent reflects the argument, and a null
        // screenName makes it null.
        lastEvent = screenName;
        setEmptyValue(screenName);
    }

    @Override
    public void trackCategoryChanged(final String screenName, final ReadingEvent readingEvent) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackCategoryChanged(screenName, readingEvent);
        }

        setEmptyValue(screenName);
        // Records screenName as the latest label; the ReadingEvent is only forwarded and plays no
        // part in the label.
        lastEvent = screenName;
        setEmptyValue(screenName);
    }

    @Override
    public void trackBannerClicked(final String bannerTitle) {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackBannerClicked(bannerTitle);
        }
        lastEvent = "Free Trial - Facebook Redeemed";
        setEmptyValue(lastEvent);
    }

    @Override
    public void trackBackIssuesOpened() {
        // Forwards only and records nothing.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.trackBackIssuesOpened();
        }
    }

    /**
     * Uses the same string for name and title: trackScreen("Home") becomes
     * setScreenNameAndTitle("Home", "Home"), which reaches only the inherited implementation.
     */
    public void trackScreen(final String screenName) {
        setScreenNameAndTitle(screenName, screenName);
    }

    /**
     * Maps its arguments onto trackPurchase: productId becomes the item, subscriptions the
     * category, success the source and trial the note, with a fresh empty LaunchItem list. The
     * call therefore reaches every wrapped tracker and records trackPurchase's label.
     */
    public void trackSubscriptionResult(final String productId, final String trial, final String success) {
        trackPurchase(productId, subscriptions, success, new ArrayList<LaunchItem>(), trial);
    }

    /**
     * Same mapping as trackSubscriptionResult, but with store as the category, so the two kinds of
     * result differ only in that argument.
     */
    public void trackPurchaseResult(final String productId, final String trial, final String success) {
        trackPurchase(productId, store, success, new ArrayList<LaunchItem>(), trial);
    }

    /**
     * Maps true to "Yes" and false to "No"; those are the only two results.
     */
    public String formatYesNo(final boolean flag) {
        return flag ? "Yes" : "No";
    }

    @Override
    public void dispatch() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.dispatch();
        }
    }

    @Override
    public void endSession() {
        // Forwards endSession in array order, so the trackers are ended in the same order they are
        // started.
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.endSession();
        }
    }

    @Override
    public void startTracking() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.startTracking();
        }
    }

    @Override
    public void stopTracking() {
        for (final AbstractAnalyticsTracker tracker : this.trackers) {
            tracker.stopTracking();
        }
    }
}
