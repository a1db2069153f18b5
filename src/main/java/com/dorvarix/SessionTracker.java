/*
 * Collects Android app lifecycle and user events, adds device, locale, location and referral
 * details to them, and hands them as Request objects to a RequestDispatcher. One shared instance
 * comes from getInstance and must be started with startSession before the track and update methods
 * do anything, because isInitialized rejects calls while the state is stopped. handleStart
 * compares a stored first-run flag and app version to pick an install, open or update action, and
 * dispatchAction turns that action into one enriched event. A background DateCheckThread fetches
 * the service status into shared preferences, where isServiceEnabled reads it to gate every
 * outgoing event. endSession and resetSession clear the shared instance, so the next getInstance
 * call builds a new tracker.
 */
package com.dorvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvarix.service.RequestClient;
import com.dorvarix.service.UserPreferences;
import com.dorvarix.listener.RequestListener;
import com.dorvarix.model.AccountInfo2;
import com.dorvarix.model.ActionInfo;
import com.dorvarix.model.AuthToken;
import com.dorvarix.model.Credentials;
import com.dorvarix.model.Product;
import com.dorvarix.model.Request;
import com.dorvarix.model.ServiceStatus;
import com.dorvarix.model.UserProfile;
import com.dorvarix.network.Constants;
import com.dorvarix.util.AnalyticLog;
import com.dorvarix.util.DeviceInfo;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Session tracker is a core component in CRM sdk for tracking mobile session
 * and events for Android applications.
 */

public class SessionTracker
{
    // The session just stopped
    private static final int STATE_STOPPED = 0;

    // The session is started now
    private static final int STATE_STARTED = 1;

    // Actions triggered on the application state
    private static final int ACTION_INSTALL = 11;

    /**
     * ACTION_OPEN is chosen when the stored app version equals the current version name, compared
     * ignoring case.
     */
    private static final int ACTION_OPEN = 22;

    /**
     * ACTION_UPDATE is chosen when no version was stored after the first run or when the stored
     * version differs from the current one. dispatchAction's switch sends nothing for any code
     * other than these three.
     */
    private static final int ACTION_UPDATE = 33;

    // Session tracking instance
    private static SessionTracker instance;

    // Session tracking state
    private int sessionState = STATE_STOPPED;

    // Last tracking action
    private int lastAction = ACTION_INSTALL;

    // Preference file name
    private static final String PREFS_NAME = "S4M_Shared_Prefs";

    // WebView user agent
    private String userAgent;

    // Session tracker context
    private Context context;

    // Application ID
    private String appId;

    // Enabled logging
    private boolean loggingEnabled;

    // If SSL is on
    private boolean secureTransport;

    // Event dispatcher
    private RequestDispatcher eventDispatcher;

    // Listen for events from server
    private RequestListener eventListener = null;

    // Tracking server config
    private Constants.Region trackingConfig;

    // Session life time in millis
    private int sessionLifeMillis;

    // Thread checking the service status
    private DateCheckThread dateCheckThread;

    /**
     * -1 marks an unset coordinate, and addLocationInfo skips the value while it still equals -1,
     * so latitude appears in payloads only after setLatitude.
     */
    private float latitude = -1;

    /**
     * Same -1 rule as latitude: the longitude goes under 'ug' only after setLongitude gave another
     * value.
     */
    private float longitude = -1;

    private int sessionCount;

    private String sessionToken;

    private String deviceToken;

    /**
     * When set, addDeviceInfo and updateUser copy it into the 'ue' entry.
     */
    private String userIdentifier;

    /**
     * Sent as 'ua' only by the update branch of dispatchAction.
     */
    private String uuid;

    /**
     * Logged by isInitialized whenever a tracking call arrives while sessionState is still
     * STATE_STOPPED.
     */
    private static String initErrorMessage = "Session must be intialized use init method";

    /**
     * The constructor is private, so instances come only from getInstance. The dispatcher is
     * created at once with the same context, and startSession later configures it with the key and
     * server.
     */
    private SessionTracker(Context context)
    {
        this.context = context;

        eventDispatcher = new RequestDispatcher(context);
    }

    private void setTrackingConfig(Constants.Region trackingConfig)
    {
        this.trackingConfig = trackingConfig;
    }

    private void setSessionToken(String sessionToken)
    {
        this.sessionToken = sessionToken;
    }

    /**
     * The API key is kept in appId. It is distinct from the generated id that getOrCreateAppId
     * stores under crm_app_id and sends as 'u'.
     */
    private void setApiKey(String apiKey)
    {
        this.appId = apiKey;
    }

    /**
     * Starts the service status check thread if the network is available
     */

