/*
 * Sends the app's analytics events to Flurry and, through FacebookEventLogger, to a second logger,
 * and manages the Flurry session and the user id that Flurry and Crashlytics attach to their
 * reports. Most log methods build a fresh HashMap of String parameters, usually adding the
 * customer id from AppUtils and sometimes the current screen name held by AnalyticsTracker, then
 * pass it to trackEvent, which forwards the same name and map to both loggers. Screen-style events
 * take a shorter path with no parameters, and logIssueRestore also tags InsiderTracker.
 * startTracking, stopTracking, dispatch and flush open and close the Flurry session, and dispatch
 * and flush end and reopen it around a change of user id. Several methods walk the signed-in
 * account through UserSessionManager, so they need a loaded session before they are called.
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
import melnevex.lib.analytic.event.ReadingEvent;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.reader.issue.IssueInfo;

/**
 * Flurry Analytics Tracker
 */

public class FlurryAnalyticsTracker extends AnalyticsTracker {

    /**
     * Read only by logIssueRestore, which hands it to InsiderTracker; no other method touches it.
     */
    private Activity hostActivity;

    /**
     * Passed to FacebookEventLogger for every forwarded event, while the Flurry session calls use
     * getContext() from the base class instead.
     */
    private Context appContext;

    /**
     * The same context goes both to the base class and to appContext, so the Facebook path and the
     * base class receive one object at construction.
     */
    public FlurryAnalyticsTracker(Context context, Activity activity) {
        super(context);
        this.appContext = context;
        this.hostActivity = activity;
    }

    /**
     * Turns seconds into whole minutes by integer division, then checks upper bounds from the
     * smallest up. For example 150 s gives 2 min, which fails < 2 but passes < 6, so "2-5"; 119 s
     * truncates to 1 min and gives "0-1". Negative input also lands in "0-1", 3599 s gives 59 min
     * and "31-60", and 3600 s or more gives "60++".
     */
    private String bucketTimeSpent(int timeSpentSeconds) {
        int timeSpentMinutes = timeSpentSeconds / 60;
        String timeSpentBucket;

        if (timeSpentMinutes < 2) {
            timeSpentBucket = "0-1";
        } else if (timeSpentMinutes < 6) {
            timeSpentBucket = "2-5";
        } else if (timeSpentMinutes < 11) {
            timeSpentBucket = "6-10";
        } else if (timeSpentMinutes < 16) {
            timeSpentBucket = "11-15";
        } else if (timeSpentMinutes < 31) {
            timeSpentBucket = "16-30";
        } else if (timeSpentMinutes < 60) {
            timeSpentBucket = "31-60";
        } else {
            timeSpentBucket = "60++";
        }
        return timeSpentBucket;
    }

    /**
     * Shared exit point for parameterised events: the name and map go unchanged first to Flurry,
     * then to FacebookEventLogger with the app id read from StorageHelper at call time. The map
     * must be non-null, because size() is called on it before anything is sent.
     */
    private void trackEvent(String eventName,
                            Map<String, String> parameters) {
        if (parameters.size() > 10) {
            new IllegalAccessError("have more than 10 parameters");
        }
        FlurryAgent.logEvent(eventName, parameters);
        FacebookEventLogger.getInstance().logMappedEvent(appContext, StorageHelper.appId, eventName, parameters);
    }

    @Override
    public void startSession() {
    }

    @Override
    public void endSession() {
    }

    /**
     * Logs the screen name as a bare event with no parameters to both loggers; logSignedOut and
     * logResume reuse this path with fixed names.
     */
    @Override
    public void logScreenView(String screenName) {
        FlurryAgent.logEvent(screenName);
        FacebookEventLogger.getInstance().logSimpleEvent(appContext, StorageHelper.appId, screenName);
    }

    /**
     * The ReadingEvent is itself the parameter map and goes to trackEvent as it is, so its entries
     * become the event's parameters with no customer id added.
     */
    @Override
    public void logInteraction(String name, ReadingEvent readingEvent) {
        trackEvent(name, readingEvent);
    }

