/*
 * Lazily created singleton that owns the API client and the current UserSession and replaces the
 * session on each login. Construction builds the client from the catalog URL and immediately logs
 * in a guest without notifying, so a session exists once getInstance returns unless the URL is
 * malformed. loginInternal attaches the token and fills guest profile data for unregistered users.
 * When notifying, it also publishes the token to the download service client and writes a user
 * file. It then restores or creates subscription info and can log permissions to the log and the
 * analytics tracker.
 */
package melnevex.lib.ookbeeme.service;

import android.util.Log;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.ServiceClient;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.account2.UserProfile3;
import melnevex.lib.ookbeeme.service.subscription.SubscriptionInfo2;

import app.support.TaggedLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current user session and its API client.
 */
public class UserSessionManager {
    /**
     * File in the app's files directory whose JSON, when present, restores subscription info for
     * an account that has none.
     */
    public final static String USER_ANALYTIC_FILE = "userAnalytic.ob";
    private final String TAG = UserSessionManager.class.getSimpleName();
    private static UserSessionManager instance;
    private ApiServices userClient;
    private UserSession<ApiServices> userSession;

    /**
     * A malformed URL leaves both userClient and userSession null, so getUserSession then returns
     * null.
     */
    private UserSessionManager() {
        try {
            Log.d(TAG, "ObURLService.getUrlCatalogapiProduct(): " + ServiceUrls.getMeCatalogUrl());
            userClient = new ApiServices(new URL(ServiceUrls.getMeCatalogUrl()));
            loginInternal(new UserInfo("Guest", false), new AuthorizeInfo(), false, false);
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Overwrites user.txt in the app directory with the given bytes; I/O errors are printed and
     * otherwise ignored.
     */
    private void saveUserFile(byte data[]) {
        File filePath = new File(StorageHelper.getAppDir(), "user.txt");
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            out.write(data);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Created on first use; later calls return the same instance.
     */
    public static UserSessionManager getInstance() {
        if (instance == null)
            instance = new UserSessionManager();
        return instance;
    }


    /**
     * The public login always notifies, which publishes the token and writes the user file.
     */
    public void login(UserInfo userInfo, AuthorizeInfo token, boolean setOfflineMode) {
        loginInternal(userInfo, token, true, setOfflineMode);
    }

    public void loginInternal(UserInfo userInfo, AuthorizeInfo token, boolean notifyObserver, boolean setOfflineMode) {

        // The token is put on the account before the session is built, because isRegistered reads
        // it from the account.
        userInfo.setToken(token);
        userSession = new UserSession<>(userInfo, token);
        // Unregistered users, for example a token whose user id is -1, get an empty profile and
        // the guest profile detail.
        if (userSession.isRegistered() == false) {
            userInfo.setProfile(new UserProfile3());
            userInfo.setProfileDetail(ProfileDetailInfo.GUEST);
        }
        // Every session shares the same userClient as its state.
        userSession.setState(userClient);

        if (notifyObserver) {
            // A null token ends the method here, which skips the subscription restore and
            // permission logging below.
            if(token == null)
                return;

            AppContext.getInstance().getServiceClient().setSessionToken(token.getAccessToken());
            AppContext.getInstance().getServiceClient().setSessionState(ServiceClient.SessionState.Active);
            StorageHelper.setOfflineMode(true);

            // save user name and access flag to file
            Boolean is_paid = userInfo.isAllowAccess();
            AppContext.getInstance().createApiRequest(userInfo.getUserName(), token.getMelnevexNumericId(), userInfo.isAllowAccess());
            // Content is the user name, a triple-bar separator and the access flag, for example
            // "Guest|||false".
            saveUserFile((userInfo.getUserName() + "|||" + is_paid).getBytes());
        }

        //get offline user subscription
        if(userSession.getAccount().getAppConfig() == null){
            // A saved JSON file restores the subscription info, and an absent file gives an empty
            // SubscriptionInfo2. A parse failure leaves the info null, which makes
            // logUserPermissions return early.
            File userAnalyticFIle = new File(AppConfig.getInstance().getContext().getFilesDir(),USER_ANALYTIC_FILE);
            if(userAnalyticFIle.exists()){
                byte[] data = LibraryFileUtils.readFileBytes(userAnalyticFIle);
                try {
                    JSONObject object = new JSONObject(new String(data));
                    SubscriptionInfo2 subInfo = new SubscriptionInfo2(object);
                    userSession.getAccount().setAppConfig(subInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                userSession.getAccount().setAppConfig(new SubscriptionInfo2());
            }

        }

        // log user permissions
        if (setOfflineMode)
            logUserPermissions();
    }

    /**
     * Registered users map to "me/" plus the numeric user id, for example "me/42"; guests use
     * ShareAndFileUtils.getDevaPath().
     */
    public String getAuthPath() {
        return userSession.isRegistered() ? "me/" + getUserSession().getAccount().getToken().getUserId() : ShareAndFileUtils.getDevaPath();
    }

    /**
     * Like getAuthPath but uses the user name instead of the id.
     */
    public String getAuthPathLegacy() {
        return getInstance().getUserSession().isRegistered() ? "me/" + getInstance().getUserSession().getAccount().getUserName() : ShareAndFileUtils.getDevaPath();
    }

    public ApiServices getUserClient() {
        return userClient;
    }

    public UserSession<ApiServices> getUserSession() {
        return userSession;
    }

    /**
     * Does nothing without a session or subscription info. Otherwise it writes the values to the
     * error log and sends them as custom dimensions on one screen-view hit. The application
     * context must be an AnalyticsApplication, or the cast throws ClassCastException.
     */
    public void logUserPermissions() {
        if(userSession != null) {
            SubscriptionInfo2 subInfo = userSession.getAccount().getAppConfig();
            if(subInfo == null)
                return;
            String logText = "user_permission_level : " + subInfo.getPermissionLevel();
            logText += "\nuser_is_registered : " + String.valueOf(userSession.isRegistered());
            logText += "\nuser_is_paid : " + String.valueOf(subInfo.getIsPaidForMainSubscription());
            logText += "\nuser_has_ever_trial : " + String.valueOf(subInfo.getHasEverTrial());
            logText += "\nuser_has_ever_paid : " + String.valueOf(subInfo.getHasEverPaid());
            logText += "\nuser_is_paid_disney : " + String.valueOf(subInfo.getIsPaidForDisneySubscription());
            logText += "\nuser_permission_disney : " + String.valueOf(subInfo.getHasActiveDisneySubscription());
            logText += "\nuser_melnevex_numeric_id : " + String.valueOf(userSession.getAccount().getToken().getMelnevexNumericId());
            logText += "\nuser_device_id : " + ShareAndFileUtils.getDevaPath();

            TaggedLog.error(TAG, logText);
            AnalyticsApplication application = (AnalyticsApplication) AppConfig.getInstance().getContext();
            Tracker mTracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);

            com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
            // Each custom dimension carries the same value as the log line in the same position
            // above.
            hitBuilder.setCustomDimension(2, String.valueOf(subInfo.getPermissionLevel()));
            hitBuilder.setCustomDimension(3, String.valueOf(userSession.isRegistered()));
            hitBuilder.setCustomDimension(4, String.valueOf(subInfo.getIsPaidForMainSubscription()));
            hitBuilder.setCustomDimension(5, String.valueOf(subInfo.getHasEverTrial()));
            hitBuilder.setCustomDimension(14, String.valueOf(subInfo.getHasEverPaid()));
            hitBuilder.setCustomDimension(15, String.valueOf(subInfo.getIsPaidForDisneySubscription()));
            hitBuilder.setCustomDimension(16, String.valueOf(subInfo.getHasActiveDisneySubscription()));
            hitBuilder.setCustomDimension(18, String.valueOf(userSession.getAccount().getToken().getMelnevexNumericId()));
            hitBuilder.setCustomDimension(19, ShareAndFileUtils.getDevaPath());
            mTracker.send(hitBuilder.build());
        }
    }
}