    private synchronized void startDateCheck()
    {

        // Synchronized on the tracker, so concurrent status checks see one consistent
        // dateCheckThread. Without a context or a network nothing is started, and the stored
        // service status stays as it was.
        if (context == null) {
            return;
        }

        if (!DeviceInfo.isNetworkConnected(context)) {
            AnalyticLog.error(Constants.MSG_CONNECTION_UNAVAILABLE);
            return;
        }

        try {

            // At most one checker runs: a finished thread is dropped and replaced, while a live
            // one only produces a warning.
            if (dateCheckThread == null) {
                startDateCheckThread();
            } else {

                if (!dateCheckThread.isRunning()) {
                    // Discard the finished thread
                    dateCheckThread = null;
                    // Start the new one
                    startDateCheckThread();
                } else {
                    AnalyticLog.warning("Checking thread is currently running");
                }
            }
        } catch (Exception e) {
            AnalyticLog.warning("Exception " + e.toString());
        }

    }

    private void startSessionService(Context context)
    {

        // Starts S4MService with an explicit intent; stopSessionService sends the matching stop.
        Intent intent = new Intent(context, S4MService.class);
        context.startService(intent);
    }

    private void sendEvent(HashMap<String, String> data, Constants.EventType eventType)
    {
        // Every event sent through here carries the generated app id under 'u' and the stored
        // session id under 's', on top of the caller's fields. Caller entries with those keys are
        // overwritten.
        data.put("u", getOrCreateAppId());
        data.put("s", getStoredDeviceId(context));

        // The formatted time string goes under 'ea' only when DeviceInfo returns one. The numeric
        // millisecond timestamp travels in the Request itself and is also passed to the
        // dispatcher.
        String current =  DeviceInfo.currentTimestamp();
        if (current != null)data.put("ea", current);

        long timestamp = System.currentTimeMillis();
        Request event = new Request(Constants.RequestType.EVENT_CREATE, eventType, timestamp, data);

        // Unlike track, this path neither rebuilds a missing dispatcher nor rechecks the service
        // status. The public track*Event callers check isServiceEnabled before reaching here.
        if(eventDispatcher != null){
            eventDispatcher.sendRequest(event, timestamp);
        }
    }

    private synchronized void startDateCheckThread()
    {

        // Rechecks for null under the lock, so a caller arriving just after a thread was assigned
        // does not start a second one.
        if (this.dateCheckThread == null) {
            dateCheckThread = new DateCheckThread();
            dateCheckThread.start();
        }
    }

    private void stopSessionService(Context context)
    {
        // Stops S4MService with the same explicit intent used to start it.
        Intent intent = new Intent(context, S4MService.class);
        context.stopService(intent);
    }

    private void resetSession()
    {

        // State is cleared only when the shared instance exists. Afterwards getInstance builds a
        // fresh tracker with a new dispatcher.
        if (instance != null) {
            sessionState = STATE_STOPPED;
            instance = null;
        }
    }

    @SuppressLint("DefaultLocale")
    private void addEncodingInfo(HashMap<String, String> data)
    {
        // Adds compression and character-set hints plus carrier and operator names. Only the
        // install branch of dispatchAction calls it.
        data.put("dm", "gzip");
        // cast to lower case
        String charset = Charset.defaultCharset().displayName().toLowerCase();
        // The charset display name is lower-cased before it is stored, so for example 'UTF-8' is
        // sent as 'utf-8'.
        if (charset != null)
            data.put("dn", charset);
        if (data != null)
            data.put("do", DeviceInfo.getCarrierName(context));
        if (data != null)
            data.put("dp", DeviceInfo.getOperatorName(context));
    }

    private boolean isInitialized()
    {

        // Both a context and a started session are required. Every tracking method and
        // checkServiceStatus returns silently when this is false, so events sent before
        // startSession are dropped, not queued.
        if (context == null) {
            AnalyticLog.error("context cannot be null");
            return false;
        }

        if (sessionState == STATE_STOPPED) {
            AnalyticLog.error(initErrorMessage);
            return false;
        }

        return true;

    }

    private void endSession()
    {
        // The status check runs first because checkServiceStatus returns early once sessionState
        // is stopped; reordering would skip it.
        if (instance != null) {
            checkServiceStatus();
            UserPreferences data = new UserPreferences(context);
            // The end time is saved through UserPreferences, the same helper whose isSessionValid
            // check later decides whether an open event is sent.
            data.setSessionTimeStamp(System.currentTimeMillis());
            sessionState = STATE_STOPPED;
            if (eventDispatcher != null){
                // The dispatcher is closed before the instance is cleared, and the next
                // getInstance call creates a new tracker and dispatcher.
                eventDispatcher.close();
            }
            instance = null;
        }
    }

