/*
 * Sends the app's REST calls through a RoboSpice request manager and passes each result back to
 * the caller's callback or listener. Each request method builds a SpringAndroidSpiceRequest from
 * an API client taken from UserSessionManager or from the stored session, then sends it one of
 * three ways: loaded directly without cache, loaded with a cache key and expiry, or queued on the
 * AuthRefreshManager as a PendingRequest. start(Context) must run before requests: it stores the
 * context, takes the current session, and starts both the spice manager and the dispatcher; stop()
 * cancels and shuts them down. Library results also flow into LibraryIssueCache, where
 * loadLibraryIssues stores issues off the calling thread and syncLibraryKind removes shown items
 * the server no longer lists. Many wrappers forward to the caller only when the callback is
 * non-null, and several pass on successes but drop failures.
 */
package melnevex.libv3.servicemanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import common.concurrent.task.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.http.HttpMethod;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ApiEndpoints;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.BooleanValueRequest;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.ResultWrapper;
import melnevex.lib.ookbeeme.service.account2.SettingsRequest;
import melnevex.lib.ookbeeme.service.account2.ShareInfoResult;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.lib.ookbeeme.service.account.device.DeviceListResponse;
import melnevex.lib.ookbeeme.service.magazine.MagazineSubscriptionList;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.points.PointsSummaryResponse;
import melnevex.lib.ookbeeme.service.redemption.RedeemResultResponse;
import melnevex.lib.ookbeeme.service.redemption.RedeemStatusResponse;
import melnevex.lib.data.response.ResponseEnvelope;
import melnevex.lib.ookbeeme.service.rewards.redeem.TrialStatusRequest;
import melnevex.lib.ookbeeme.service.subscription.plan.PurchaseStatusList;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlanListPage;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlansResponse;
import melnevex.lib.ookbeeme.service.auth.TesterFlagsResponse;
import melnevex.lib.ookbeeme.service.payment.channel.PaymentChannelListResponse;
import melnevex.lib.ookbeeme.service.subscription.SubscriptionResponse;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogPackageCore;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleCore;
import melnevex.lib.ookbeeme.service.catalogapi.DynamicImageCore;
import melnevex.lib.ookbeeme.service.catalogapi.DynamicStoreCore;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazineIssueCore;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineDetailCore;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineIssueCore;
import melnevex.lib.ookbeeme.service.catalogapi.PriceCore;
import melnevex.lib.ookbeeme.service.catalogapi.SchemeMagazineIssueInfoCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaAudioCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaDisneybookCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ookbeeme.service.membership.MembershipInfoResponse;
import melnevex.lib.ookbeeme.service.payment.PurchasableItemsRequest;
import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore;
import melnevex.lib.ookbeeme.services.message.SenderCore;
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore;
import melnevex.lib.download.cache.LibraryIssueCache;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.ui.base.Splashscreen;

/**
 * Holds one spice manager, one dispatcher and the session shared by all request methods, so a
 * single instance should be started once and stopped when its owner goes away.
 */
public class ServiceObserveManager {
    /**
     * Prefix joined with an author container id to form the cache key in requestBackIssues,
     * requestAudioByAuthor and requestBookByAuthor, so for the same id all three build the same
     * key string, for example prefix plus "77".
     */
    public static final String KEY_BACKISSUE_PREFIX = "key_backissie_";
    private static final String TAG = "ServiceObserveManager ";
    // handle to manage requests
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private boolean started;
    private static ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Null until start(Context) runs; toasts, cache lookups and starting the spice manager all
     * read it, so those paths need start() first.
     */
    private Context context;
    /**
     * Joined with the caller argument in requestMagazineDetail3 to build a cache key whose entry
     * is kept for one hour.
     */
    public static final String KEY_MAGAZINE_DETAIL_PREFIX = "key_magazine_detail_";
    private static final String defaultKey = StorageHelper.fallbackPath;
    /**
     * Joined with the caller argument in requestMagazineIssues2, for example caller "42" gives the
     * key "detail_by_issue42".
     */
    public static final String DETAIL_BY_ISSUE = "detail_by_issue";
    public static final String KEY_LIBRARY = "key_library";
    /**
     * Session set through setServiceHolder (called from start); requests that use getState() on it
     * need start() to have run, and the same object is handed to the dispatcher as its auth
     * listener.
     */
    private UserSession<ApiServices> serviceHolder;
    private boolean resumed;

