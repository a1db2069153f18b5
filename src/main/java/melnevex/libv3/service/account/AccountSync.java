/*
 * Refreshes the signed-in user's token and then starts a set of follow-up requests that reload the
 * account's membership info, user data, permissions, plans, subscription data and entitlements
 * into the shared session held by UserSessionManager. refreshToken is the entry point: it checks
 * the network, consults the static tokenState shared by all instances, sends the refresh request
 * and, on success, calls handleTokenResponse before the follow-up methods. Every follow-up method
 * returns early for unregistered sessions and either delegates to a loader class or sends a
 * request itself through the same spiceManager. setSpiceManager must run before any request
 * method, since spiceManager is used without a null check; setListener is optional and receives
 * results through PurchaseListener callbacks.
 */
package melnevex.libv3.service.account;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.account2.ResultWrapper;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.account2.corp.CorpUpdateResponse;
import melnevex.lib.ookbeeme.service.magazine.SubscriptionList;
import melnevex.lib.ookbeeme.service.subscription.SubscriptionInfo2;
import melnevex.lib.ookbeeme.service.subscription.SubscriptionResponse;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.device.StorageHelper;
import melnevex.libv3.listener.PurchaseListener;
import app.support.TaggedLog;

public class AccountSync {

    /**
     * Progress of the token flow: refreshToken only sends a request while the state is Idle,
     * handleTokenResponse sets Authorize after a response with data, and failures set it back to
     * Idle.
     */
    public enum TokenState {
        Authorize, Refresh, Idle
    }

    /**
     * Static, so one value is shared by every AccountSync instance; while it is not Idle, an
     * unforced refreshToken sends nothing.
     */
    public static TokenState tokenState = TokenState.Idle;

    /**
     * Runs every request of this class and is handed on to each loader; it must be set through
     * setSpiceManager before any request method is called.
     */
    private JsonErrorSpiceRequest spiceManager;
    /**
     * Optional receiver of cancel, failure and token results; every use is guarded by a null
     * check.
     */
    private PurchaseListener listener;

    /**
     * Returns a new instance with no spice manager or listener, so chain setSpiceManager and, if
     * wanted, setListener before calling a request method.
     */
    public static AccountSync create() {
        return new AccountSync();
    }

