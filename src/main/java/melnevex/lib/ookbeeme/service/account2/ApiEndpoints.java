package melnevex.lib.ookbeeme.service.account2;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

import melnevex.lib.app.AppConfig;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.HttpMethodBooleanRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoRest;
import melnevex.lib.ookbeeme.service.account.permission.SkillLaneResponse;
import melnevex.lib.ookbeeme.service.account.permission.SkillLaneRest;
import melnevex.lib.ookbeeme.service.account2.corp.CorpUpdateResponse;
import melnevex.lib.ookbeeme.service.account2.permission.CorpDataResponse;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryJsonRequest;
import melnevex.lib.ookbeeme.service.magazine.MagazineDataRequest;
import melnevex.lib.ookbeeme.service.magazine.MagazineSubscriptionList;
import melnevex.lib.ookbeeme.service.magazine.SkipAddingIssuesRequest;
import melnevex.lib.ookbeeme.service.membership.MembershipInfoLoader;
import melnevex.lib.ookbeeme.service.membership.MembershipInfoResponse;
import melnevex.lib.ookbeeme.service.points.PointsSummaryRequest;
import melnevex.lib.ookbeeme.service.points.PointsSummaryResponse;
import melnevex.lib.ookbeeme.service.redemption.FacebookRedeemRequest;
import melnevex.lib.ookbeeme.service.redemption.RedeemResultResponse;
import melnevex.lib.ookbeeme.service.redemption.RedeemStatusRequest;
import melnevex.lib.ookbeeme.service.redemption.RedeemStatusResponse;
import melnevex.lib.ookbeeme.service.redemption.RedemptionCodeRequest;
import melnevex.lib.ookbeeme.service.rewards.redeem.TrialStatusRequest;
import melnevex.lib.ookbeeme.service.rewards.redeem.TrialStatusTask;
import melnevex.lib.ookbeeme.service.subscription.plan.PurchaseStatusList;
import melnevex.lib.ookbeeme.service.subscription.plan.PurchaseStatusRequest;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlanListPage;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlanListRequest;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlansResponse;

/**
 * Requests of the user API: account authorization, user info and permissions, subscriptions and
 * plans, the magazine library, corporate data and redemption. URLs are built on the user service
 * base URL; the user's own calls go under "app/{appCode}/user/{userId}/".
 */
public class ApiEndpoints {

    /**
     * What the target id of a Facebook redemption is.
     */
    public enum FacebookShareType {
        FacebookPostId, FacebookFriendId, FacebookOfferCode
    }

    public static String getBaseUrl() {
        return ServiceUrls.getMeUserUrl();
    }

    private static String appUrl() {
        return getBaseUrl() + "app/" + AppConfig.getInstance().getAppCode() + "/";
    }

    private static String userUrl(AuthorizeInfo authorizeInfo) {
        return userUrl(String.valueOf(authorizeInfo.getUserId()));
    }

    private static String userUrl(String userId) {
        return appUrl() + "user/" + userId + "/";
    }

    private static AuthorizeInfo sessionToken() {
        return UserSessionManager.getInstance().getUserSession().getAccount().getToken();
    }