    /**
     * Load or generate the application ID
     *
     * @return the application ID
     */
    private String getOrCreateAppId()
    {
        // The id is created once per installation and reused. The first call stores a fresh random
        // value under crm_app_id with a synchronous commit, so later calls and the install branch
        // read the same string.
        SharedPreferences prefs = getPrefs(context);
        String appId = prefs.getString("crm_app_id", null);

        if (appId == null) {
            // generate a new one
            appId = DeviceInfo.newRandomSha1();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("crm_app_id", appId);
            editor.commit();
        }

        return appId;
    }

    public static synchronized SessionTracker getInstance(Context context)
    {
        // A null context is rejected up front. The first context given is kept for the singleton's
        // life, and later contexts are ignored until the instance is cleared.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (instance == null) {
            instance = new SessionTracker(context);
        }
        return instance;
    }

    private static SharedPreferences getPrefs(Context context)
    {
        // Returns null when the context is null; addReferrerInfo, dispatchAction and
        // checkServiceStatus test for that case.
        SharedPreferences prefs = null;
        if (context != null) {
            // All tracker state lives in this one private preference file: first-run flag, app
            // version, generated id, referrer, service status and next check date.
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    private String getStoredDeviceId(Context context)
    {
        String deviceId = null;
        UserPreferences prefs = new UserPreferences(context);
        // restoreSession is attempted only when no session id is held, and the id read afterwards
        // may still be null.
        if (prefs.getSessionId() == null) {
            // Restore deviceID
            prefs.restoreSession();
        }

        deviceId = prefs.getSessionId();
        return deviceId;
    }

    @SuppressLint("NewApi")
    private void addDeviceInfo(HashMap<String, String> data)
    {
        // Builds the device part of the install, open and update payloads. Each value is added
        // only when its source is present, and existing keys are overwritten.
        if (this.context != null) {
            String timestamp = DeviceInfo.currentTimestamp();
            if (timestamp != null)
                data.put("ea", timestamp);
        }

        if (this.context != null) {
            String versionName = DeviceInfo.getVersionName(context);
            if (versionName != null)
                data.put("eb", versionName);
        }

        // userAgent is filled by startSession from a WebView; before that it is null, and 'da'
        // holds null.
        if (this.context != null)
            data.put("da", userAgent);
        if (data != null)
            data.put("db", DeviceInfo.getBrand());
        if (data != null)
            data.put("dc", DeviceInfo.getDeviceModel());
        if (data != null) {
            // point.x and point.y go under 'dd' and 'de' as decimal strings, so a point of 1080
            // and 1920 gives '1080' and '1920'.
            Point point = DeviceInfo.getScreenSize(context);
            if (point != null) {
                int utemp = point.x;
                int vtemp = point.y;
                data.put("dd", String.valueOf(utemp));
                data.put("de", String.valueOf(vtemp));
            }
        }
        data.put("df", String.valueOf(DeviceInfo.getScreenDensity(context)));

        if (data != null) {
            // Build.TIME is the platform build time in milliseconds since the epoch; DeviceInfo
            // formats it before it goes under 'dg'.
            long bTime = Build.TIME;
            data.put("dg", DeviceInfo.formatTimestamp(new Date(bTime)));
        }

        // This is language in ISO 639
        String defaultLocale = Locale.getDefault().getLanguage();
        // getLanguage returns only the language code, for example 'en' for an English, United
        // States locale.
        if (defaultLocale != null)
            data.put("dh", defaultLocale);

        // 'di' is always 'Android', and 'dj' is the OS release string such as '14'.
        data.put("di", "Android");
        data.put("dj", Build.VERSION.RELEASE);

        if (data != null)
            data.put("dk", DeviceInfo.getBuildId());
        if (data != null)
            data.put("ub", DeviceInfo.getDeviceUuid(context));

        // Add location if available
        addLocationInfo(data);

        // The user identifier is optional and is added only when setUserIdentifier gave a value.
        if (getUserIdentifier() != null && data != null)
            data.put("ue", getUserIdentifier());

    }

    public void addReferrerInfo(HashMap<String, String> data)
    {

        // Adds install attribution: the attribution id from the content resolver goes under 'ud',
        // and any stored 'referrerId' preference goes under 'uc'. With no preferences file it adds
        // nothing.
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null)
            return;

        String attributionCode = DeviceInfo.queryAttributionId(context.getContentResolver());

        if (attributionCode != null) {
            data.put("ud", attributionCode);
        }

        String referrerKey = prefs.getString("referrerId", null);
        if (referrerKey != null) {
            data.put("uc", referrerKey);
        }

    }

    /**
     * Start session tracking
     *
     * @apiKey - Application ID
     * @trackingConfig - Tracking server configuration
     * @param loggingEnabled - Enable logging
     */
    public void start2(String apiKey, Constants.Region trackingConfig, boolean loggingEnabled, boolean mSecureTransport)
    {
        // Starts without a listener; the secure-transport flag is passed through unchanged.
        startSession(apiKey, trackingConfig, loggingEnabled, mSecureTransport, null);
    }

    /**
     * Start session tracking
     * @param apiKey - Application ID
     * @param loggingEnabled - Enable logging
     * @param trackingConfig - Tracking server configuration
     */
    public void startSession(String apiKey, Constants.Region trackingConfig, boolean loggingEnabled, boolean secureTransport, RequestListener eventListener)
    {

        // Context cannot be null
        if (context == null){
            AnalyticLog.error("context cannot be null");
        }

        // Logging and transport flags are applied only when the shared instance exists, which
        // holds whenever this object came from getInstance and has not been cleared since.
        if (instance != null) {

            this.loggingEnabled = loggingEnabled;
            AnalyticLog.init(loggingEnabled);

            this.secureTransport = secureTransport;
        }

        // Key, server config and listener are replaced on every call, so a second startSession
        // reconfigures the tracker instead of being ignored.
        setApiKey(apiKey);

        setTrackingConfig(trackingConfig);

        setEventListener(eventListener);

        // Update state
        sessionState = STATE_STARTED;

        // A dispatcher is rebuilt only if missing. Either way it receives the API key, the server
        // config and the secureTransport flag through setDebug.
        if (this.eventDispatcher == null) {
            this.eventDispatcher = new RequestDispatcher(context);
        }

        if(eventDispatcher != null){
            eventDispatcher.setAppId(apiKey);
            eventDispatcher.setServerConfig(trackingConfig);
            eventDispatcher.setDebug(this.secureTransport);
        }

        // The user agent is read from a throwaway WebView. Android requires a WebView to be
        // created on a thread with a Looper, normally the main thread, so startSession must be
        // called from there.
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        userAgent = settings.getUserAgentString();

        // Starting the background service is the last step, after the tracker is fully configured.
        startSessionService(context);
    }

    public boolean isLoggingEnabled()
    {
        return loggingEnabled;
    }

    /**
     * Get secure transport status
     * @return
     */
    public boolean isSecureTransport()
    {
        return secureTransport;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    /**
     * Enable or disable logging to LogCat for debugging purposes. Defaults to
     * disabled.
     * @param loggingEnabled
     */
    public void setLoggingEnabled(boolean loggingEnabled)
    {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * Enable or disable secure transport
     * @param secureTransport
     */
    public void setSecureTransport(boolean secureTransport)
    {
        this.secureTransport = secureTransport;
    }

    /**
     * Add listener for getting response to request
     * @param listener
     */
    public void setEventListener(RequestListener listener)
    {
        this.eventListener = listener;
    }

    protected void setInstallTime(long date, Context context)
    {
        // Writes the given time as the session timestamp, the same value endSession sets to the
        // current time.
        UserPreferences prefs = new UserPreferences(context);
        prefs.setSessionTimeStamp(date);
    }

    /**
     * Set the latitude of user location (optional).
     * @param latitude
     */
    public void setLatitude(float latitude)
    {
        this.latitude = latitude;
    }

    /**
     * Set the time of session alive
     * @param lifeSpanMills
     *            in seconds
     */
    public void setSessionLifeTime(int lifeSpanMills)
    {
        // Input is in seconds, so 1800 becomes 1,800,000 millis. A negative value is only logged,
        // and the previous lifetime (initially 0) is kept.
        if (lifeSpanMills < 0) {
            AnalyticLog.warning("Session life time value must be positive");
        } else {
            // Transform to millis
            this.sessionLifeMillis = (lifeSpanMills) * 1000;
        }
    }

    /**
     * Set the longitude of the user's location (optional).
     * @param longitude
     */
    public void setLongitude(float longitude)
    {
        this.longitude = longitude;
    }

    /**
     * Set session count
     * @param sessionCount
     */
    public void setSessionCount(int sessionCount)
    {
        this.sessionCount = sessionCount;
    }

    /**
     * Unique identifier of system user (optional).
     * @param userIdentifier
     */
    public void setUserIdentifier(String userIdentifier)
    {
        this.userIdentifier = userIdentifier;
    }

    /**
     * Start to track app's events
     *
     * @param data - Event data
     */
    public void track(Constants.EventType event, HashMap<String, String> data)
    {
        // Checks only the stored service status, not isInitialized, and adds no fields to data.
        // dispatchAction's install, open and update payloads go out through here.
        if(!isServiceEnabled()){
            return;
        }

        AnalyticLog.debug("Start tracking...");

        long timestamp = System.currentTimeMillis();

        Request analyticEvent = new Request(Constants.RequestType.EVENT_CREATE, event, timestamp, data);

        // A missing dispatcher is recreated from the stored key, server config and transport flag.
        // Without a context the event is dropped.
        if (eventDispatcher == null) {
            if (context == null) {
                return;
            }

            eventDispatcher = new RequestDispatcher(context);

            eventDispatcher.setAppId(appId);
            eventDispatcher.setServerConfig(trackingConfig);
            eventDispatcher.setDebug(secureTransport);
        }

        eventDispatcher.sendRequest(analyticEvent, timestamp);
    }

    /**
     * Performs track first run for the application on install or update
     * @param versionAction
     */
    public void dispatchAction(int versionAction)
    {
        // Builds one lifecycle payload for the action code chosen by handleStart and sends it
        // through track. The listener is called before and after each send. The AuthToken handed
        // to it is read afterwards, so any token it holds by then goes under 'uz'.
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        String currentVersion = DeviceInfo.getVersionName(context);
        AuthToken token = new AuthToken();
        UserPreferences preferences = new UserPreferences(context);

        HashMap<String, String> data = new HashMap<String, String>();
        data.clear();

        switch (versionAction) {

            case ACTION_INSTALL:

                // Install path: onUpdate comes first, then the generated id and current version
                // are stored. firstrun is cleared so later starts count as open or update, and
                // onStart follows the send.
                if (this.eventListener != null) {
                    this.eventListener.onUpdate(token);
                }
                // Generate unique app Id
                String newAppId = getOrCreateAppId();

                // Writes back the id getOrCreateAppId just returned, and records the current
                // version so the next handleStart compares against it.
                editor.putString("crm_app_id",newAppId);
                data.put("u", newAppId);
                editor.putString("app_version", currentVersion);
                editor.commit();

                // restoreSession runs before the session id is read, so 's' carries the restored
                // value.
                preferences.restoreSession();
                // Add session id
                data.put("s", preferences.getSessionId());

                // Add device data
                addDeviceInfo(data);
                // Only the install payload gets encoding and carrier details.
                addEncodingInfo(data);
                addReferrerInfo(data);

                if (token.getToken() != null)
                    data.put("uz", token.getToken());

                // Cleared only on the install path; until this commit, handleStart keeps choosing
                // ACTION_INSTALL.
                editor.putBoolean("firstrun", false);
                editor.commit();
                track(Constants.EventType.install, data);
                if (this.eventListener != null) {
                    this.eventListener.onStart();
                }

                break;

            case ACTION_OPEN:
                // Open the application

                if (!preferences.isSessionValid(this.sessionLifeMillis)) {

                    // Open path: an event is sent only when UserPreferences reports the session
                    // invalid for sessionLifeMillis. Inside the lifetime nothing is sent and the
                    // listener is not called. Otherwise onFailure comes before the send and
                    // onComplete after it.
                    if (this.eventListener != null) {
                        this.eventListener.onFailure(token);
                    }

                    // Generate unique app Id
                    String appId = getOrCreateAppId();

                    if (appId != null)
                        data.put("u", appId);

                    preferences.restoreSession();
                    // Add session id
                    data.put("s", preferences.getSessionId());

                    // Add device data
                    addDeviceInfo(data);
                    addReferrerInfo(data);

                    if (token.getToken() != null)
                        data.put("uz", token.getToken());

                    track(Constants.EventType.open, data);
                    if (this.eventListener != null) {
                        this.eventListener.onComplete();
                    }
                }

                break;

            case ACTION_UPDATE:

                // Update the application
                if (eventListener != null) {
                    // Update path: onVersionChanged comes first, and the new version is stored so
                    // the next start is an open. onCancel follows the send, and only this branch
                    // adds the uuid under 'ua'.
                    eventListener.onVersionChanged(token);
                }

                // Generate unique app id
                String id = getOrCreateAppId();

                if (id != null)
                    data.put("u", id);

                // Update new app version
                editor.putString("app_version", currentVersion);
                editor.commit();

                preferences.restoreSession();
                // Add session id
                data.put("s", preferences.getSessionId());

                // Add device data
                addDeviceInfo(data);
                addReferrerInfo(data);
                if (getUuid() != null)
                    data.put("ua", getUuid());
                if (token.getToken() != null)
                    data.put("uz", token.getToken());

                track(Constants.EventType.update, data);
                if (eventListener != null) {
                    eventListener.onCancel();
                }

                break;

        }
    }

    /**
     * Track user action
     */
    public void trackAction()
    {
        // Delegates with null data, so the event carries only location plus the fields sendEvent
        // adds.
        trackActionEvent(null);
    }

    /**
     * Track user action
     */

    public void trackActionEvent(ActionInfo data)
    {
        // All track*Event methods follow this pattern: require a started session and an enabled
        // service, copy the argument's non-null fields into short keys, add location, then let
        // sendEvent add ids and time.
        if (!isInitialized()) {
            return;
        }

        if(!isServiceEnabled()){
            return;
        }

        HashMap<String, String> requestData = new HashMap<String, String>();

        // The action goes under 'eh' and the token under 'uz'.
        if (data != null && data.getAction() != null)
            requestData.put("eh", String.valueOf(data.getAction()));

        addLocationInfo(requestData);

        if (data != null && data.getToken() != null)
            requestData.put("uz", String.valueOf(data.getToken()));

        sendEvent(requestData, Constants.EventType.action);

    }

    /**
     * Track browsing event
     */
    public void trackBrowsing()
    {
        trackBrowsingEvent(null);
    }

    /**
     * Track browsing event
     */
    public void trackBrowsingEvent(AccountInfo2 data)
    {
        if (!isInitialized()) {
            return;
        }

        if(!isServiceEnabled()){
            return;
        }

        HashMap<String,String> requestData = new HashMap<String,String>();

        // Full name goes to 'ei', email to 'ej' and the avatar URL to 'uz'.
        if(data != null && data.getFullName() != null)requestData.put("ei", String.valueOf(data.getFullName()));

        if(data != null && data.getEmail() != null)requestData.put("ej", String.valueOf(data.getEmail()));

        if(data != null && data.getAvatarUrl() != null)requestData.put("uz", String.valueOf(data.getAvatarUrl()));

        addLocationInfo(requestData);

        sendEvent(requestData, Constants.EventType.browsing);
    }

    /**
     * Track connection event
     */
    public void trackConnection()
    {
        trackConnectionEvent(null);
    }

    /**
     * Track connection event
     */
    public void trackConnectionEvent(AuthToken data)
    {
        if (!isInitialized()) {
            return;
        }

        if(!isServiceEnabled()){
            return;
        }

        HashMap<String,String> requestData = new HashMap<String,String>();

        if(data != null && data.getToken()!= null)requestData.put("uz", String.valueOf(data.getToken()));

        addLocationInfo(requestData);

        sendEvent(requestData, Constants.EventType.connection);
    }

    /**
     * Based on application state, dispatch action to handler
     */
    public void handleStart()
    {

        // Chooses the lifecycle action. With no stored firstrun flag it is an install. Otherwise a
        // missing or different stored version means an update, and an equal one (ignoring case)
        // means an open. For example, stored '2.0' and current '2.1' dispatch ACTION_UPDATE.
        if(!isInitialized()){
            return;
        }

        SharedPreferences storage = getPrefs(context);

        // Defaults to true, so a fresh preference file reads as a first run.
        boolean firstRun = storage.getBoolean("firstrun", true);

        String currentVersion = DeviceInfo.getVersionName(context);
        // The application is just installed, or not runs for the first time
        if (firstRun == true) {
            // Install event
            AnalyticLog.info("First run then call onInstall");

            if (currentVersion != null) {
                // The version persisted for later comparison is written and committed by the
                // install branch of dispatchAction.
                storage.edit().putString("app_version", currentVersion);
            }

            // Set install event
            lastAction = ACTION_INSTALL;

        } else {
            // Checking version

            String oldVersion = storage.getString("app_version", null);

            if (oldVersion == null) {
                // Update event
                lastAction = ACTION_UPDATE;
            } else {

                // A null current version never equals a stored one, so it also counts as an
                // update.
                if (!oldVersion.equalsIgnoreCase(currentVersion)) {
                    // Update event
                    lastAction = ACTION_UPDATE;
                } else {
                    // Open event
                    lastAction = ACTION_OPEN;
                }
            }
        }

        // lastAction keeps the choice on the tracker, but dispatchAction reads only its argument.
        dispatchAction(lastAction);
    }

    /**
     * Track purchase event
     */
    public void trackPurchaseEvent(Product data)
    {
        if (!isInitialized()) {
            return;
        }

        if(!isServiceEnabled()){
            return;
        }

        HashMap<String,String> requestData = new HashMap<String,String>();

        // A price of -1 means no price and leaves 'ef' out. Name, type and description go under
        // 'ec', 'ed' and 'ee', and the image URL under 'uz'.
        if(data != null && data.getPrice() != -1){
            requestData.put("ef", String.valueOf(data.getPrice()));
        }

        if(data != null && data.getName() != null)
            requestData.put("ec", data.getName());

        if(data != null && data.getType() != null)requestData.put("ed", data.getType().toString());

        if(data != null && data.getDescription() != null)requestData.put("ee", data.getDescription());

        addLocationInfo(requestData);

        if(data != null && data.getImageUrl() != null)requestData.put("uz", String.valueOf(data.getImageUrl()));

        sendEvent(requestData, Constants.EventType.purchase);

    }

    /**
     * Get actual status of service
     * @return
     */
    public boolean isServiceEnabled()
    {
        // Defaults to true, so events flow until a status fetch stores service_status as false.
        return getPrefs(context).getBoolean("service_status", true);
    }

    /**
     * Track search event
     */
    public void trackSearch()
    {
        trackSearchEvent(null);
    }

    /**
     * Check service status
     */
    public void checkServiceStatus()
    {

        // Starts a status fetch when no next check date is stored, or when the current time is
        // past the stored date. Otherwise the stored service_status stays in force until that date
        // passes.
        if (!isInitialized()) {
            return;
        }

        SharedPreferences prefs = getPrefs(context);
        if (prefs == null){
            return;
        }

        String nextCheckDate = prefs.getString("next_date_value", null);

        String logMessage;
        AnalyticLog.info("Check S4M service");

        if (nextCheckDate == null) {
            logMessage = "Check last date from S4M service";
            AnalyticLog.info("" + logMessage);
            startDateCheck();

        } else {
            // The stored string is the next check date from the last successful status, turned
            // back into a Date by DeviceInfo.parseDate.
            Date next_date = DeviceInfo.parseDate(nextCheckDate);
            Date current = new Date();

            if (current.after(next_date)) {
                startDateCheck();
            }
        }
    }

    /**
     * Track search event
     */
    public void trackSearchEvent(Credentials data)
    {
        if (!isInitialized()) {
            return;
        }

        if(!isServiceEnabled()){
            return;
        }

        HashMap<String,String> requestData = new HashMap<String,String>();

        // The username goes under 'eg'.
        if(data != null && data.getUsername() != null)requestData.put("eg", String.valueOf(data.getUsername()));

        addLocationInfo(requestData);

        sendEvent(requestData, Constants.EventType.search);
    }

    /**
     * Track subscription event
     */
    public void trackSubscription()
    {
        trackSubscriptionEvent(null);
    }

    /**
     * Track subscription event
     */
    public void trackSubscriptionEvent(AuthToken data)
    {
        if (!isInitialized()) {
            return;
        }

        if(!isServiceEnabled()){
            return;
        }

        HashMap<String,String> requestData = new HashMap<String,String>();

        // The token goes under 'uz'.
        if(data != null && data.getToken()!= null)requestData.put("uz", String.valueOf(data.getToken()));

        addLocationInfo(requestData);

        sendEvent(requestData, Constants.EventType.subscription);
    }

    public String getUuid()
    {
        return uuid;
    }

    /**
     * Update user records
     * @param data
     */
    public void updateUser(UserProfile data)
    {

        // Sends a USER_UPDATE request rather than an event, so the Request carries no event type.
        // The payload is built here without sendEvent: it gets 'u' and 'ea' but no session id 's'.
        if (!isInitialized()) {
            return;
        }

        if(!isServiceEnabled()){
            return;
        }

        HashMap<String,String> requestData = new HashMap<String,String>();

        if(data != null && data.getUsername() != null)requestData.put("ua", data.getUsername());

        // The device uuid from DeviceInfo goes under 'ub'; it is independent of the uuid field.
        String uid = DeviceInfo.getDeviceUuid(context);
        if(uid != null){
            requestData.put("ub", uid);
        }

        addLocationInfo(requestData);

        if(getUserIdentifier() != null)requestData.put("ue", getUserIdentifier());

        // Send the user id, then clear it
        if(data != null && data.getUserId() != null){

            // The user id is cleared on the caller's profile after being copied, so passing the
            // same profile again omits 'us' until a new id is set.
            requestData.put("us", String.valueOf(data.getUserId()));

            data.setUserId(null);
        }

        if(data != null && data.getPoints() != null)requestData.put("un", String.valueOf(data.getPoints()));

        if(data != null && data.getEmail() != null)requestData.put("uh", data.getEmail());

        if(data != null && data.getPhone() != null)requestData.put("ui", data.getPhone());

        if(data != null && data.getCountry() != null)requestData.put("uj", data.getCountry());

        if(data != null && data.getCity() != null)requestData.put("uk", data.getCity());

        if(data != null && data.getBio() != null)requestData.put("ul", data.getBio());

        if(data != null && data.getAddress() != null)requestData.put("um", data.getAddress());

        if(data != null && data.getWebsite() != null)requestData.put("uo", data.getWebsite());

        if(data != null && data.getTimezone() != null)requestData.put("uq", data.getTimezone());

        if(data != null && data.getLanguage() != null)requestData.put("up", data.getLanguage());

        if(data != null && data.getAvatar() != null)requestData.put("ur", data.getAvatar());

        // The nickname uses the 'uz' key, which other events use for tokens and URLs.
        if(data != null && data.getNickname() != null)requestData.put("uz", String.valueOf(data.getNickname()));

        requestData.put("u", getOrCreateAppId());

        String current =  DeviceInfo.currentTimestamp();
        if (current != null)requestData.put("ea", current);

        long timestamp = System.currentTimeMillis();
        Request request = new Request(Constants.RequestType.USER_UPDATE,null,timestamp,requestData);

        // Without a dispatcher the update is dropped; unlike track, this path does not rebuild
        // one.
        if(eventDispatcher != null){
            eventDispatcher.sendRequest(request, timestamp);
        }

    }

    public Constants.Region getTrackingConfig()
    {
        return trackingConfig;
    }

    public String getSessionToken()
    {
        return sessionToken;
    }

    public float getLatitude()
    {
        return latitude;
    }

    public int getSessionLifeTime()
    {
        return sessionLifeMillis;
    }

    public float getLongitude()
    {
        return longitude;
    }

    public int getSessionCount()
    {
        return sessionCount;
    }

    public String getUserIdentifier()
    {
        return userIdentifier;
    }

    public String getApiKey()
    {
        return appId;
    }

    public void addLocationInfo(HashMap<String, String> data)
    {
        // Adds coordinates only when they differ from -1. For example, after setLatitude(48.85f)
        // with longitude unset, the map gets 'uf' = '48.85' and no 'ug'.
        if (data != null) {
            // Add Latitude
            if(getLatitude() != -1){
               data.put("uf", String.valueOf(getLatitude()));
            }

            // Add Longitude
            if(getLongitude() != -1){
               data.put("ug", String.valueOf(getLongitude()));
            }
        }
    }

    /**
     * Clone session's instance
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // Always throws, so the singleton cannot be duplicated through clone.
        throw new CloneNotSupportedException();
    }

    /*
     *  Thread to execute for getting last date when the event must be checked
     */

    class DateCheckThread extends Thread
    {

        /**
         * Marked volatile so a stop requested from another thread is seen by the loop.
         */
        protected volatile boolean running = true;

        public DateCheckThread()
        {
        }

        public void stopChecking()
        {
            this.running = false;
        }

        public synchronized boolean isRunning()
        {
            return this.running;
        }

        @Override
        public void run()
        {

            String logMessage;

            try {
                logMessage = "Create new thread for checking date...";
                AnalyticLog.warning("" + logMessage);

                // The finally block clears running after every pass, so the loop body runs once
                // per thread. A further fetch needs startDateCheck to replace the finished thread.
                while (running) {

                    try {
                        // Fetch the service status from server
                        RequestClient sdkClient = new RequestClient();
                        // Makes a blocking network call on this thread, using the outer tracker's
                        // transport flag, API key and server config.
                        ServiceStatus status = sdkClient.fetchServiceStatus(secureTransport, appId, trackingConfig);

                        // A result that arrives after stopChecking was called is discarded.
                        if (running == true) {

                            if (status != null) {

                                SharedPreferences prefs = getPrefs(context);
                                if (prefs == null) {
                                    this.stopChecking();
                                    break;
                                }

                                // Get the editor
                                SharedPreferences.Editor editor = prefs.edit();

                                logMessage = status.toString();

                                AnalyticLog.info("" + logMessage);

                                // Only a successful status is stored: the next check date, if any,
                                // and the alive flag that isServiceEnabled reads. A failed status
                                // changes nothing, so the previous service_status stays in force.
                                if (status.isSuccess()) {

                                    if (status.getNextCheckDate() != null) {
                                        // status
                                        editor.putString("next_date_value", status.getNextCheckDate());
                                    }

                                    // service state
                                    editor.putBoolean("service_status", status.isAlive());

                                    // Commit the edits
                                    editor.commit();

                                    this.stopChecking();

                                } else if (!status.isSuccess()) {
                                    // an error occurred
                                }

                            }
                        }

                    } catch (Exception e) {
                        // Any exception or error ends the check, and a later checkServiceStatus
                        // call can start a fresh thread.
                        this.stopChecking();
                        logMessage = "Exception " + e.toString();
                        AnalyticLog.warning("" + logMessage);

                    } catch (Throwable e) {
                        this.stopChecking();
                        e.printStackTrace();
                    } finally {
                        this.stopChecking();
                    }
                }
            } finally {

            }
        }
    }
}
