/*
 * Owns a spice manager for account and session calls, plus a SessionManager that shares its user
 * session. Its methods build requests from UserSessionManager's clients and load them without
 * cache. start(context) must run first: it records the context used by ensureSpiceManager, hands
 * the current user session to both objects and starts both spice managers. stop() cancels
 * outstanding work before stopping them. fetchCatalogItem chains two calls into one SessionBundle,
 * and refreshAuthorization replaces and persists the stored token, coordinating through
 * SessionManager's shared static state.
 */
package melnevex.libv3.service.session;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.SettingsRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.auth.TesterFlagsResponse;

public class ServiceManager {
    /**
     * Result of fetchCatalogItem: catalogItem holds the user info reply and details holds the
     * permissions reply. As a non-static inner class it can only be created through a
     * ServiceManager instance.
     */
    public class SessionBundle {
        public UserInfoRequest catalogItem;
        public PermissionRequest details;

        public SessionBundle(UserInfoRequest catalogItemContent, PermissionRequest permission) {
            catalogItem = catalogItemContent;
            details = permission;
        }
    }

    public static final String LIBRARY_KEY = "key_library";
    private static final String MAGAZINE_DETAIL_KEY_PREFIX = "key_magazine_detail_";
    private static final String BACKISSUE_KEY_PREFIX = "key_backissie_";

    private static final String LIBRARY_LOG_TAG = StorageHelper.fallbackPath;


    private static final String LOG_PREFIX = "ServiceObserveManager ";
    private UserSession<ApiServices> serviceHolder;
    private JsonErrorSpiceRequest spiceManager;
    private Context context;
    private boolean attached;
    private boolean observing;
    private SessionManager sessionManager;

    public ServiceManager() {
        this.spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        this.sessionManager = new SessionManager(this);
    }

    /**
     * Recreates the spice manager if the field is null and, when asked, starts it with the stored
     * context, which is null until start(context) has run. Returns the field through
     * getSpiceManager, so callers get the current instance.
     */
    private JsonErrorSpiceRequest ensureSpiceManager(boolean ensureRunning) {
        if (spiceManager == null) {
            spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        }

        if (ensureRunning && !spiceManager.isStarted())
            spiceManager.start(context);

        return getSpiceManager();
    }




    public void fetchProfile(AuthorInfoResultWrapper profileToken, ResultCallback<TesterFlagsResponse> callback) {
        // The account id is converted to a String by concatenation, so an id of 42 is sent as
        // "42". The data file name comes from AppConfig.
        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAuthApi().requestTesterFlags("" + profileToken.getData().getAccountId(), AppConfig.getInstance().getDataFileName(), profileToken.getData());
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Issues the same authorization request as AccountAuthorizer but only passes the reply to the
     * callback; it does not store the profile on the session.
     */
    public void fetchAccount(AuthorizeInfo authorizeInfo, ResultCallback<SettingsRequest> callback) {

        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAuthApi2().authorizeAccount(authorizeInfo, AppConfig.getInstance().getDeviceId(), AppConfig.getInstance().getEnvironmentLabel());
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Runs two calls in sequence: user info for the wrapper's access token, then permissions. The
     * callback gets one SessionBundle on success, or the first failure. It is called without a
     * null check, so it must not be null, and wrapper.getData() is cast to AuthorizeInfo, so it
     * must be that type.
     */
    public void fetchCatalogItem(final AuthorInfoResultWrapper wrapper, final ResourceRequest body, final ResultCallback<SessionBundle> callback) {
        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAuthApi2().requestUserInfo(wrapper.getData().getAccessToken());

        ensureSpiceManager(true).loadWithoutCache(request, new ResultCallback<UserInfoRequest>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                callback.onRequestFailure(errorData);
            }

            @Override
            public void onRequestSuccess(final UserInfoRequest userInfoRequestResponse) {
                ((AuthorizeInfo) wrapper.getData()).setUserId(userInfoRequestResponse.getData().getUserId());

                // The device id from AppConfig is what goes in as issueIdKey.
                fetchMagazineDetail(AppConfig.getInstance().getDeviceId(), (AuthorizeInfo) wrapper.getData(), new ResultCallback<PermissionRequest>() {
                    @Override
                    public void onRequestFailure(ErrorData errorData) {
                        callback.onRequestFailure(errorData);
                    }

                    @Override
                    public void onRequestSuccess(PermissionRequest permissionRequest) {
                        SessionBundle bundle = new SessionBundle(userInfoRequestResponse, permissionRequest);
                        callback.onRequestSuccess(bundle);
                    }
                });
            }
        });

    }