    /**
     * Issue, HeadCode and Type are added only when non-null, so a missing value leaves the key out
     * entirely; Name and ID are put even when null, since HashMap accepts null values.
     */
    @Override
    public void logMagazineAction(final String name, final String issueCode, final String headcode, final String type, final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        if (issueCode != null) params.put("Issue", issueCode);
        params.put("Customer_Id", AppUtils.getCustomerId());
        if (headcode != null) {
            params.put("HeadCode", headcode);
        }
        if (type != null) {
            params.put("Type", type);
        }
        params.put("ID", id);
        trackEvent("Get Sample", params);
    }

    /**
     * contentElement is dereferenced for its name(), so it must be non-null; page is stored as
     * decimal text, so 3 becomes "3".
     */
    @Override
    public void logPageView(ContentElement contentElement, int page, final String issueCode, final String id, final String name, final String headcode, final String orientation, final int totalTimeSpent) {

        Map<String, String> parameters = new HashMap<>();
        parameters.put("Page Index", page + "");
        parameters.put("Type", contentElement.name());
        parameters.put("Issue", issueCode);


        // Both time keys are sent only for a positive total, so zero or a negative value omits
        // them. The value is compared directly against the bounds, without the minute conversion
        // done in bucketTimeSpent: 7 gives "6-10" and 45 gives "31-60".
        if (totalTimeSpent > 0) {
            String timeSpentBucket;

            if (totalTimeSpent < 2) {
                timeSpentBucket = "0-1";
            } else if (totalTimeSpent < 6) {
                timeSpentBucket = "2-5";
            } else if (totalTimeSpent < 11) {
                timeSpentBucket = "6-10";
            } else if (totalTimeSpent < 16) {
                timeSpentBucket = "11-15";
            } else if (totalTimeSpent < 31) {
                timeSpentBucket = "16-30";
            } else if (totalTimeSpent < 60) {
                timeSpentBucket = "31-60";
            } else {
                timeSpentBucket = "60++";
            }

            parameters.put("Time spent (s)", totalTimeSpent + "");
            parameters.put("Time spent [bucketed]", timeSpentBucket);
        }


        // These keys are put without null checks, so null arguments arrive as null map values.
        parameters.put("Customer_Id", AppUtils.getCustomerId());
        parameters.put("ID", id);
        parameters.put("HeadCode", headcode);
        parameters.put("Orientation", orientation);
        parameters.put("Name", name);
        trackEvent("Interactive Clicked", parameters);
    }

    /**
     * ID is added only when id is neither null nor empty, so an empty string is treated like a
     * missing id.
     */
    @Override
    public void logEvent(String name, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", name);
        params.put("Customer_Id", AppUtils.getCustomerId());
        if (id != null && !id.isEmpty()) {
            params.put("ID", id);
        }
        trackEvent("Issue Detail Viewed", params);
    }

    /**
     * issueInfo must be non-null. Name joins magazine name and issue name with a pipe, so magazine
     * "Weekly" and issue "No. 12" give "Weekly|No. 12"; a null part becomes the text "null"
     * through string concatenation.
     */
    @Override
    public void logItemAction(IssueInfo issueInfo, final String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", issueInfo.getMagazineName() + "|" + issueInfo.getName());
        params.put("Issue", issueInfo.getName());
        params.put("Customer_Id", AppUtils.getCustomerId());
        params.put("HeadCode", issueInfo.getMagazineCode());
        params.put("Type", type);
        params.put("Code", issueInfo.getIssueCode());
        trackEvent("Issue Previewed", params);
    }

    @Override
    public void logCategory(String name, String issueCode, final String headcode, final String type, final String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", name);
        params.put("Issue", issueCode);
        params.put("HeadCode", headcode);
        params.put("Customer_Id", AppUtils.getCustomerId());
        params.put("Type", type);
        params.put("ID", id);
        trackEvent("Issue Removed", params);
    }