    /**
     * Returns the field through getSpiceManager, so callers always get the current instance; every
     * call in this class passes true, which makes each such request also start the manager if it
     * is not yet running.
     */
    private JsonErrorSpiceRequest ensureSpiceManager(boolean autoStart) {
        if (spiceManager == null) {
            spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        }

        // Starting uses the stored context, which is null before start(Context) has been called.
        if (autoStart && !spiceManager.isStarted()) {
            spiceManager.start(context);
        }
        return getSpiceManager();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    // Schedules the splash screen shortly after and kills the process so the app restarts
    private void restartApp() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mStartActivity = new Intent(context, Splashscreen.class);
                int mPendingIntentId = 0;
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
                        mStartActivity,
                        0);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 250, mPendingIntent);
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 250);
    }

    // Removes cached issues shown in the library that the server no longer returns
    final void syncLibraryKind(List<LibraryIssueInfo> issues, int kind) {

        LibraryIssueCache cache = LibraryIssueCache.getInstance(context);
        // The second lookup argument is -1 for kinds 1 and 3 and 2 for every other kind, so kind 2
        // queries with 2 and kind 3 with -1.
        List<LibraryIssueInfo> cacheIssues = cache.getIssuesByColumn(kind, kind != 1 && kind != 3 ? 2 : -1, "kind");
        List<LibraryIssueInfo> delete = new ArrayList<>();
        // Only key membership is read later, so when the server list repeats a code the last entry
        // simply replaces the earlier one.
        Map<String, LibraryIssueInfo> issuesMap = new HashMap<>();
        for (LibraryIssueInfo i : issues) {
            // Null entries and entries without a code are skipped, so they can never keep a cached
            // item alive.
            if (i == null || i.getCode() == null) {
                continue;
            }
            issuesMap.put(i.getCode(), i);
        }
        for (LibraryIssueInfo item : cacheIssues) {
            // A cached item with a null code can never match a server code, so it is removed when
            // it is shown in the library.
            if (item.getCode() == null) {
                if (item.isShowInLibrary())
                    delete.add(item);
                continue;
            }
            // Items not flagged as shown in the library are kept even when the server omits them;
            // for server codes A and B and a cache of A, C shown and D hidden, only C is deleted.
            if (!issuesMap.containsKey(item.getCode())) {
                if (item.isShowInLibrary())
                    delete.add(item);
            }
        }
        // Called even when nothing was marked, in which case an empty list is passed.
        cache.deleteIssues(delete);
    }

    /**
     * Builds a redeem request for the given user with a fixed share type from ApiEndpoints and
     * sends it uncached, forwarding the callback unchanged.
     */
    public void requestFacebookFriendIds(AuthorizeInfo authorizeInfo, String userId, String sourceId, String parent, String description, ResultCallback<RedeemResultResponse> callback) {
        SpringAndroidSpiceRequest<RedeemResultResponse> request = UserSessionManager.
                getInstance().getUserClient().getAuthApi2()
                .redeemCodeForMe(authorizeInfo, userId, ApiEndpoints.FacebookShareType.FacebookFriendId, sourceId, parent, description);
        ensureSpiceManager(true).loadWithoutCache(request, callback);

    }

    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric siteId before any
     * request is sent.
     */
    public void requestCountNewMessage2(String caller, String siteId, ResultCallback<GetCountNewMessageCore> callback) {
        SpringAndroidSpiceRequest<GetCountNewMessageCore> request = UserSessionManager.getInstance().getUserClient().getMessageApi().requestCountNewMessage(caller, Integer.parseInt(siteId));
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Cached for 3600000 ms, that is 60 × 60 × 1000, one hour; it uses the spiceManager field
     * directly, so the manager must already have been started by start() or another request.
     */
    public void requestMagazineIssues2(String caller, int magazineNumericId, final ResultCallback<MagazineIssueCore> callback) {
        SpringAndroidSpiceRequest<MagazineIssueCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestMagazineIssues(caller, magazineNumericId);
        // The anonymous wrapper passes both success and failure through only when the caller
        // supplied a callback, so a null callback just fills the cache.
        spiceManager.loadWithCache(request, DETAIL_BY_ISSUE + caller, 3600000L, new ResultCallback<MagazineIssueCore>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                if (callback != null)
                    callback.onRequestFailure(data);

            }

            @Override
            public void onRequestSuccess(MagazineIssueCore result) {
                if (callback != null)
                    callback.onRequestSuccess(result);
            }
        });

    }

    /**
     * Takes the catalog client from the session's state rather than from getUserClient, and passes
     * the configured data file name with the site id.
     */
    public void requestDynamicImage2(String siteId, ResultCallback<DynamicImageCore> callback) {
        SpringAndroidSpiceRequest<DynamicImageCore> request = UserSessionManager.getInstance().getUserSession().getState().getCatalogApi().requestDynamicImage(siteId, AppConfig.getInstance().getDataFileName());
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Adds the current user key from BookFileStorage and token version 2 to the caller's paging
     * and site values, and sends the request uncached.
     */
    public void requestUserNotifications(String caller, String siteId, String domain, String userId, int offset, ResultCallback<GetNotificationsCore> callback) {
        SpringAndroidSpiceRequest<GetNotificationsCore> request = UserSessionManager.getInstance().getUserClient().getMessageApi().requestGetUserNotificationsInfo(caller, BookFileStorage.getCurrentUserKey(), siteId, domain, userId, offset, BaseRestRequest.TOKEN_VERSION_2);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    @Deprecated
    public void requestUserInfo(ResultCallback<BooleanValueRequest> callback) {
        // Reads the signed-in account token from the session and sends both its user id, as text,
        // and the token itself.
        SpringAndroidSpiceRequest<BooleanValueRequest> request = UserSessionManager.getInstance().getUserClient().getAuthApi2().isPaid(
                String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken());
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestUserAsset(String caller, ResultCallback<ShareInfoResult> callback) {
        // Integer.valueOf(caller) means caller must hold decimal digits, otherwise a
        // NumberFormatException is thrown before anything is sent.
        SpringAndroidSpiceRequest<ShareInfoResult> request = UserSessionManager.getInstance().getUserClient().getAuthApi2().getPromotion(AppConfig.getInstance().getDataFileName()
                , UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()
                , UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), Integer.valueOf(caller));
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Returns null without calling the callback when the session is not registered; otherwise it
     * returns the same request object it handed to the manager.
     */
    public SpringAndroidSpiceRequest<Boolean> requestFavoriteStatus(HttpMethod type, String code, int kind, final ResultCallback<Boolean> callback) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) return null;
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        // The token comes from UserSessionManager but the API comes from serviceHolder, so both
        // the live session and start() are needed here.
        SpringAndroidSpiceRequest<Boolean> request = serviceHolder.getState().getAuthApi2().manageLibraryItem(type, authorizeInfo, code, kind);
        ensureSpiceManager(true).loadWithoutCache(request, new ResultCallback<Boolean>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                if (callback != null)
                callback.onRequestFailure(data);
            }

            @Override
            public void onRequestSuccess(Boolean result) {
                if (callback!=null)
                callback.onRequestSuccess(result);
            }
        });
        return request;

    }

    /**
     * Does nothing when no session is stored or it is not registered, and the caller's callback
     * then never fires.
     */
    public void requestBookmarkStatus(final ResultCallback<DeviceListResponse> callback) {
        if (serviceHolder != null && serviceHolder.isRegistered()) {
            AuthorizeInfo authorizeInfo = serviceHolder.getAccount().getToken();
            // The numeric id is read from the same token that is sent, so both always describe one
            // account.
            int id = authorizeInfo.getMelnevexNumericId();
            SpringAndroidSpiceRequest<DeviceListResponse> request = serviceHolder.getState().getAuthApi().getMagazineSubscriptionList(
                    authorizeInfo,
                    id,
                    AppConfig.getInstance().getDataFileName());
            // Failures are dropped here; the caller only ever hears about a successful result.
            ResultCallback<DeviceListResponse> deviceListResponseResultCallback = new ResultCallback<DeviceListResponse>() {
                @Override
                public void onRequestFailure(ErrorData data) {

                }

                @Override
                public void onRequestSuccess(DeviceListResponse result) {
                    if (callback != null) {
                        callback.onRequestSuccess(result);
                    }
                }
            };
            // Pairs the request with its callback so the dispatcher can run it later rather than
            // sending it at once.
            PendingRequest<DeviceListResponse> pendingRequest = new PendingRequest<>(request, deviceListResponseResultCallback);

            requestDispatcher.enqueue(pendingRequest);
        }
    }

    /**
     * Returns silently for unregistered sessions, then queues the plans request on the dispatcher;
     * failures are not passed to the caller.
     */
    public void requestAccountSummary(final ResultCallback<SubscriptionPlanListPage> callback) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        SpringAndroidSpiceRequest<SubscriptionPlanListPage> request = serviceHolder.getState().getAuthApi2().getPlans(authorizeInfo);

        ResultCallback<SubscriptionPlanListPage> mCallback = new ResultCallback<SubscriptionPlanListPage>() {
            @Override
            public void onRequestFailure(ErrorData data) {

            }

            @Override
            public void onRequestSuccess(SubscriptionPlanListPage result) {
                if (callback !=null)
                    callback.onRequestSuccess(result);
            }
        };
        PendingRequest<SubscriptionPlanListPage> pendingRequest = new PendingRequest<>(request, mCallback);
        requestDispatcher.enqueue(pendingRequest);
    }

    public void requestPaymentTransactions(String caller, ResultCallback<PurchasableItemsRequest> callback) {
        // Uses the fixed value "me" together with caller; requestPaymentHistory and
        // requestPaymentMethods call a differently named builder on the same payment client.
        SpringAndroidSpiceRequest<PurchasableItemsRequest> request = UserSessionManager.getInstance().getUserClient().getPaymentApi().getPaymentPurchasableItemsRequest("me", caller);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestProductInfo(String caller, ResultCallback<PaymentChannelListResponse> callback) {
        // Builds a channel request from caller and sends it uncached, passing the callback through
        // unchanged.
        SpringAndroidSpiceRequest<PaymentChannelListResponse> request = UserSessionManager.getInstance().getUserClient().getPaymentChannelApi().createChannelRequest(caller);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestAuthorInfo(AuthorizeInfo info, String caller, ResultCallback<SuccessResponse> callback) {

        // Passes the given AuthorizeInfo, not the session token, so the caller decides which
        // account the log request carries.
        SpringAndroidSpiceRequest<SuccessResponse> request = UserSessionManager.getInstance().getUserClient().getAccountApi().createLogRequest(caller, info);
        ensureSpiceManager(true).loadWithoutCache(request, callback);

    }

    /**
     * Same cache lifetime as requestMagazineIssues2 but a different key prefix, and it starts the
     * manager itself through ensureSpiceManager.
     */
    public void requestMagazineDetail3(String caller, int magazineNumericId, final ResultCallback<MagazineDetailCore> callback) {
        SpringAndroidSpiceRequest<MagazineDetailCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestMagazineDetail(caller, magazineNumericId, AppConfig.getInstance().getDataFileName());
        ensureSpiceManager(true).loadWithCache(request, KEY_MAGAZINE_DETAIL_PREFIX + caller, 3600000L, new ResultCallback<MagazineDetailCore>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                if (callback != null) {
                    callback.onRequestFailure(data);
                }
            }

            @Override
            public void onRequestSuccess(MagazineDetailCore result) {
                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }
        });

    }

    public void requestMagazineIssueInfoForScheme(String caller, ResultCallback<SchemeMagazineIssueInfoCore> callback) {
        // Sends the configured data file name first and caller second, uncached.
        SpringAndroidSpiceRequest<SchemeMagazineIssueInfoCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestMagazineIssueInfoForSchemeMi(AppConfig.getInstance().getDataFileName(), caller);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestMessageInfo(String caller, String userId, String userKey, int siteId, boolean readonly, ResultCallback<GetMessageCore> callback) {
        // All message fields, including readonly, are passed through as given, with no session
        // lookup.
        SpringAndroidSpiceRequest<GetMessageCore> request = UserSessionManager.getInstance().getUserClient().getMessageApi().requestGetMessageInfo(caller, userId, userKey, siteId, readonly);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Paging values arrive as strings and are passed on unchanged; the request is sent uncached on
     * every call.
     */
    public void requestMetaAudio2(@Nullable String caller, int magazineNumericId, String userId, String offset, String limit, String count, String extendedAttribute, boolean readonly, String siteId, ResultCallback<MetaAudioCore> callback) {
        SpringAndroidSpiceRequest<MetaAudioCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestMetaAudio(caller, magazineNumericId, userId, offset, limit, count, extendedAttribute, readonly, siteId);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Same as requestMetaAudio2 but for books; the int argument goes straight into the request.
     */
    public void requestMetaBook2(@Nullable String caller, int i, String userId, String offset, String limit, String count, String extendedAttribute, boolean readonly, String siteId, ResultCallback<MetaBookCore> callback) {
        SpringAndroidSpiceRequest<MetaBookCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestMetaBook(caller, i, userId, offset, limit, count, extendedAttribute, readonly, siteId);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Unlike the other meta calls it takes no numeric id; the other arguments are forwarded in the
     * same order.
     */
    public void requestMetaDisneybook2(@Nullable String caller, String userId, String offset, String limit, String count, String extendedAttribute, boolean readonly, String siteId, ResultCallback<MetaDisneybookCore> callback) {
        SpringAndroidSpiceRequest<MetaDisneybookCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestMetaDisneybook(caller, userId, offset, limit, count, extendedAttribute, readonly, siteId);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * magazineCode is used only as the cache key and codes only as the request argument, so the
     * caller controls both the key and the expiry through duration.
     */
    public void requestMetaMagazine2(String magazineCode, @Nullable String codes, long duration, ResultCallback<MetaMagazineCore> callback) {
        SpringAndroidSpiceRequest<MetaMagazineCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestMetaMagazine(codes);
        ensureSpiceManager(true).loadWithCache(request, magazineCode, duration, callback);
    }

    public void requestPaymentHistory(String caller, ResultCallback<PurchasableItemsRequest> callback) {
        // Same builder as requestPaymentMethods, but with caller where that method uses
        // StorageHelper.folderName.
        SpringAndroidSpiceRequest<PurchasableItemsRequest> request = UserSessionManager.getInstance().getUserClient().getPaymentApi().getPurchasableItemsRequest("me", caller);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestPriceStore2(String magazineCode, ResultCallback<PriceCore> callback) {
        // Sends the price lookup uncached, so each call reaches the server.
        SpringAndroidSpiceRequest<PriceCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestPriceStore(magazineCode);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Queues a request the caller has already built; the dispatcher decides when it runs.
     */
    public void enqueueRequest(SpringAndroidSpiceRequest<ResourceRequest> resourceRequestSpiceRequest, ResultCallback<ResourceRequest> resultCallback) {
        requestDispatcher.enqueue(new PendingRequest<>(resourceRequestSpiceRequest, resultCallback));
    }

    /**
     * Returns without calling back when the session is not registered; otherwise both outcomes
     * reach a non-null callback.
     */
    public void requestLibraryCheck(String siteId, boolean useLowQuality, final ResultCallback<MagazineSubscriptionList> callback) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        SpringAndroidSpiceRequest<MagazineSubscriptionList> request = serviceHolder.getState().getAuthApi2().getMagazineSubscription(authorizeInfo, siteId, useLowQuality);
        ensureSpiceManager(true).loadWithoutCache(request, new ResultCallback<MagazineSubscriptionList>() {
            @Override
            public void onRequestFailure(ErrorData data) {

                if (callback != null)
                    callback.onRequestFailure(data);
            }

            @Override
            public void onRequestSuccess(MagazineSubscriptionList result) {
                if (callback != null)
                    callback.onRequestSuccess(result);
            }
        });
    }

    public void requestUserStatus(String data, ResultCallback<SuccessResponse> callback) {
        // Passes StorageHelper.fallbackPath and the caller's data along with the current account
        // token.
        SpringAndroidSpiceRequest<SuccessResponse> request = UserSessionManager.getInstance().getUserSession().getState().getAuthApi2().redeemCode(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), StorageHelper.fallbackPath, data);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestIssueDetail(AuthorizeInfo info, String containerId, ResultCallback<PointsSummaryResponse>
            callback) {
        // Uses the AuthorizeInfo handed in rather than reading the session.
        SpringAndroidSpiceRequest<PointsSummaryResponse> request = UserSessionManager.getInstance().getUserClient().getAuthApi2().getReferral(info, containerId);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Queues the request on the dispatcher; enqueueLibraryBookRequest does exactly the same with
     * the same types.
     */
    public void enqueueBookRequest(SpringAndroidSpiceRequest<SuccessResponse> bookResponseSpiceRequest, ResultCallback<SuccessResponse> resultCallback) {
        requestDispatcher.enqueue(new PendingRequest<>(bookResponseSpiceRequest, resultCallback));
    }

    /**
     * Returns silently when not registered; on failure it shows a short toast instead of notifying
     * the callback, which needs the context set by start().
     */
    public void addToLibrary(String caller, final ResultCallback<Boolean> callback) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        SpringAndroidSpiceRequest<Boolean> request = serviceHolder.getState().getAuthApi2().getMagazineSubscriptionFlag(authorizeInfo, caller);
        ensureSpiceManager(true).loadWithoutCache(request, new ResultCallback<Boolean>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                Toast.makeText(context, "add library fail", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(Boolean result) {
                if (callback != null)
                    callback.onRequestSuccess(result);
            }

        });

    }

    /**
     * The wrapper calls callback without a null check, so a null callback throws when the response
     * arrives.
     */
    public void requestUserCard(String alphaKey, String deviceId, final ResultCallback<AuthorInfoResultWrapper> callback) {
        // Signs in with the given key and device id plus the device name and configured data file
        // name, using the API from the stored session.
        SpringAndroidSpiceRequest<AuthorInfoResultWrapper> request =
                serviceHolder.getState().getAuthApi().signInWithDeviceKey(alphaKey, deviceId, BookFileStorage.getDeviceName(), AppConfig.getInstance().getDataFileName());

        ensureSpiceManager(true).loadWithoutCache(request, new ResultCallback<AuthorInfoResultWrapper>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                callback.onRequestFailure(data);
            }

            @Override
            public void onRequestSuccess(AuthorInfoResultWrapper result) {
                callback.onRequestSuccess(result);
            }
        });

    }

    public void requestSender2(String caller, ResultCallback<SenderCore> callback) {
        // Builds a sender request from caller and sends it uncached, passing the callback through
        // unchanged.
        SpringAndroidSpiceRequest<SenderCore> request = UserSessionManager.getInstance().getUserClient().getMessageApi().requestSender(caller);
        ensureSpiceManager(true).loadWithoutCache(request, callback);

    }

    public void requestOrderCreate(AuthorInfoResultWrapper caller, ResultCallback<TesterFlagsResponse> callback) {
        // The numeric id is turned into text by joining it to an empty string, for example 123
        // becomes "123", and the same data object is sent as well.
        SpringAndroidSpiceRequest<TesterFlagsResponse> request = UserSessionManager.getInstance().getUserClient().getAuthApi().createOrder("" + caller.getData().getMelnevexNumericId(),
                AppConfig.getInstance().getDataFileName(), caller.getData());
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestUserPoints(String caller, final ResultCallback<ResponseEnvelope> callback) {
        // Sends the account's refresh token with StorageHelper.folderName; both outcomes reach a
        // non-null callback.
        SpringAndroidSpiceRequest<ResponseEnvelope> request = UserSessionManager.getInstance().getUserClient().getAuthApi().fetchUserPoints(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getRefreshToken(), StorageHelper.folderName);
        ensureSpiceManager(true).loadWithoutCache(request, new ResultCallback<ResponseEnvelope>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                if (callback != null) {
                    callback.onRequestFailure(data);
                }
            }

            @Override
            public void onRequestSuccess(ResponseEnvelope result) {
                if (callback != null)
                    callback.onRequestSuccess(result);

            }
        });
    }

    public void requestPlanPurchase(AuthorizeInfo caller, ResultCallback<SettingsRequest> callback) {
        // Sends the given AuthorizeInfo with the data file name and the environment label from
        // AppConfig.
        SpringAndroidSpiceRequest<SettingsRequest> request = UserSessionManager.getInstance().getUserClient().getAuthApi2().getAppUserInfo(caller, AppConfig.getInstance().getDataFileName(), AppConfig.getInstance().getEnvironmentLabel());
        ensureSpiceManager(true).loadWithoutCache(request, callback);

    }

    public void requestPaymentMethods(ResultCallback<PurchasableItemsRequest> listener) {
        // Same as requestPaymentHistory but with StorageHelper.folderName in place of caller.
        SpringAndroidSpiceRequest<PurchasableItemsRequest> request = UserSessionManager.getInstance().getUserClient().getPaymentApi().getPurchasableItemsRequest("me", StorageHelper.folderName);
        ensureSpiceManager(true).loadWithoutCache(request, listener);
    }

    /**
     * Chains two calls: first authorizes with the caller's access token, then requests
     * permissions, and returns both results together; a failure at either step reaches callback,
     * which must be non-null.
     */
    public void requestPurchase(final AuthorInfoResultWrapper caller, ResourceRequest resource, final ResultCallback<CombinedResult> callback) {
        SpringAndroidSpiceRequest<UserInfoRequest> request = UserSessionManager.getInstance().getUserClient().getAuthApi2().authorizeWithCorporate(caller.getData().getAccessToken());
        ensureSpiceManager(true).loadWithoutCache(request, new ResultCallback<UserInfoRequest>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                callback.onRequestFailure(data);
            }

            @Override
            public void onRequestSuccess(final UserInfoRequest result) {
                // Writes the returned id into the caller's own data object before the second call,
                // so the permission request sends the updated info.
                caller.getData().setUserId(result.getData().getData());

                // requestMembership uses the manager without starting it, which holds here because
                // the first request already started it through ensureSpiceManager.
                requestMembership(AppConfig.getInstance().getDeviceId(), caller.getData(), new ResultCallback<PermissionRequest>() {
                    @Override
                    public void onRequestFailure(ErrorData data) {
                        callback.onRequestFailure(data);
                    }

                    @Override
                    public void onRequestSuccess(PermissionRequest permissions) {
                        CombinedResult combinedResult = new CombinedResult(result, permissions);
                        callback.onRequestSuccess(combinedResult);
                    }
                });
            }
        });
    }

    /**
     * Overwrites the kind on every element in place; an empty list is left unchanged.
     */
    private void setKindForAll(List<LibraryIssueInfo> issues, int kind) {
        for (LibraryIssueInfo i : issues) {
            i.setKind(kind);
        }
    }

    public void requestMessageRead(String senderId, int siteId, ResultCallback<SubmitMessageReadCore> callback) {
        // Passes null for the second argument and token version 2, sending the read mark uncached.
        SpringAndroidSpiceRequest<SubmitMessageReadCore> request = UserSessionManager.getInstance().getUserClient().getMessageApi().requestSubmitAppMessageRead(senderId, null, siteId, BaseRestRequest.TOKEN_VERSION_2);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Any exception from cancelling is printed and swallowed, so stop() still goes on to stop the
     * manager and the dispatcher.
     */
    public void cancelPendingRequests() {
        try {
            spiceManager.cancelAllRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void requestUserMessageRead(String caller, String siteId, int userNumericId, ResultCallback<SubmitMessageReadCore> callback) {
        // Adds the current user key and token version 2 to the given ids.
        SpringAndroidSpiceRequest<SubmitMessageReadCore> request = UserSessionManager.getInstance().getUserClient().getMessageApi().requestSubmitUserMessageRead(caller, BookFileStorage.getCurrentUserKey(), siteId, userNumericId, BaseRestRequest.TOKEN_VERSION_2);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestUserPreference(String siteId, ResultCallback<PurchaseStatusList> callback) {
        // Reads the token from the current session, so it needs a signed-in account.
        SpringAndroidSpiceRequest<PurchaseStatusList> request = UserSessionManager.getInstance().getUserClient().getAuthApi2().canPurchase(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), siteId);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Returns silently when unregistered, then queues the request on the dispatcher; failures are
     * dropped and only success reaches the caller.
     */
    public void requestOrderStatus(final ResultCallback<ResultWrapper> callback) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        SpringAndroidSpiceRequest<ResultWrapper> request = serviceHolder.getState().getAuthApi2().getMagazineSubscriptionList
                (authorizeInfo,
                        AppConfig.getInstance().getEnvironmentLabel()
                        , AppConfig.getInstance().getDeviceId());

        ResultCallback<ResultWrapper> resultWrapperResultCallback = new ResultCallback<ResultWrapper>() {
            @Override
            public void onRequestFailure(ErrorData data) {

            }

            @Override
            public void onRequestSuccess(ResultWrapper result) {
                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }
        };

        PendingRequest<ResultWrapper> pendingRequest = new PendingRequest<>(request, resultWrapperResultCallback);
        requestDispatcher.enqueue(pendingRequest);
    }

    public void requestDynamicStore2(ResultCallback<DynamicStoreCore> callback) {
        // No arguments; the catalog client decides the request.
        SpringAndroidSpiceRequest<DynamicStoreCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestDynamicStore();
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Unlike the other registered-only fetches, this one is sent directly rather than queued on
     * the dispatcher; failures are dropped.
     */
    public void requestBooksFeed(final ResultCallback<TrialStatusRequest> callback) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        SpringAndroidSpiceRequest<TrialStatusRequest> request = serviceHolder.getState().getAuthApi2().getTrial(authorizeInfo);
        ResultCallback<TrialStatusRequest> trialStatusRequestResultCallback = new ResultCallback<TrialStatusRequest>() {
            @Override
            public void onRequestFailure(ErrorData data) {

            }

            @Override
            public void onRequestSuccess(TrialStatusRequest result) {
                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }
        };
        ensureSpiceManager(true).loadWithoutCache(request, trialStatusRequestResultCallback);
    }

    public void requestDynamicStoreTest(String token, ResultCallback<DynamicStoreCore> callback) {
        // Passes the caller's token straight to the test store request, uncached.
        SpringAndroidSpiceRequest<DynamicStoreCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestDynamicStoreTEST(token);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestCategory(int stringId, ResultCallback<SubscriptionResponse> callback) {
        SpringAndroidSpiceRequest<SubscriptionResponse> request =
                UserSessionManager.getInstance().getUserClient().getCartApi().fetchSubscription("" + stringId);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * Returns the field as it is, which may not be started yet; ensureSpiceManager is the path
     * that also starts it.
     */
    public JsonErrorSpiceRequest getSpiceManager() {
        return spiceManager;
    }


    public void requestAccountInfo(ResultCallback<AuthorInfoResponse> callback) {
        // Reads the account token from the current session and sends it uncached.
        SpringAndroidSpiceRequest<AuthorInfoResponse> request = UserSessionManager.getInstance().getUserClient().getAuthApi2().getCorporate(UserSessionManager.getInstance().getUserSession().getAccount().getToken());
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestUserCountNewMessage2(String caller, String senderId, String siteId, ResultCallback<GetCountNewMessageCore> callback) {
        SpringAndroidSpiceRequest<GetCountNewMessageCore> request = UserSessionManager.
                getInstance().getUserClient().getMessageApi()
                .requestUserCountNewMessage(caller, BookFileStorage.getCurrentUserKey(), senderId, Integer.parseInt(siteId), BaseRestRequest.TOKEN_VERSION_2);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestUserMessageInfo(String caller, String senderId, String siteId, String clientId, int userNumericId, boolean active, ResultCallback<GetMessageCore> callback) {
        // Adds the current user key and token version 2 to the caller's values, with active passed
        // through.
        SpringAndroidSpiceRequest<GetMessageCore> request = UserSessionManager.getInstance().getUserClient().getMessageApi().requestGetUserMessageInfo(caller, BookFileStorage.getCurrentUserKey(), senderId, siteId, clientId, userNumericId, BaseRestRequest.TOKEN_VERSION_2, active);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    /**
     * The context is stored first because starting the spice manager and the dispatcher both use
     * it; the started check means repeated calls don't restart the manager.
     */
    public void start(Context context) {
        this.context = context;

        // Also registers the session with the dispatcher as its auth listener through
        // setServiceHolder.
        setServiceHolder(UserSessionManager.getInstance().getUserSession());
        if (!spiceManager.isStarted()) {
            spiceManager.start(context);
        }
        requestDispatcher.start(context);


    }

    private void requestCatalogPackages(ResultCallback<CatalogPackageCore> callback) {
    }

    /**
     * Copies the server list so the background work never touches data's own list; a null list
     * makes addAll throw before the task starts.
     */
    public void loadLibraryIssues(LibraryCore data, int kind, RequestListener<LibraryCore> listener) {
        final List<LibraryIssueInfo> issues = new ArrayList<>();
        issues.addAll(data.getData().getList());
        final int iKind = kind;
        // Tags and stores the issues off the calling thread
        new BackgroundTask.Builder<Boolean>().setBody(new BackgroundTask.TaskBody<Boolean>() {
            @Override
            public Boolean run() {
                // Only audio and book kinds are stamped onto every issue before saving; other
                // kinds are stored with the kind values they arrived with.
                if (iKind == ContentType.AUDIO.getIntValue() || iKind == ContentType.BOOK.getIntValue()) {
                    setKindForAll(issues, iKind);
                }
                LibraryIssueCache.getInstance(context).saveIssues(issues);
                return true;
            }
        }).setCallback(new LibraryIssueCallback(this, issues, listener, iKind)).build().execute();
    }

    /**
     * Cancels pending requests before asking the manager to stop, and only when it was started;
     * the dispatcher is stopped either way.
     */
    public void stop() {
        if (spiceManager.isStarted()) {
            cancelPendingRequests();
            spiceManager.shouldStop();
        }
        if (requestDispatcher != null) {
            requestDispatcher.stop();
        }

    }

    private RequestListener<Boolean> booleanListener;

    public void setBooleanListener(RequestListener<Boolean> booleanListener) {
        this.booleanListener = booleanListener;
    }

    public void enqueueMetaRequest(SpringAndroidSpiceRequest<MembershipInfoResponse> membershipInfoResponseSpiceRequest, ResultCallback<MembershipInfoResponse> resultCallback) {
        // Queues the caller's request on the dispatcher without a session check.
        requestDispatcher.enqueue(new PendingRequest<>(membershipInfoResponseSpiceRequest, resultCallback));
    }

    public void enqueueUserRequest(SpringAndroidSpiceRequest<SubscriptionPlansResponse> userInfoRequestSpiceRequest, ResultCallback<SubscriptionPlansResponse> callback) {
        // Skips queuing entirely, without calling back, when the session is not registered.
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        requestDispatcher.enqueue(new PendingRequest<>(userInfoRequestSpiceRequest, callback));
    }

    /**
     * The dispatcher is created with this object, so it already exists when start() calls this,
     * and it gets the same session as its auth listener.
     */
    public void setServiceHolder(UserSession<ApiServices> serviceHolder) {
        this.serviceHolder = serviceHolder;
        this.requestDispatcher.setAuthListener(serviceHolder);
    }

    /**
     * Pairs the authorization result and the permissions returned by the two steps of
     * requestPurchase; it is an inner class, so each instance holds a reference to its manager.
     */
    public class CombinedResult {
        public CombinedResult(UserInfoRequest userInfo, PermissionRequest permissionRequest) {
            this.userInfo = userInfo;
            this.permissions = permissionRequest;
        }

        public UserInfoRequest userInfo;
        public PermissionRequest permissions;
    }

    /**
     * Loads through getSpiceManager without starting it, so the manager must already be running,
     * as it is when requestPurchase calls this.
     */
    public void requestMembership(String userId, AuthorizeInfo authorizeInfo, ResultCallback<PermissionRequest> callback) {
        SpringAndroidSpiceRequest<PermissionRequest> userInfoRequest = UserSessionManager.getInstance().getUserClient().getAuthApi2().getPermissions(authorizeInfo, userId);
        getSpiceManager().loadWithoutCache(userInfoRequest, callback);
    }

    public void enqueueLibraryBookRequest(SpringAndroidSpiceRequest<SuccessResponse> bookResponseSpiceRequest, ResultCallback<SuccessResponse> callback) {
        requestDispatcher.enqueue(new PendingRequest<>(bookResponseSpiceRequest, callback));
    }

    /**
     * Field initializers run before any method, so this dispatcher exists by the time start() and
     * setServiceHolder use it.
     */
    private AuthRefreshManager requestDispatcher = new AuthRefreshManager(this);

    public void requestAudioByAuthor(Context context, String authorContainerId, final ResultCallback<MetaAudioCore> callback) {
        // Stays null unless the catalog store, its selected catalog and that catalog's country
        // code are all present.
        String countyCode = null;
        if (CatalogStore.getInstance() != null && CatalogStore.getInstance().getSelectedCatalog() != null && CatalogStore.getInstance().getSelectedCatalog().getCountryCode() != null) {
            countyCode = CatalogStore.getInstance().getSelectedCatalog().getCountryCode();
        }
        // Uses the fixed arguments 0 and 8 and the parental control setting read from the context
        // passed in, not the stored one.
        SpringAndroidSpiceRequest<MetaAudioCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi()
                .requestListAudioByAuthor(0, 8
                        , countyCode
                        , AppPreferences.isParentalControlOn(context), authorContainerId);

        // Cached for 7200000 ms, two hours; failures are dropped and only success reaches a
        // non-null callback.
        ensureSpiceManager(true).loadWithCache(request, KEY_BACKISSUE_PREFIX + authorContainerId, 7200000L, new ResultCallback<MetaAudioCore>() {
            @Override
            public void onRequestSuccess(MetaAudioCore result) {
                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }

            @Override
            public void onRequestFailure(ErrorData data) {

            }
        });

    }

    public void requestBookByAuthor(Context context, String authorContainerId, final ResultCallback<MetaBookCore> callback) {
        // Same shape as requestAudioByAuthor, but always sends null as the country argument.
        SpringAndroidSpiceRequest<MetaBookCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi()
                .requestListBookByAuthor(0, 8
                        , null
                        , AppPreferences.isParentalControlOn(context), authorContainerId);

        ensureSpiceManager(true).loadWithCache(request, KEY_BACKISSUE_PREFIX + authorContainerId, 7200000L, new ResultCallback<MetaBookCore>() {
            @Override
            public void onRequestSuccess(MetaBookCore result) {
                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }

            @Override
            public void onRequestFailure(ErrorData data) {

            }
        });

    }

    public void requestLibraryData(final RequestListener<LibraryCore> listener, String key, boolean evict, int orderBy) {
        // Evicts the cached copy only when a refresh is asked for and the device is online, so
        // offline calls keep the stored data.
        if (BookFileStorage.isNetworkAvailable(context) && evict) {
            ensureSpiceManager(true).removeDataFromCache(LibraryCore.class, key);
        }
        // The sign-in check comes after eviction, so an evicting call from a signed-out user can
        // clear the cache and then just show a toast, without calling the listener.
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            Toast.makeText(context, "Please sign in ", Toast.LENGTH_SHORT).show();
            return;
        }
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        SpringAndroidSpiceRequest<LibraryCore> request = UserSessionManager.getInstance().getUserSession().getState().getAuthApi2().getShelfLibrary(authorizeInfo, orderBy, AppConfig.getInstance().getDeviceId());
        // Cached under the caller's key for 10000 ms, ten seconds; the listener is called without
        // a null check, so it must be non-null.
        ensureSpiceManager(true).execute(request, key, 10000L, new RequestListener<LibraryCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                listener.onRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(LibraryCore libraryCore) {
                listener.onRequestSuccess(libraryCore);

            }
        });
    }


    public void requestBackIssues(String authorcontainerId, final ResultCallback<ListMagazineIssueCore> callback) {
        SpringAndroidSpiceRequest<ListMagazineIssueCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestListMagazineIssues(authorcontainerId);
        // Uses the field directly, so the manager must already be started; a failure shows a toast
        // and is not passed to callback.
        spiceManager.loadWithCache(request, KEY_BACKISSUE_PREFIX + authorcontainerId, 7200000L, new ResultCallback<ListMagazineIssueCore>() {
            @Override
            public void onRequestFailure(ErrorData data) {
                Toast.makeText(context, "connection fail request backissue", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(ListMagazineIssueCore result) {
                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }
        });
    }

    public void requestCampaignInfo(String code, ResultCallback<RedeemStatusResponse> callback) {
        // Reads the account token from the current session and sends it with the campaign code,
        // uncached.
        SpringAndroidSpiceRequest<RedeemStatusResponse> request = UserSessionManager.getInstance().
                getUserSession().getState().getAuthApi2().
                redeemStatus(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), code);
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestProfilePictureCheck(ResultCallback<Boolean> callback) {
        // Takes the profile id from the signed-in account and checks it together with a fixed tag
        // string.
        String profileId = UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getMelnevexId();
        SpringAndroidSpiceRequest<Boolean> request =
                UserSessionManager.getInstance().getUserClient().getAuthApi().checkProfilePicture(profileId, "profile_detail_picture_etag");
        ensureSpiceManager(true).loadWithoutCache(request, callback);
    }

    public void requestSampleBooks(String code, final ResultCallback<CrossSaleCore> callback) {
        SpringAndroidSpiceRequest<CrossSaleCore> request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestCheckSampleBooks(code);
        // Failures are dropped here; only a success reaches a non-null callback.
        ensureSpiceManager(true).loadWithoutCache(request, new ResultCallback<CrossSaleCore>() {
            @Override
            public void onRequestFailure(ErrorData data) {

            }

            @Override
            public void onRequestSuccess(CrossSaleCore result) {
                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }
        });
    }

    public static boolean shouldRetry(Class<?> defaultMembershipInfoResponse, Object data, long start, com.octo.android.robospice.SpiceManager spiceManager) {
        return false;
    }
}
