/*
 * Fans each analytics call out to a list of wrapped trackers, so the rest of the app can treat
 * them as one tracker. Every log method loops over the trackers array in order and passes its
 * arguments through unchanged. Most of them then record a label in lastEventName and pass the same
 * label to the static AnalyticsTracker.setScreenName. That label is the screen name or id for
 * screen views and interactions, and a fixed string for the other log methods. Session, dispatch,
 * flush and tracking calls are forwarded with no label. getSubscriptionTier turns the signed-in
 * account's permission level into tier text.
 */
package melnevex.lib.analytic;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import melnevex.lib.analytic.event.ReadingEvent;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.reader.issue.IssueInfo;

/**
 * Callers can use an instance wherever one AnalyticsTracker is expected; the actual logging is
 * done by the trackers it wraps, one after another in array order.
 */
public class CompositeAnalyticsTracker extends AnalyticsTracker {
    private static boolean initialized = false;
    /**
     * Holds the label of the latest labelled call; it stays "Empty" until the first such call has
     * finished forwarding to every tracker.
     */
    private String lastEventName = "Empty";
    /**
     * Both constructors replace this array, so the empty default is never what the loops see. An
     * empty varargs call still leaves an empty array, and every forwarding loop then does nothing.
     */
    private AnalyticsTracker[] trackers = new AnalyticsTracker[0];
    private Context context;
    private Activity activity;

    /**
     * Keeps the varargs array itself rather than a copy. If a caller passes an existing array,
     * later changes to its slots are seen by every loop, and a null slot throws a
     * NullPointerException on the first call that reaches it.
     */
    public CompositeAnalyticsTracker(Context context, AnalyticsTracker... trackers) {
        super(context);
        this.context = context;
        this.trackers = trackers;
    }

    /**
     * Wraps exactly one tracker built from context and act; act is handed to that tracker and is
     * not stored in the activity field.
     */
    public CompositeAnalyticsTracker(Context context, Activity act) {
        super(context);
        this.context = context;
        trackers = new AnalyticsTracker[]{
                new FlurryAnalyticsTracker(context, act)
        };
    }

    @Override
    public void logScreenView(String screenName) {
        // Trackers run in array order. If one throws, the trackers after it are skipped, and
        // neither lastEventName nor the screen name is updated for this call; the same holds for
        // every forwarding loop below.
        for (AnalyticsTracker tracker : trackers) {
            tracker.logScreenView(screenName);
        }
        // The screen name goes through a static method, so the value set here is not tied to this
        // instance.
        AnalyticsTracker.setScreenName(screenName);
        lastEventName = screenName;
        AnalyticsTracker.setScreenName(screenName);
    }