    /**
     * With no network it reports onPurchaseCancel and stops. A forced call resets tokenState to
     * Idle so the request always goes out; an unforced call only proceeds when tokenState is
     * already Idle, so after a success has set Authorize, refreshToken(ctx, false) does nothing
     * until a failure or a forced call resets the state.
     */
    public void refreshToken(final Context context, boolean isForceRequest) {
        if (!AppUtils.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onPurchaseCancel();
            }
            return;
        }
        Log.d("20210424", "isForceRequest: " + isForceRequest);
        Log.d("20210424", "_tokenState == TokenState.Idle: " + (tokenState == TokenState.Idle));
        if (isForceRequest) {
            tokenState = TokenState.Idle;
        }
        if (tokenState == TokenState.Idle || isForceRequest) {
            // Builds the request from the stored refresh token; the account and its token are
            // dereferenced here, so the session must already hold a token.
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest getRefreshTokenCoreRequest = UserSessionManager.getInstance().getUserClient().getAuthApi().requestRefreshToken(
                    UserSessionManager.getInstance().getUserSession().getAccount().getToken().getRefreshToken(), StorageHelper.folderName);
            spiceManager.loadWithoutCache(getRefreshTokenCoreRequest, new ResultCallback<AuthorRest>() {
                @Override
                public void onRequestFailure(ErrorData errorData) {
                    Log.d("20210424", "requestRefreshToken onRequestFail error: " + errorData.getMessage());
                    tokenState = TokenState.Idle;
                    if (listener != null) {
                        listener.onPurchaseRequest(errorData);
                    }
                }

                @Override
                public void onRequestSuccess(AuthorRest refreshCore) {
                    Log.d("20210424", "requestRefreshToken onRequestSuccess refreshCore received");
                    Log.d("20210424", "requestRefreshToken onRequestSuccess getRefreshTokenCoreSuccess");
                    AccountSync.this.handleTokenResponse(context, refreshCore);
                    Log.d("20210424", "requestRefreshToken onRequestSuccess requestDateRemaining");
                    AccountSync.this.requestDateRemaining(context);
                    Log.d("20210424", "requestRefreshToken onRequestSuccess requestUser");
                    AccountSync.this.requestUser(context);
                    Log.d("20210424", "requestRefreshToken onRequestSuccess refreshUserPermission");
                    AccountSync.this.refreshUserPermission(context);
                    Log.d("20210424", "requestRefreshToken onRequestSuccess refreshPlan");
                    AccountSync.this.refreshPlan(context);
                    Log.d("20210424", "requestRefreshToken onRequestSuccess callTrackingUserStatus");
                    AccountSync.this.loadAnalyticUser(context);
                    Log.d("20210424", "requestRefreshToken onRequestSuccess refreshSubscribeService");
                    AccountSync.this.refreshSubscribeService(context);
                }
            });
        }

    }

    /**
     * Skipped for unregistered sessions; otherwise it fetches subscription data using the token's
     * numeric id, which is converted to text by string concatenation.
     */
    public void loadAnalyticUser(final Context context) {
        if(!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getCartApi().fetchSubscription("" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getMelnevexNumericId());
        spiceManager.loadWithoutCache(request, new ResultCallback<SubscriptionResponse>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                // Besides reporting to the listener, this failure also resets tokenState to Idle,
                // so an unforced refreshToken can run again.
                tokenState = TokenState.Idle;
                if (listener != null) {
                    listener.onPurchaseRequest(errorData);
                }
            }

            @Override
            public void onRequestSuccess(SubscriptionResponse magazineResponse) {
                // A null response or null data leaves both the account and the stored file
                // unchanged.
                if (magazineResponse == null) return;
                SubscriptionInfo2 userInfo = magazineResponse.getData();
                if (userInfo == null) return;

                // Stores the data on the account, then writes its JSON atomically to
                // userAnalytic.ob in the app's files directory.
                UserSessionManager.getInstance().getUserSession().getAccount().setAppConfig(userInfo);
                LibraryFileUtils.writeFileAtomic(new File(context.getFilesDir(), "userAnalytic.ob"), userInfo.toJson().toString().getBytes());

                // Maps the stored permission level to a label: 0 gives Free, 1 Value, 2 Basic, 3
                // Premium; any other level keeps the Free default.
                String userPackage = "Free";
                switch (UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel()){
                    case 0:
                        userPackage = "Free";
                        break;
                    case 1:
                        userPackage = "Value";
                        break;
                    case 2:
                        userPackage = "Basic";
                        break;
                    case 3:
                        userPackage = "Premium";
                        break;
                }
                if (userInfo.getHasActiveDisneySubscription()) {
                    String packageWithDisney = userPackage + " +disney";
                }
            }
        });
    }

    /**
     * With data, it copies user id, the restricted flag, the globle test flag and the numeric id
     * from the current token onto the new one, stores the new token, recomputes its expiry, saves
     * the account JSON and calls onPurchaseResult. With only an error it shows the error in a long
     * toast. A null response, or one with neither data nor error, does nothing and leaves
     * tokenState unchanged.
     */
    public void handleTokenResponse(Context context, AuthorRest authStatus) {
        //check data
        if (authStatus != null && authStatus.getData() != null) {
            tokenState = TokenState.Authorize;

            // The old token has to be read before setToken below replaces it, because these values
            // are copied from it.
            AuthorizeInfo tmpUser = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
            authStatus.getData().setUserId(tmpUser.getUserId());
            if (tmpUser.isRestricted()) {
                authStatus.getData().setFlagged();
            }
            authStatus.getData().setGlobleTest(tmpUser.isGlobleTest());
            authStatus.getData().setMelnevexMeNumberId(tmpUser.getMelnevexMeNumberId());

            UserSessionManager.getInstance().getUserSession().getAccount().setToken(authStatus.getData());
            // Expiry is recomputed only after the token is stored, so it applies to the token now
            // held in the session.
            UserSessionManager.getInstance().getUserSession().getAccount().getToken().updateExpireTime();

            String infoString = UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
            // Saves the whole account JSON, not just the token, using the app-wide context from
            // AppConfig rather than the context argument.
            SharedPreferenceUtils.saveObToken(AppConfig.getInstance().getContext(), infoString);

            Log.d("20210424", "getRefreshTokenCoreSuccess data saved");

            if (listener != null) {
                listener.onPurchaseResult(authStatus);
            }
        } else if (authStatus != null && authStatus.getError() != null) {
            // Falls back to the error's toString when it has no message.
            if (authStatus.getError().getMessage() != null) {
                Toast.makeText(context, authStatus.getError().getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, authStatus.getError().toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Skipped for unregistered sessions; TrialStatusLoader stores the plans on the account, and no
     * listener is attached.
     */
    public void refreshPlan(Context context) {
        if(!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        TrialStatusLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceManager)
                .load(context);
    }

    /**
     * Makes the same subscription-list request and entitlement update as ListLoader.load. A
     * failure only shows a toast; it does not reach the listener or change tokenState.
     */
    public void refreshSubscribeService(final Context context) {
        if(!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequests = UserSessionManager.getInstance().getUserClient().getAuthApi2().getSubscriptionList(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), AppConfig.getInstance().getEnvironmentLabel(), AppConfig.getInstance().getDeviceId());
        spiceManager.loadWithoutCache(spiceRequests, new ResultCallback<ResultWrapper>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {
                if (errorData.getMessage() != null)
                    Toast.makeText(context, errorData.getMessage(), Toast.LENGTH_LONG).show();
                else if (errorData.toString() != null)
                    Toast.makeText(context, errorData.toString(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onRequestSuccess(ResultWrapper rest) {
                // The payload is cast to SubscriptionList, so a response carrying any other data
                // type throws ClassCastException.
                UserSessionManager.getInstance().getUserSession().getAccount().setEntitlements(((SubscriptionList) rest.getData()).getList());
            }
        });
    }

    /**
     * Loads permissions through UserInfoLoader and publishes a USER_PERMISSION analytic event that
     * carries true on success and false on failure.
     */
    public void refreshUserPermission(Context context) {
        if(!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        UserInfoLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceManager)
                .setListener(new ResultCallback<PermissionRequest>() {
                    @Override
                    public void onRequestFailure(ErrorData errorData) {
                        AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.USER_PERMISSION, false));
                    }

                    @Override
                    public void onRequestSuccess(PermissionRequest rest) {
                        AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.USER_PERMISSION, true));
                    }
                })
                .load(context);
    }

    /**
     * Loads membership info into the session's session info through ConfigLoader, with no listener
     * attached.
     */
    public void requestDateRemaining(Context context) {
        if(!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        ConfigLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceManager)
                .load(context);
    }

    /**
     * For registered users this starts three independent loads, none waiting for another:
     * AccountAuthorizer.authorize, a KeyedLoader user-info request keyed by the access token, and
     * a CorpUserLoader request.
     */
    public void requestUser(final Context context) {
        if(!UserSessionManager.getInstance().getUserSession().isRegistered()) return;
        AccountAuthorizer.create()
                .setAuthorizeAndSpiceManager(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceManager)
                .authorize(context);
        KeyedLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), spiceManager)
                .setListener(new ResultCallback<UserInfoRequest>() {
                    @Override
                    public void onRequestFailure(ErrorData errorData) {
                    }

                    @Override
                    public void onRequestSuccess(UserInfoRequest userInfoRequest) {
                        TaggedLog.info("pzd40", "set corp data");
                        // Saves the language from the user info into AppConfig; on failure nothing
                        // happens beyond the toast that KeyedLoader shows.
                        AppConfig.getInstance().saveLanguage(userInfoRequest.getData().getLanguage());
                    }
                })
                .load(context);

        CorpUserLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceManager)
                .setListener(new ResultCallback<AuthorInfoResponse>() {
                    @Override
                    public void onRequestFailure(ErrorData errorData) {}

                    @Override
                    public void onRequestSuccess(AuthorInfoResponse authorInfoResponse) {
                        TaggedLog.info("pzd40", "set corp data");
                        // The corporate info is stored even when it is null, which replaces any
                        // earlier value. Only non-null data triggers the updateCorpUser call
                        // below, and its result is only logged.
                        UserSessionManager.getInstance().getUserSession().getAccount().setCorporateInfo(authorInfoResponse.getData());

                        if(authorInfoResponse.getData() != null) {
                            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest getRefreshTokenCoreRequest = UserSessionManager.getInstance().getUserClient().getAuthApi2().updateCorpUser();
                            spiceManager.execute(getRefreshTokenCoreRequest, new com.octo.android.robospice.request.listener.RequestListener<CorpUpdateResponse>() {
                                @Override
                                public void onRequestSuccess(CorpUpdateResponse res) {
                                    TaggedLog.info("pzd40", "set corp data update success");
                                }

                                @Override
                                public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                                    TaggedLog.info("pzd40", "set corp data update failed");
                                }
                            });
                        }
                    }
                })
                .load(context);
    }

    public AccountSync setListener(PurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public AccountSync setSpiceManager(JsonErrorSpiceRequest spiceManager) {
        this.spiceManager = spiceManager;
        return this;
    }
}