    public void cancelRequests() {
        // Any exception while cancelling is printed and swallowed, so stop() still goes on to stop
        // both spice managers.
        try {


            spiceManager.cancelAllRequests();



        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public JsonErrorSpiceRequest getSpiceManager() {
        return spiceManager;
    }

    /**
     * Order matters: the context is stored first so later ensureSpiceManager(true) calls can start
     * the manager. setServiceHolder also passes the session to SessionManager, whose enqueue reads
     * it.
     */
    public void start(Context context) {
        this.context = context;
        setServiceHolder(UserSessionManager.getInstance().getUserSession());
        spiceManager.start(context);
        sessionManager.start(context);
    }

    public void stop() {
        cancelRequests();
        spiceManager.shouldStop();
        sessionManager.stop();
    }

    /**
     * Uses getSpiceManager directly rather than ensureSpiceManager, so it relies on start(context)
     * having already started the manager.
     */
    public void fetchMagazineDetail(String issueIdKey, AuthorizeInfo clientAuthor, ResultCallback<PermissionRequest> callback) {
        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAuthApi2().requestPermissions(clientAuthor, issueIdKey);
        getSpiceManager().loadWithoutCache(request, callback);

    }

    /**
     * Sends only while the shared SessionManager.state is Idle; in any other state it returns
     * without sending and the callback is never called. The request carries the refresh token plus
     * the current access token and pin from serviceHolder.
     */
    public void refreshAuthorization(String refreshToken, final ResultCallback<AuthorRest> callback) {
        if (sessionManager.state == SessionManager.SessionState.Idle) {
            SpringAndroidSpiceRequest request = serviceHolder.getState().getAuthApi2().requestTokenRefresh(refreshToken, serviceHolder.getAccount().getToken().getAccessToken(), serviceHolder.getAccount().getToken().getPin(), null);
            spiceManager.loadWithoutCache(request, new ResultCallback<AuthorRest>() {
                @Override
                public void onRequestFailure(ErrorData errorData) {
                    // Failure returns the state to Idle so a later refresh can run.
                    sessionManager.state = SessionManager.SessionState.Idle;
                    if (callback != null) callback.onRequestFailure(errorData);
                }

                @Override
                public void onRequestSuccess(AuthorRest authorRest) {
                    sessionManager.state = SessionManager.SessionState.Authorize;

                    // The user id, restricted mark and globleTest flag are carried over from the
                    // token still stored on the account, so they survive the replacement below.
                    ServiceManager.this.serviceHolder = UserSessionManager.getInstance().getUserSession();
                    AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
                    authorRest.getData().setUserId(authorizeInfo.getUserId());
                    if (authorizeInfo.isRestricted() == true) {
                        authorRest.getData().markRestricted();
                    }

                    authorRest.getData().setGlobleTest(authorizeInfo.isGlobleTest());

                    UserSessionManager.getInstance().getUserSession().getAccount().setToken(authorRest.getData());
                    // After the swap, the expiry is recomputed and the whole account is serialized
                    // to JSON and saved to shared preferences, so the refreshed token is persisted
                    // as well as held in memory.
                    UserSessionManager.getInstance().getUserSession().getAccount().getToken().updateExpireTime();
                    String tokenJson = UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
                    SharedPreferenceUtils.saveObToken(AppConfig.getInstance().getContext(), tokenJson);
                    if (callback != null) callback.onRequestSuccess(authorRest);
                }
            });
        }
    }


    public void fetchCorpUser(final ResultCallback<AuthorInfoResponse> callback) {


        app.util.Logger.info("devlog", "call re user corp");

        // Sends the stored account token through ensureSpiceManager(true), starting the manager if
        // needed.
        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAuthApi2().requestCorpUser(UserSessionManager.getInstance().getUserSession().getAccount().getToken());
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Keeps ServiceManager and SessionManager on the same session object; refreshAuthorization
     * reads tokens from serviceHolder.
     */
    public void setServiceHolder(UserSession<ApiServices> serviceHolder) {
        this.serviceHolder = serviceHolder;
        sessionManager.setUserSession(serviceHolder);
    }
}