    /**
     * Name is issueId and issueCode joined with a pipe, and the same issueCode is also sent on its
     * own under Issue.
     */
    @Override
    public void logSubscription(String issueId, String issueCode, final String headcode, final String type, final String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", issueId + "|" + issueCode);
        params.put("Issue", issueCode);
        params.put("Customer_Id", AppUtils.getCustomerId());
        params.put("HeadCode", headcode);
        params.put("Type", type);
        params.put("ID", id);
        trackEvent("Issue Restored", params);
    }

    /**
     * The query travels under Name together with the customer id, and no other keys are added.
     */
    @Override
    public void logSearch(String query) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Customer_Id", AppUtils.getCustomerId());
        params.put("Name", query);
        trackEvent("Issue Shared", params);
    }

    /**
     * Last event records the screen name stored in AnalyticsTracker at call time, not a value
     * passed in by the caller.
     */
    @Override
    public void logPurchase(final String id, final String name, final String headcode, final String code, final String mode) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", name);
        params.put("ID", id);
        params.put("Issue", code);
        params.put("Customer_Id", AppUtils.getCustomerId());
        params.put("Last event", AnalyticsTracker.getScreenName());
        params.put("HeadCode", headcode);
        params.put("Mode", mode);
        trackEvent("Magazine Opened", params);

    }

    @Override
    public void logPagesRead(String id, String name, final String headcode, final String issue, final String mode, final int pagesRead, final int totalTimeSpent) {
        String timeSpentBucket;

        if (pagesRead < 2) {
            timeSpentBucket = "0-1";
        } else if (pagesRead < 6) {
            timeSpentBucket = "2-5";
        } else if (pagesRead < 11) {
            timeSpentBucket = "6-10";
        } else if (pagesRead < 16) {
            timeSpentBucket = "11-15";
        } else if (pagesRead < 31) {
            timeSpentBucket = "16-30";
        } else if (pagesRead < 60) {
            timeSpentBucket = "31-60";
        } else {
            timeSpentBucket = "60++";
        }

        // Time spent (s) carries totalTimeSpent as decimal text, so 125 becomes "125"; Last event
        // again comes from the stored screen name.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("Time spent (s)", totalTimeSpent + "");
        mParams.put("Name", name);
        mParams.put("Issue", issue);
        mParams.put("HeadCode", headcode);
        mParams.put("Customer_Id", AppUtils.getCustomerId());
        mParams.put("ID", id);
        mParams.put("Last event", AnalyticsTracker.getScreenName());
        mParams.put("Time spent [bucketed]", timeSpentBucket);
        mParams.put("Mode", mode);


        trackEvent("Magazine Viewed", mParams);

    }

    @Override
    public void logMagazineTiming(final String id, final String name, final String headcode, final String issue, final String mode, final String type, final int totalTimeSpent, final int totalPageRead) {
        // Each step of this chain is dereferenced, so the account and its subscription must
        // already be loaded.
        String paidSubscription = UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getIsPaidForMainSubscription() ? "Yes" : "No";
        // The suffix is appended to type, so type "Premium" with the active flag set becomes
        // "Premium +disney", and stays "Premium" when the flag is false.
        String subdisney = UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getHasActiveDisneySubscription() ? " +disney" : "";
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("Time spent (s)", totalPageRead + "");
        mParams.put("Name", name);
        mParams.put("Issue", issue);
        mParams.put("HeadCode", headcode);
        mParams.put("Subscription", type + subdisney);
        mParams.put("Customer_Id", AppUtils.getCustomerId());
        mParams.put("ID", id);
        // Appcode is read from the AppConfig singleton through getDataFileName() each time the
        // event is built.
        mParams.put("Appcode", AppConfig.getInstance().getDataFileName());
        mParams.put("Mode", mode);
        mParams.put("Paid", paidSubscription);
        trackEvent("Magazine Viewed", mParams);

    }

    /**
     * Name joins issueCode and issueName with a pipe, while Issue holds the name alone.
     */
    @Override
    public void logAccount(String issueCode, final String issueName, final String headcode, final String type, final String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", issueCode + "|" + issueName);
        params.put("Issue", issueName);
        params.put("Customer_Id", AppUtils.getCustomerId());
        params.put("HeadCode", headcode);
        params.put("Type", type);
        params.put("ID", id);
        trackEvent("Purchased", params);
    }

    @Override
    public void logAppLaunch() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Customer_Id", AppUtils.getCustomerId());
        // getAccount() is dereferenced, so the session's account must be loaded; a null user name
        // is sent as the text "null" because of the + "" concatenation.
        parameters.put("Username", UserSessionManager.getInstance().getUserSession().getAccount().getUserName() + "");
        trackEvent("Restore purchase", parameters);
    }

    @Override
    public void logIssueRestore(final String pageName) {
        // The prefixed name, for example "Screen - Home" for "Home", is the one string sent to all
        // three loggers below.
        final String restoredPageName = "Screen - " + pageName;

        FlurryAgent.logEvent(restoredPageName);
        FacebookEventLogger.getInstance().logSimpleEvent(appContext, StorageHelper.appId, restoredPageName);
        // This is the one place hostActivity is read; InsiderTracker gets the same prefixed name
        // that Flurry and FacebookEventLogger received without parameters.
        InsiderTracker.getInstance().trackTag(hostActivity, restoredPageName);
    }

    @Override
    public void logSignOut() {
        Map<String, String> params = new HashMap<String, String>();
        // UUID takes the device id from AppConfig, so this event carries the device identifier as
        // well as the customer id.
        params.put("UUID", AppConfig.getInstance().getDeviceId());
        params.put("Customer_Id", AppUtils.getCustomerId());
        trackEvent("Sign-in Skipped", params);
    }

    /**
     * The argument is sent under Name, and unlike most events here no customer id is attached.
     */
    @Override
    public void logDeviceRemoved(String mobile) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", mobile);
        trackEvent("Signed In", params);

    }

    @Override
    public void logSignedOut() {
        logScreenView("Signed out");
    }

    /**
     * Mobile and Code are put unchecked, so null arguments travel as null entries.
     */
    @Override
    public void logCustomEvent(String phoneNumber, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Customer_Id", AppUtils.getCustomerId());
        params.put("Mobile", phoneNumber);
        params.put("Code", code);
        trackEvent("Subscriber Code Redeemed", params);
    }

    /**
     * responseSubscription goes under ID next to the subscription name under Name.
     */
    @Override
    public void logTimedEvent(String subscriptionName, String responseSubscription) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Customer_Id", AppUtils.getCustomerId());
        params.put("Name", subscriptionName);
        params.put("ID", responseSubscription);
        trackEvent("Subscription Purchased", params);
    }

    @Override
    public void logPanZoom(PanZoomState action, int pageIndex, String issueCode, String id, String pageName, String headcode, String orientation, String name) {
        String actionName;

        // Any state other than ZoomedOut or ZoomedIn is reported as "Panning", and that includes
        // null, because == comparison does not dereference the value.
        if (action == PanZoomState.ZoomedOut)
            actionName = "Zoomed Out";
        else if (action == PanZoomState.ZoomedIn)
            actionName = "Zoomed In";
        else
            actionName = "Panning";

        // pageIndex is converted to decimal text, and the other arguments go in without null
        // checks.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("Action", actionName);
        parameters.put("Page Index", pageIndex + "");
        parameters.put("Issue", issueCode);
        parameters.put("Customer_Id", AppUtils.getCustomerId());
        parameters.put("ID", id);
        parameters.put("Page Name", pageName);
        parameters.put("HeadCode", headcode);
        parameters.put("Orientation", orientation);
        parameters.put("Name", name);
        trackEvent("Page Zoomed", parameters);
    }

    @Override
    public void dispatch() {
        // Ends the current Flurry session, sets the user id from ShareAndFileUtils.getMePath(),
        // then opens a new session, so the id is already set when the new session starts;
        // Crashlytics gets the same id afterwards.
        Context context = getContext();
        FlurryAgent.onEndSession(getContext());
        FlurryAgent.setUserId(ShareAndFileUtils.getMePath());
        FlurryAgent.onStartSession(context);
        Crashlytics.setUserIdentifier(ShareAndFileUtils.getMePath());
    }

    @Override
    public void flush() {
        // Same end, set and start sequence as dispatch, but with the id from getDevaPath(), so
        // calling one after the other swaps the identifier attached to Flurry and Crashlytics.
        Context context = getContext();
        FlurryAgent.onEndSession(getContext());
        FlurryAgent.setUserId(ShareAndFileUtils.getDevaPath());
        FlurryAgent.onStartSession(context);
        Crashlytics.setUserIdentifier(ShareAndFileUtils.getDevaPath());
    }

    @Override
    public void startTracking() {

        Context context = getContext();
        // Tracking starts only when customDimensionOne is non-empty. Otherwise no session is
        // opened.
        if (customDimensionOne != null && !customDimensionOne.isEmpty()) {
            // Flurry is keyed by the customer id, while Crashlytics below uses the token's user id. The
            // two identifiers come from different getters.
            FlurryAgent.setUserId(AppUtils.getCustomerId());
            FlurryAgent.onStartSession(context);
            // getToken() is dereferenced as well, so the account's token must exist before
            // tracking starts.
            Crashlytics.setUserIdentifier(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
        }
    }

    @Override
    public void stopTracking() {
        // Only ends the Flurry session and does not reset the user ids already set on Flurry or
        // Crashlytics.
        Context context = getContext();
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void logEventWithLabels(final String userId, final String displayName, final String method) {
        // Customer_Id comes from the userId argument instead of AppUtils.getCustomerId(), so the
        // caller decides which id is reported.
        Map<String, String> map = new HashMap<>();
        map.put("Customer_Id", userId);
        map.put("Name", displayName);
        map.put("Type", method);
        trackEvent("Create an Account", map);
    }

    @Override
    public void logBucket(String url, String key, String id, List<LaunchItem> launchItems) {

        Map<String, String> map = new HashMap<>();
        map.put("URI", url);
        // The extra pair is added only when both key and id are non-null, and the key name is
        // chosen by the caller.
        if (key != null && id != null) {
            map.put(key, id);
        }
        // Launch items are put after URI and the extra pair, so an item whose key is "URI" or
        // equals key overrides the earlier value; launchItems must be non-null for the loop.
        for (LaunchItem item : launchItems) {
            map.put(item.getKey(), item.getValue());
        }
        trackEvent("App launch", map);
    }

    @Override
    public void logDownloadState(IssueInfo issueInfo, boolean isDownloadSuccess) {
        // issueInfo must be non-null, because its issue code and name are read for ID and Name.
        Map<String, String> map = new HashMap<>();
        map.put("Customer_Id", AppUtils.getCustomerId());
        map.put("ID", issueInfo.getIssueCode());
        map.put("Name", issueInfo.getName());
        map.put("Paid", isDownloadSuccess ? "Yes" : "No");
        trackEvent("Audio Opened", map);
    }

    @Override
    public void logViewDuration(final String id, final String name, final String chapter, final int timespent, final int totalTimeSpent, final String mode) {
        Map<String, String> map = new HashMap<>();
        map.put("Customer_Id", AppUtils.getCustomerId());
        map.put("ID", id);
        map.put("Name", name);
        map.put("Chapter", chapter);
        map.put("Mode", mode);
        // timespent is sent as it is, while the bucket comes from totalTimeSpent through
        // bucketTimeSpent: timespent 90 and total 400 give "90" and "6-10".
        map.put("Time spent (s)", String.valueOf(timespent));
        map.put("Time spent [bucketed]", bucketTimeSpent(totalTimeSpent));
        trackEvent("Audio Played", map);
    }

    @Override
    public void logSignInEvent(final String id, final String name, final String chapter, final boolean isPaid, final String subscription, final int timespent, final int totalTimeSpent, String mode) {
        Map<String, String> map = new HashMap<>();
        map.put("Customer_Id", AppUtils.getCustomerId());
        map.put("ID", id);
        map.put("Name", name);
        map.put("Chapter", chapter);
        map.put("Mode", mode);
        // Paid here comes from the isPaid argument, while the subscription suffix still reads the
        // session, so the account and its app config must be loaded.
        String paidText = isPaid ? "Yes" : "No";
        String subdisney = UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getHasActiveDisneySubscription() ? " +disney" : "";
        map.put("Appcode", AppConfig.getInstance().getDataFileName());
        map.put("Paid", paidText);
        // With subscription "Basic" and the active flag set this sends "Basic +disney"; with the
        // flag false it sends "Basic".
        map.put("Subscription", subscription + subdisney);
        map.put("Time spent (s)", String.valueOf(timespent));
        map.put("Time spent [bucketed]", bucketTimeSpent(totalTimeSpent));
        trackEvent("Audio Played", map);
    }


    @Override
    public void logLanguage(String name, String code) {
        Map<String, String> map = new HashMap<>();
        map.put("Customer_Id", AppUtils.getCustomerId());
        map.put("Name", name);
        map.put("ID", code);
        // Name and code go under Name and ID next to the customer id.
        trackEvent("Back issue Viewed", map);
    }

    @Override
    public void logRegion(String name, String code) {
        Map<String, String> map = new HashMap<>();
        map.put("Customer_Id", AppUtils.getCustomerId());
        map.put("Name", name);
        map.put("ID", code);
        // Same three keys as logLanguage, sent under a different event name.
        trackEvent("Banner Clicked", map);
    }

    @Override
    public void logBannerView(String headcode, final String name, final String issue, final String mode) {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("Name", name);
        // headcode is sent under the ID key, not under HeadCode.
        mParams.put("ID", headcode);
        mParams.put("Issue", issue);
        mParams.put("Customer_Id", AppUtils.getCustomerId());
        mParams.put("Mode", mode);
        mParams.put("Last event", AnalyticsTracker.getScreenName());
        trackEvent("Book Opened", mParams);
    }

    @Override
    public void logAdView(final String id, final String name, final String issue, final String headcode, final String mode, final int pagesRead, final int totalSpentTime) {
        String timeSpentBucket;

        if (pagesRead < 2) {
            timeSpentBucket = "0-1";
        } else if (pagesRead < 6) {
            timeSpentBucket = "2-5";
        } else if (pagesRead < 11) {
            timeSpentBucket = "6-10";
        } else if (pagesRead < 16) {
            timeSpentBucket = "11-15";
        } else if (pagesRead < 31) {
            timeSpentBucket = "16-30";
        } else if (pagesRead < 60) {
            timeSpentBucket = "31-60";
        } else {
            timeSpentBucket = "60++";
        }

        Map<String, String> mParams = new HashMap<String, String>();
        // Time spent (s) carries totalSpentTime as decimal text, and Last event comes from the
        // screen name stored in AnalyticsTracker.
        mParams.put("Time spent (s)", totalSpentTime + "");
        mParams.put("Name", name);
        mParams.put("Issue", issue);
        mParams.put("Customer_Id", AppUtils.getCustomerId());
        mParams.put("ID", id);
        mParams.put("Last event", AnalyticsTracker.getScreenName());
        mParams.put("Time spent [bucketed]", timeSpentBucket);
        mParams.put("Mode", mode);
        trackEvent("Book Viewed", mParams);
    }

    @Override
    public void logVideoEvent(final String id, final String name, final String issue, final String headcode, final String mode, final String type, final int timeSpent, final int totalBufferTime) {
        // Sends the same set of keys as logMagazineTiming, with the paid flag and suffix read from
        // the same account, under a different event name.
        String paidSubscription = UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getIsPaidForMainSubscription() ? "Yes" : "No";
        String subdisney = UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getHasActiveDisneySubscription() ? " +disney" : "";
        Map<String, String> mParams = new HashMap<String, String>();
        // The value under Time spent (s) is totalBufferTime, converted to decimal text.
        mParams.put("Time spent (s)", totalBufferTime + "");
        mParams.put("Name", name);
        mParams.put("Issue", issue);
        mParams.put("HeadCode", headcode);
        mParams.put("Subscription", type + subdisney);
        mParams.put("Customer_Id", AppUtils.getCustomerId());
        mParams.put("ID", id);
        mParams.put("Appcode", AppConfig.getInstance().getDataFileName());
        mParams.put("Mode", mode);
        mParams.put("Paid", paidSubscription);
        trackEvent("Book Viewed", mParams);
    }

    @Override
    public void logLink(String name, String code) {
        // Same keys as logLanguage and logRegion, sent under its own event name.
        Map<String, String> map = new HashMap<>();
        map.put("Customer_Id", AppUtils.getCustomerId());
        map.put("Name", name);
        map.put("ID", code);
        trackEvent("Category Selected", map);
    }

    @Override
    public void logDeepLink(String title) {
        Map<String, String> map = new HashMap<>();
        map.put("Customer_Id", AppUtils.getCustomerId());
        // The title argument is sent under the Device ID key next to the customer id.
        map.put("Device ID", title);
        trackEvent("Device Removed", map);
    }

    @Override
    public void logResume() {
        logScreenView("My Devices Viewed");
    }

    @Override
    public void logNotification(String headcode, final String name, final String issue, final String mode) {
        // Sends the same event name and keys as logBannerView; only the put order differs, which a
        // HashMap does not keep.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("Name", name);
        mParams.put("ID", headcode);
        mParams.put("Issue", issue);
        mParams.put("Mode", mode);
        mParams.put("Customer_Id", AppUtils.getCustomerId());
        mParams.put("Last event", AnalyticsTracker.getScreenName());
        trackEvent("Book Opened", mParams);
    }

    @Override
    public void logAudioProgress(final String id, final String name, final String issue, final String mode, final int totalTimeSpent, final int timeSpentForBucket) {
        String timeSpentBucket;

        // The bucket compares timeSpentForBucket directly against the bounds, while Time spent (s)
        // holds totalTimeSpent, so 20 gives "16-30" whatever the total is.
        if (timeSpentForBucket < 2) {
            timeSpentBucket = "0-1";
        } else if (timeSpentForBucket < 6) {
            timeSpentBucket = "2-5";
        } else if (timeSpentForBucket < 11) {
            timeSpentBucket = "6-10";
        } else if (timeSpentForBucket < 16) {
            timeSpentBucket = "11-15";
        } else if (timeSpentForBucket < 31) {
            timeSpentBucket = "16-30";
        } else if (timeSpentForBucket < 60) {
            timeSpentBucket = "31-60";
        } else {
            timeSpentBucket = "60++";
        }

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("Time spent (s)", totalTimeSpent + "");
        mParams.put("Name", name);
        mParams.put("Issue", issue);
        mParams.put("Customer_Id", AppUtils.getCustomerId());
        mParams.put("ID", id);
        mParams.put("Last event", AnalyticsTracker.getScreenName());
        mParams.put("Time spent [bucketed]", timeSpentBucket);
        mParams.put("Mode", mode);
        trackEvent("Disney Viewed", mParams);
    }

    @Override
    public void logFeatureUse(final String id, final String name, final String issue, final String mode, final String type, final int totalBufferTime) {
        // Reads the Disney paid flag, whereas the other "Paid" values in this class read the main
        // subscription's.
        String paidSubscription = UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getIsPaidForDisneySubscription() ? "Yes" : "No";
        // Subscription gets the same suffix rule as in logMagazineTiming, but this event carries
        // no HeadCode key.
        String subdisney = UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getHasActiveDisneySubscription() ? " +disney" : "";
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("Time spent (s)", totalBufferTime + "");
        mParams.put("Name", name);
        mParams.put("Issue", issue);
        mParams.put("Subscription", type + subdisney);
        mParams.put("Customer_Id", AppUtils.getCustomerId());
        mParams.put("ID", id);
        mParams.put("Appcode", AppConfig.getInstance().getDataFileName());
        mParams.put("Mode", mode);
        mParams.put("Paid", paidSubscription);
        trackEvent("Disney Viewed", mParams);
    }
}