    @Override
    public void logInteraction(String id, ReadingEvent details) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logInteraction(id, details);
        }
        // The interaction id is used as the label, just as logScreenView uses the screen name; for
        // example, an id of "zoomButton" ends up in both lastEventName and the screen name.
        AnalyticsTracker.setScreenName(id);
        lastEventName = id;
        AnalyticsTracker.setScreenName(id);
    }

    @Override
    public void logMagazineAction(String categories, String name, String popular, String category1, String location) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logMagazineAction(categories, name, popular, category1, location);
        }
        // From here on, each labelled method writes a fixed string whatever its arguments are, so
        // the label shows only which method ran last.
        lastEventName = "Get Sample";
        AnalyticsTracker.setScreenName("Get Sample");
    }

    @Override
    public void logPageView(ContentElement contentElement, int position, String categories, String name, String popular, String category, String language, int perc) {
        for (AnalyticsTracker tracker : trackers) {
            // position and perc reach each tracker unchanged, and nothing here checks their range.
            tracker.logPageView(contentElement, position, categories, name, popular, category, language, perc);
        }
        lastEventName = "Interactive Clicked";
        AnalyticsTracker.setScreenName("Interactive Clicked");
    }

    @Override
    public void logEvent(String categories, String name) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logEvent(categories, name);
        }
        lastEventName = "Issue Detail Viewed";
        AnalyticsTracker.setScreenName("Issue Detail Viewed");
    }

    @Override
    public void logItemAction(IssueInfo item, String method) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logItemAction(item, method);
        }
        lastEventName ="Issue Previewed";
        AnalyticsTracker.setScreenName("Issue Previewed");
    }

    @Override
    public void logCategory(String categories, String name, String popular, String category1, String location) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logCategory(categories, name, popular, category1, location);
        }
        lastEventName = "Issue Removed";
        AnalyticsTracker.setScreenName("Issue Removed");
    }

    @Override
    public void logSubscription(String categories, String name, String popular, String category1, String location) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logSubscription(categories, name, popular, category1, location);
        }
        lastEventName = "Issue Restored";
        AnalyticsTracker.setScreenName("Issue Restored");
    }

    @Override
    public void logSearch(String keyword) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logSearch(keyword);
        }
        lastEventName = "Issue Shared";
        AnalyticsTracker.setScreenName("Issue Shared");
    }

    @Override
    public void logPurchase(String transactionId, String storeName, String productId, String currencyCode, String cost) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logPurchase(transactionId, storeName, productId, currencyCode, cost);
        }
        lastEventName = "Magazine Opened";
        AnalyticsTracker.setScreenName("Magazine Opened");
    }

    @Override
    public void logPagesRead(String categories, String name, String popular, String category1, String location, int numPages, int readingTime) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logPagesRead(categories, name, popular, category1, location, numPages, readingTime);
        }
        lastEventName = "Magazine Viewed";
        AnalyticsTracker.setScreenName("Magazine Viewed");
    }

    @Override
    public void logMagazineTiming(String categories, String name, String popular, String category1, String location, String value, int time, int location1) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logMagazineTiming(categories, name, popular, category1, location, value, time, location1);
        }
        // This sets the same label as logPagesRead, so after either call lastEventName alone
        // cannot tell the two apart.
        lastEventName = "Magazine Viewed";
        AnalyticsTracker.setScreenName("Magazine Viewed");
    }

    @Override
    public void logAccount(String categories, String name, String popular, String category1, String location) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logAccount(categories, name, popular, category1, location);
        }
        lastEventName = "Purchased";
        AnalyticsTracker.setScreenName("Purchased");
    }

    @Override
    public void logAppLaunch() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logAppLaunch();
        }
        lastEventName ="Restore purchase";
        AnalyticsTracker.setScreenName("Restore purchase");
    }

    @Override
    public void logIssueRestore(String number) {
        // Only forwards the call, so lastEventName and the screen name keep whatever the previous
        // labelled call set.
        for (AnalyticsTracker tracker : trackers) {
            tracker.logIssueRestore(number);
        }
    }

    @Override
    public void logSignOut() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logSignOut();
        }
        lastEventName = "Sign-in Skipped";
        AnalyticsTracker.setScreenName("Sign-in Skipped");
    }

    @Override
    public void logDeviceRemoved(String location) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logDeviceRemoved(location);
        }
        lastEventName = "Signed In";
        AnalyticsTracker.setScreenName("Signed In");
    }

    @Override
    public void logSignedOut() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logSignedOut();
        }
        lastEventName = "Signed out";
        AnalyticsTracker.setScreenName("Signed out");
        // Runs only after every tracker has received logSignedOut, so the flush forwarded to them
        // comes after the sign-out event. This is the one log method that also flushes.
        flush();
    }

    @Override
    public void logCustomEvent(String event, String id) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logCustomEvent(event, id);
        }
        lastEventName = "Subscriber Code Redeemed";
        AnalyticsTracker.setScreenName("Subscriber Code Redeemed");
    }

    @Override
    public void logTimedEvent(String categories, String name) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logTimedEvent(categories, name);
        }
        lastEventName = "Subscription Purchased";
        AnalyticsTracker.setScreenName("Subscription Purchased");
    }

    @Override
    public void logPanZoom(PanZoomState action, int count, String categories, String name, String popular, String category1, String location, String value1) {
        for (AnalyticsTracker tracker : trackers) {
            // action is passed through as given. The label does not depend on it, so every pan or
            // zoom state records the same text.
            tracker.logPanZoom(action, count, categories, name, popular, category1, location, value1);
        }
        lastEventName = "Page Zoomed";
        AnalyticsTracker.setScreenName("Page Zoomed");
    }

    /**
     * Not an override and does not touch the wrapped trackers. It reads the session singleton each
     * time it is called, so the result follows the current account.
     */
    public String getSubscriptionTier() {
        // The tier depends on the membership permission code: 3 gives premium, 2 basic, 1 value
        // and 0 free. Any other code is put into the returned text, e.g. 5 gives "permission not
        // macth from server (5) ". The session, account and subscription are read without null
        // checks, so a missing link in that chain throws a NullPointerException here.
        int permission = UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getPermissionLevel();
        String tier;
        if (permission == 3) {
            // name() returns the enum constant's identifier, so a permission of 3 yields
            // "premium", which becomes "premium " once the space below is added.
            tier = AnalyticsTracker.SubscriptionTier.premium.name();
        } else if (permission == 2) {
            tier = AnalyticsTracker.SubscriptionTier.basic.name();
        } else if (permission == 1) {
            tier = AnalyticsTracker.SubscriptionTier.value.name();
        } else if (permission == 0) {
            tier = AnalyticsTracker.SubscriptionTier.free.name();
        } else {
            tier = "permission not macth from server (" + permission + ")";
        }
        // The trailing space is added on every path, including the text built for an unmatched
        // code.
        return tier + " ";
    }

    @Override
    public void startSession() {
        // Lifecycle calls such as this one only forward, and leave lastEventName and the screen
        // name untouched.
        for (AnalyticsTracker tracker : trackers) {
            tracker.startSession();
        }
    }

    @Override
    public void endSession() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.endSession();
        }
    }

    @Override
    public void dispatch() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.dispatch();
        }
    }

    @Override
    public void flush() {
        // Also reached from logSignedOut, once all trackers have seen the sign-out.
        for (AnalyticsTracker tracker : trackers) {
            tracker.flush();
        }
    }

    @Override
    public void startTracking() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.startTracking();
        }
    }

    @Override
    public void stopTracking() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.stopTracking();
        }
    }

    @Override
    public void setCustomDimensions(String key, String value) {
        // Handled by the base class alone. The wrapped trackers are not called, unlike every other
        // override here.
        super.setCustomDimensions(key, value);
    }

    @Override
    public void logEventWithLabels(String event, String label1, String label2) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logEventWithLabels(event, label1, label2);
        }
        lastEventName = "Create an Account";
        AnalyticsTracker.setScreenName("Create an Account");
    }

    @Override
    public void logBucket(String tierId, String specialPromo, String priceStyle, List<LaunchItem> items) {
        for (AnalyticsTracker tracker : trackers) {
            // items is the same list reference for each tracker in turn, so a tracker that changes
            // the list changes what the next tracker receives.
            tracker.logBucket(tierId, specialPromo, priceStyle, items);
        }
        lastEventName = "App launch";
        AnalyticsTracker.setScreenName("App launch");
    }

    @Override
    public void logDownloadState(IssueInfo item, boolean isReadingProgress) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logDownloadState(item, isReadingProgress);
        }
        lastEventName = "Audio Opened";
        AnalyticsTracker.setScreenName("Audio Opened");
    }

    @Override
    public void logViewDuration(String issueID, String issueName, String issuePrice, int timertick, int duration, String version) {
        for (AnalyticsTracker tracker : trackers) {
            // timertick and duration are forwarded as given, and no conversion between them
            // happens here.
            tracker.logViewDuration(issueID, issueName, issuePrice, timertick, duration, version);
        }
        lastEventName = "Audio Played";
        AnalyticsTracker.setScreenName("Audio Played");
    }

    @Override
    public void logSignInEvent(String name, String facebookId, String userId, boolean richMessage, String email, int followers, int memberQty, String type) {
        for (AnalyticsTracker tracker : trackers) {
            // This sets the same label as logViewDuration, so the two calls leave identical state
            // here. The sign-in details, email included, go to every wrapped tracker.
            tracker.logSignInEvent(name, facebookId, userId, richMessage, email, followers, memberQty, type);
        }
        lastEventName = "Audio Played";
        AnalyticsTracker.setScreenName("Audio Played");
    }

    @Override
    public void logLanguage(String language, String location) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logLanguage(language, location);
        }
        lastEventName = "Back issue Viewed";
        AnalyticsTracker.setScreenName("Back issue Viewed");
    }

    @Override
    public void logRegion(String region, String language) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logRegion(region, language);
        }
        lastEventName = "Banner Clicked";
        AnalyticsTracker.setScreenName("Banner Clicked");
    }

    @Override
    public void logBannerView(String id, String name, String popular, String category) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logBannerView(id, name, popular, category);
        }
        lastEventName = "Book Opened";
        AnalyticsTracker.setScreenName("Book Opened");
    }

    @Override
    public void logAdView(String id, String name, String popular, String category1, String location, int time, int location1) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logAdView(id, name, popular, category1, location, time, location1);
        }
        lastEventName = "Book Viewed";
        AnalyticsTracker.setScreenName("Book Viewed");
    }

    @Override
    public void logVideoEvent(String type, String id, String name, String popular, String category1, String location, int time, int locationID) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logVideoEvent(type, id, name, popular, category1, location, time, locationID);
        }
        // This shares the label of logAdView, so after either call lastEventName reads the same.
        lastEventName = "Book Viewed";
        AnalyticsTracker.setScreenName("Book Viewed");
    }

    @Override
    public void logLink(String type, String id) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logLink(type, id);
        }
        lastEventName = "Category Selected";
        AnalyticsTracker.setScreenName("Category Selected");
    }

    @Override
    public void logDeepLink(String url) {
        for (AnalyticsTracker tracker : trackers) {
            // The url is forwarded unparsed, and the label does not include it.
            tracker.logDeepLink(url);
        }
        lastEventName = "Device Removed";
        AnalyticsTracker.setScreenName("Device Removed");
    }

    @Override
    public void logResume() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logResume();
        }
        lastEventName = "My Devices Viewed";
        AnalyticsTracker.setScreenName("My Devices Viewed");
    }

    @Override
    public void logNotification(String notificationType, String alert, String category, String id) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logNotification(notificationType, alert, category, id);
        }
        lastEventName = "Disney Opened";
        AnalyticsTracker.setScreenName("Disney Opened");
    }

    @Override
    public void logAudioProgress(String category, String productId, String name, String category1, int playhead, int duration) {
        // playhead and duration are passed unchanged, and no progress ratio is computed at this
        // level.
        for (AnalyticsTracker tracker : trackers) {
            tracker.logAudioProgress(category, productId, name, category1, playhead, duration);
        }
        lastEventName = "Disney Viewed";
        AnalyticsTracker.setScreenName("Disney Viewed");
    }

    @Override
    public void logFeatureUse(String wiiCategory, String location, String price, String category, String productId, int duration) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logFeatureUse(wiiCategory, location, price, category, productId, duration);
        }
        // This sets the same label as logAudioProgress, so the last of these two calls cannot be
        // told apart from lastEventName.
        lastEventName = "Disney Viewed";
        AnalyticsTracker.setScreenName("Disney Viewed");
    }
}