    /**
     * A GET with the authorize headers whose JSON reply is read into the given type.
     */
    private static <T> SpringAndroidSpiceRequest<T> get(final Class<T> type, String url, AuthorizeInfo authorizeInfo) {
        return new AuthorizedRequest<T>(type, url, authorizeInfo) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                return getAuthorRest().getForObject(getUrl(), type);
            }
        };
    }

    /**
     * A GET that sends the given access token instead of a full authorize info.
     */
    private static <T> SpringAndroidSpiceRequest<T> getWithToken(final Class<T> type, String url, String accessToken) {
        AuthorizeInfo authorizeInfo = new AuthorizeInfo();
        authorizeInfo.setAccessToken(accessToken);
        return get(type, url, authorizeInfo);
    }

    private static String query(String deviceId, String environment) {
        return "?deviceId=" + deviceId + "&environment=" + environment;
    }

    // account

    public SpringAndroidSpiceRequest<SettingsRequest> authorizeAccount(AuthorizeInfo authorizeInfo, String deviceId, String environment) {
        return get(SettingsRequest.class, userUrl(authorizeInfo) + "authorize" + query(deviceId, environment), authorizeInfo);
    }

    public SpringAndroidSpiceRequest<UserInfoRequest> authorizeWithCorporate(String accessToken) {
        return getWithToken(UserInfoRequest.class, appUrl() + "corporate/me", accessToken);
    }

    public SpringAndroidSpiceRequest<UserInfoRequest> getUserInfo(String accessToken) {
        return getWithToken(UserInfoRequest.class, appUrl() + "me", accessToken);
    }

    public SpringAndroidSpiceRequest<UserInfoRequest> requestUserInfo(String accessToken) {
        return getWithToken(UserInfoRequest.class, appUrl() + "me", accessToken);
    }

    public SpringAndroidSpiceRequest<UserInfoRequest> requestResource(String accessToken) {
        return getWithToken(UserInfoRequest.class, appUrl() + "me/resource", accessToken);
    }

    public SpringAndroidSpiceRequest<ResourceRequest> getLicense(String deviceKey, int userId, String accessToken) {
        return new UserInfoTask(userUrl(String.valueOf(userId)) + "license?deviceKey=" + deviceKey, AppConfig.getInstance().getAppCode(), accessToken);
    }

    public SpringAndroidSpiceRequest<AuthorRest> requestTokenRefresh(String refreshToken, String appId, int clientPrivatePin, String additionalAppCodes) {
        return new RefreshTokenRequest(getBaseUrl() + "api/token/refresh", refreshToken, appId, clientPrivatePin, additionalAppCodes);
    }

    public SpringAndroidSpiceRequest<SettingsRequest> getAppUserInfo(AuthorizeInfo authorizeInfo, String appCode, String environment) {
        return get(SettingsRequest.class, getBaseUrl() + "app/" + appCode + "/user/" + authorizeInfo.getUserId() + "/settings?environment=" + environment, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<MembershipInfoResponse> getMembershipInfo(AuthorizeInfo authorizeInfo, String deviceId) {
        return new MembershipInfoLoader(userUrl(authorizeInfo) + "membership?deviceId=" + deviceId, authorizeInfo);
    }

    // permissions

    public SpringAndroidSpiceRequest<PermissionRequest> getPermissions(AuthorizeInfo authorizeInfo, String userId) {
        return get(PermissionRequest.class, userUrl(userId) + "permission", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<PermissionRequest> getUserPermission(AuthorizeInfo authorizeInfo, String deviceId) {
        return get(PermissionRequest.class, userUrl(authorizeInfo) + "permission?deviceId=" + deviceId, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<PermissionRequest> requestPermissions(AuthorizeInfo authorizeInfo, String issueIdKey) {
        return get(PermissionRequest.class, userUrl(authorizeInfo) + "permission/" + issueIdKey, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<BooleanValueRequest> isPaid(String userId, AuthorizeInfo authorizeInfo) {
        return get(BooleanValueRequest.class, userUrl(userId) + "ispaid", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<PurchaseStatusList> canPurchase(AuthorizeInfo authorizeInfo, String siteId) {
        return new PurchaseStatusRequest(userUrl(authorizeInfo) + "canpurchase?siteId=" + siteId, authorizeInfo);
    }

    // subscriptions and plans

    public SpringAndroidSpiceRequest<ResultWrapper> getSubscriptionList(AuthorizeInfo authorizeInfo, String environment, String deviceId) {
        return new MagazineDataRequest(userUrl(authorizeInfo) + "subscription" + query(deviceId, environment), authorizeInfo);
    }

    public SpringAndroidSpiceRequest<ResultWrapper> getMagazineSubscriptionList(AuthorizeInfo authorizeInfo, String environment, String deviceId) {
        return new MagazineDataRequest(userUrl(authorizeInfo) + "subscription/magazine" + query(deviceId, environment), authorizeInfo);
    }

    public SpringAndroidSpiceRequest<MagazineSubscriptionList> getMagazineSubscription(AuthorizeInfo authorizeInfo, String siteId, boolean useLowQuality) {
        return get(MagazineSubscriptionList.class, userUrl(authorizeInfo) + "subscription/magazine/" + siteId + "?lowQuality=" + useLowQuality, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<Boolean> getMagazineSubscriptionFlag(AuthorizeInfo authorizeInfo, String magazineCode) {
        return get(Boolean.class, userUrl(authorizeInfo) + "subscription/magazine/" + magazineCode + "/flag", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<SubscriptionPlansResponse> getSubscriptionPlans(AuthorizeInfo authorizeInfo, String environment, String deviceId) {
        return get(SubscriptionPlansResponse.class, userUrl(authorizeInfo) + "plans" + query(deviceId, environment), authorizeInfo);
    }

    public SpringAndroidSpiceRequest<SubscriptionPlanListPage> getPlans(AuthorizeInfo authorizeInfo) {
        return new SubscriptionPlanListRequest(userUrl(authorizeInfo) + "plans/page", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<TrialStatusRequest> getTrial(AuthorizeInfo authorizeInfo) {
        return new TrialStatusTask(userUrl(authorizeInfo) + "trial", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<MagazineSubscriptionList> createSubscribeRequest(int userId, String magazineCode, boolean skipAddingIssues, String deviceId) {
        return requestSubscribe(sessionToken(), magazineCode, skipAddingIssues, deviceId);
    }

    public SpringAndroidSpiceRequest<MagazineSubscriptionList> requestSubscribe(AuthorizeInfo authorizeInfo, String magazineCode, boolean skipAddingIssues, String deviceId) {
        return new SkipAddingIssuesRequest(userUrl(authorizeInfo) + "subscription/magazine/" + magazineCode + "?deviceId=" + deviceId, authorizeInfo, skipAddingIssues);
    }

    public SpringAndroidSpiceRequest<Boolean> createUnsubscribeRequest(int userId, String magazineCode, String deviceId) {
        return requestUnsubscribe(sessionToken(), magazineCode, deviceId);
    }

    public SpringAndroidSpiceRequest<Boolean> requestUnsubscribe(AuthorizeInfo authorizeInfo, String magazineCode, String deviceId) {
        return new HttpMethodBooleanRequest(userUrl(authorizeInfo) + "subscription/magazine/" + magazineCode + "?deviceId=" + deviceId, authorizeInfo, HttpMethod.DELETE);
    }

    // library

    public SpringAndroidSpiceRequest<LibraryCore> getShelfLibrary(AuthorizeInfo authorizeInfo, int orderBy, String deviceId) {
        return new LibraryJsonRequest(userUrl(authorizeInfo) + "library?orderBy=" + orderBy + "&deviceId=" + deviceId, authorizeInfo);
    }

    /**
     * PUT adds the item to the user's library, DELETE removes it.
     */
    public SpringAndroidSpiceRequest<Boolean> requestLibraryAction(HttpMethod method, String code, int contentType, String deviceId) {
        AuthorizeInfo authorizeInfo = sessionToken();
        return new HttpMethodBooleanRequest(userUrl(authorizeInfo) + "library/" + contentType + "/" + code + "?deviceId=" + deviceId, authorizeInfo, method);
    }

    /**
     * PUT marks the item as a favorite, DELETE removes the mark.
     */
    public SpringAndroidSpiceRequest<Boolean> manageLibraryItem(HttpMethod method, AuthorizeInfo authorizeInfo, String code, int contentType) {
        return new HttpMethodBooleanRequest(userUrl(authorizeInfo) + "favorite/" + contentType + "/" + code, authorizeInfo, method);
    }

    public SpringAndroidSpiceRequest<Boolean> createLibraryRequest(HttpMethod method, String code, int contentType, String deviceId) {
        return requestLibraryAction(method, code, contentType, deviceId);
    }

    // corporate

    public SpringAndroidSpiceRequest<AuthorInfoResponse> getCorporate(AuthorizeInfo authorizeInfo) {
        return new AuthorInfoRest(userUrl(authorizeInfo) + "corporate", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<AuthorInfoResponse> getCorpUser(AuthorizeInfo authorizeInfo) {
        return new AuthorInfoTask(userUrl(authorizeInfo) + "corporate/user", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<AuthorInfoResponse> requestCorpUser(AuthorizeInfo authorizeInfo) {
        return new AuthorInfoTask(userUrl(authorizeInfo) + "corporate/user", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<CorpDataResponse> requestCorpData() {
        AuthorizeInfo authorizeInfo = sessionToken();
        return get(CorpDataResponse.class, userUrl(authorizeInfo) + "corporate/data", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<CorpDataResponse> createCorpDataRequest() {
        return requestCorpData();
    }

    public SpringAndroidSpiceRequest<CorpUpdateResponse> updateCorpUser() {
        final AuthorizeInfo authorizeInfo = sessionToken();
        return new AuthorizedRequest<CorpUpdateResponse>(CorpUpdateResponse.class, userUrl(authorizeInfo) + "corporate/data", authorizeInfo) {
            @Override
            public CorpUpdateResponse loadDataFromNetwork() throws Exception {
                return getAuthorRest().postForObject(getUrl(), null, CorpUpdateResponse.class);
            }
        };
    }

    public SpringAndroidSpiceRequest<SkillLaneResponse> newCorpDataRequest() {
        return new SkillLaneRest(userUrl(sessionToken()) + "corporate/skilllane", AppConfig.getInstance().getAppCode(), false);
    }

    // redemption, points and promotion

    public SpringAndroidSpiceRequest<SuccessResponse> redeemCode(AuthorizeInfo authorizeInfo, String machineId, String redemptionCode) {
        return new RedemptionCodeRequest(userUrl(authorizeInfo) + "redeem", authorizeInfo, machineId, redemptionCode);
    }

    public SpringAndroidSpiceRequest<SuccessResponse> createSpecialCodeRequest(AuthorizeInfo authorizeInfo, String machineId, String code) {
        return redeemCode(authorizeInfo, machineId, code);
    }

    public SpringAndroidSpiceRequest<RedeemResultResponse> redeemCodeForMe(AuthorizeInfo authorizeInfo, String facebookAppId, FacebookShareType type,
                                                                           String facebookTargetId, String facebookAccessToken, String redemptionCode) {
        return new FacebookRedeemRequest(userUrl(authorizeInfo) + "redeem/facebook", authorizeInfo, facebookAppId, type, facebookTargetId, facebookAccessToken, redemptionCode);
    }

    public SpringAndroidSpiceRequest<RedeemStatusResponse> redeemStatus(AuthorizeInfo authorizeInfo, String redemptionCode) {
        return new RedeemStatusRequest(userUrl(authorizeInfo) + "redeem/" + redemptionCode, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<PointsSummaryResponse> getReferral(AuthorizeInfo authorizeInfo, String containerId) {
        return new PointsSummaryRequest(userUrl(authorizeInfo) + "referral/" + containerId, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<ShareInfoResult> getPromotion(String appCode, int userId, String accessToken, int siteId) {
        return getWithToken(ShareInfoResult.class, getBaseUrl() + "app/" + appCode + "/user/" + userId + "/promotion?siteId=" + siteId, accessToken);
    }
}
