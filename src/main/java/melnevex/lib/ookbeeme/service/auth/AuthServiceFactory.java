package melnevex.lib.ookbeeme.service.auth;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.response.ResponseEnvelope;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.ApiStatusResponse;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;
import melnevex.lib.ookbeeme.service.HttpMethodBooleanRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.ExpiryStatusResponse;
import melnevex.lib.ookbeeme.service.account.device.DeviceListResponse;
import melnevex.lib.ookbeeme.service.account.device.DeviceListRest;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.EtagCheckTask;
import melnevex.lib.ookbeeme.service.account2.RegisterRequest;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UploadResult;
import melnevex.lib.ookbeeme.service.account2.UserPermissionRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoTask;
import melnevex.lib.ookbeeme.service.catalogapi.ForgotPasswordJsonRequest;

/**
 * Requests of the account (auth) service: sign-in with a password, Facebook or a device key, sign
 * up, token refresh, the user's profile and tester flags, and the registered devices.
 */
public class AuthServiceFactory {

    private static String baseUrl() {
        return ServiceUrls.getAccountServiceUrl();
    }

    private static String appUrl(String appCode) {
        return baseUrl() + "app/" + appCode + "/";
    }

    private static String userUrl(AuthorizeInfo authorizeInfo) {
        return baseUrl() + "user/" + authorizeInfo.getUserId() + "/";
    }

    /**
     * Posts the form fields and reads the JSON reply into the given type; no authorization is sent.
     */
    private static <T> SpringAndroidSpiceRequest<T> post(final Class<T> type, String url, final Map<String, Object> params) {
        return new BaseRestSpiceRequest<T>(url, type) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().postForObject(getUrl(), params, type);
            }
        };
    }

    private static <T> SpringAndroidSpiceRequest<T> get(final Class<T> type, String url, AuthorizeInfo authorizeInfo) {
        return new AuthorizedRequest<T>(type, url, authorizeInfo) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                return getAuthorRest().getForObject(getUrl(), type);
            }
        };
    }

    private static Map<String, Object> login(String userName, String password, String machineId, String deviceName, String appCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        params.put("machineId", machineId);
        params.put("deviceName", deviceName);
        params.put("appCode", appCode);
        return params;
    }

    private static Map<String, Object> facebookLogin(String facebookAccessToken, String facebookAppId, String deviceName, String appCode, boolean createIfMissing) {
        Map<String, Object> params = new HashMap<>();
        params.put("facebookAccessToken", facebookAccessToken);
        params.put("facebookAppId", facebookAppId);
        params.put("deviceName", deviceName);
        params.put("appCode", appCode);
        params.put("createIfMissing", createIfMissing);
        return params;
    }

    // sign-in

    public SpringAndroidSpiceRequest<AuthorInfoResultWrapper> authorize(String userName, String password, String machineId, String deviceName, String appCode) {
        return post(AuthorInfoResultWrapper.class, appUrl(appCode) + "login", login(userName, password, machineId, deviceName, appCode));
    }

    public SpringAndroidSpiceRequest<AuthorInfoResultWrapper> requestLogin(String userName, String password, String machineId, String deviceName, String appCode, List<String> servicesId) {
        Map<String, Object> params = login(userName, password, machineId, deviceName, appCode);
        params.put("servicesId", servicesId);
        return post(AuthorInfoResultWrapper.class, appUrl(appCode) + "login", params);
    }

    public SpringAndroidSpiceRequest<AuthorInfoResultWrapper> signIn(String email, String password, String machineId, String deviceName, String appCode, Object devices) {
        Map<String, Object> params = login(email, password, machineId, deviceName, appCode);
        params.put("devices", devices);
        return post(AuthorInfoResultWrapper.class, appUrl(appCode) + "login", params);
    }

    public SpringAndroidSpiceRequest<AuthorInfoResultWrapper> signInForDeviceManagement(String userName, String password, String deviceName, String appCode) {
        return post(AuthorInfoResultWrapper.class, appUrl(appCode) + "login/devicemanagement", login(userName, password, null, deviceName, appCode));
    }

    public SpringAndroidSpiceRequest<AuthorInfoResultWrapper> signInWithFacebook(String facebookAccessToken, String facebookAppId, String deviceName, String appCode, boolean createIfMissing) {
        return post(AuthorInfoResultWrapper.class, appUrl(appCode) + "login/facebook", facebookLogin(facebookAccessToken, facebookAppId, deviceName, appCode, createIfMissing));
    }

    public SpringAndroidSpiceRequest<AuthorInfoResultWrapper> loginWithFacebook(String facebookAccessToken, String facebookAppId, String deviceName, String appCode, boolean createIfMissing) {
        return signInWithFacebook(facebookAccessToken, facebookAppId, deviceName, appCode, createIfMissing);
    }

    public SpringAndroidSpiceRequest<AuthorInfoResultWrapper> signInWithFacebookForDeviceManagement(String facebookAccessToken, String facebookAppId, String deviceName, String appCode, boolean createIfMissing) {
        return post(AuthorInfoResultWrapper.class, appUrl(appCode) + "login/facebook/devicemanagement", facebookLogin(facebookAccessToken, facebookAppId, deviceName, appCode, createIfMissing));
    }

    /**
     * Signs the device in with its own key, without a user name.
     */
    public SpringAndroidSpiceRequest<AuthorInfoResultWrapper> signInWithDeviceKey(String deviceKey, String deviceId, String deviceName, String appCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceKey", deviceKey);
        params.put("deviceId", deviceId);
        params.put("deviceName", deviceName);
        params.put("appCode", appCode);
        return post(AuthorInfoResultWrapper.class, appUrl(appCode) + "login/device", params);
    }

    public SpringAndroidSpiceRequest<ApiStatusResponse> signUp(String email, String password, String firstName, String lastName, String appCode, String machineId, String gender, String birthDate) {
        return new RegisterRequest(appUrl(appCode) + "register", email, password, firstName, lastName, appCode, machineId, gender, birthDate);
    }

    public SpringAndroidSpiceRequest<SuccessResponse> forgotPassword(String email) {
        return new ForgotPasswordJsonRequest(baseUrl() + "password/forgot?email=" + Uri.encode(email));
    }

    public SpringAndroidSpiceRequest<AccountIdsResponse> connectFacebook(String appCode, String facebookAccessToken, String facebookAppId, AuthorizeInfo authorizeInfo) {
        final Map<String, Object> params = facebookLogin(facebookAccessToken, facebookAppId, null, appCode, false);
        return new AuthorizedRequest<AccountIdsResponse>(AccountIdsResponse.class, userUrl(authorizeInfo) + "facebook", authorizeInfo) {
            @Override
            public AccountIdsResponse loadDataFromNetwork() throws Exception {
                return getAuthorRest().postForObject(getUrl(), params, AccountIdsResponse.class);
            }
        };
    }

    // tokens

    public SpringAndroidSpiceRequest<AuthorRest> requestRefreshToken(String refreshToken, String appCode) {
        return new RefreshTokenRequest(appUrl(appCode) + "token/refresh", refreshToken);
    }

    public SpringAndroidSpiceRequest<ResponseEnvelope> fetchUserPoints(String refreshToken, String appCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("refreshToken", refreshToken);
        return (SpringAndroidSpiceRequest) post(UserPointsResponse.class, appUrl(appCode) + "user/points", params);
    }

    // profile and tester flags

    public SpringAndroidSpiceRequest<ResourceRequest> getProfile(AuthorizeInfo authorizeInfo) {
        return new UserInfoTask(userUrl(authorizeInfo) + "profile", AppConfig.getInstance().getAppCode(), authorizeInfo.getAccessToken());
    }

    public SpringAndroidSpiceRequest<ResourceRequest> getUserInfo(AuthorizeInfo authorizeInfo) {
        return getProfile(authorizeInfo);
    }

    public SpringAndroidSpiceRequest<ResourceRequest> requestUserData(AuthorizeInfo authorizeInfo) {
        return getProfile(authorizeInfo);
    }

    public SpringAndroidSpiceRequest<Boolean> checkProfilePicture(String profileId, String etagKey) {
        return new EtagCheckTask(baseUrl() + "user/" + profileId + "/picture", etagKey);
    }

    public SpringAndroidSpiceRequest<TesterFlagsResponse> requestTesterFlags(String userId, String appCode, AuthorizeInfo authorizeInfo) {
        return get(TesterFlagsResponse.class, appUrl(appCode) + "user/" + userId + "/testerflags", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<TesterFlagsResponse> requestProfile(String userId, String appCode, AuthorizeInfo authorizeInfo) {
        return requestTesterFlags(userId, appCode, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<TesterFlagsResponse> createOrder(String userId, String appCode, AuthorizeInfo authorizeInfo) {
        return requestTesterFlags(userId, appCode, authorizeInfo);
    }

    // profile

    public SpringAndroidSpiceRequest<SuccessResponse> updateProfile(AuthorizeInfo authorizeInfo, String firstName, String lastName, String gender, String birthday, String contactNumber) {
        final Map<String, Object> params = new HashMap<>();
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("gender", gender);
        params.put("dateOfBirth", birthday);
        params.put("mobilePhoneNumber", contactNumber);
        return new AuthorizedRequest<SuccessResponse>(SuccessResponse.class, userUrl(authorizeInfo) + "profile", authorizeInfo) {
            @Override
            public SuccessResponse loadDataFromNetwork() throws Exception {
                return getAuthorRest().postForObject(getUrl(), params, SuccessResponse.class);
            }
        };
    }

    public SpringAndroidSpiceRequest<UserPermissionRequest> requestProfileImageUpload(AuthorizeInfo authorizeInfo) {
        return get(UserPermissionRequest.class, userUrl(authorizeInfo) + "profile/image/uploadTarget", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<UploadResult> confirmProfileImage(AuthorizeInfo authorizeInfo, String blobKey) {
        final Map<String, Object> params = new HashMap<>();
        params.put("blobKey", blobKey);
        return new AuthorizedRequest<UploadResult>(UploadResult.class, userUrl(authorizeInfo) + "profile/image", authorizeInfo) {
            @Override
            public UploadResult loadDataFromNetwork() throws Exception {
                return getAuthorRest().postForObject(getUrl(), params, UploadResult.class);
            }
        };
    }

    // account state

    public SpringAndroidSpiceRequest<ExpiryStatusResponse> checkExpiry(String accessToken, AuthorizeInfo authorizeInfo) {
        return get(ExpiryStatusResponse.class, userUrl(authorizeInfo) + "expiry", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<ExpiryStatusResponse> getExpiryStatus(String accessToken, AuthorizeInfo authorizeInfo) {
        return checkExpiry(accessToken, authorizeInfo);
    }

    public SpringAndroidSpiceRequest<Boolean> activate(String accessToken, AuthorizeInfo authorizeInfo) {
        return new HttpMethodBooleanRequest(userUrl(authorizeInfo) + "activate", authorizeInfo, HttpMethod.POST);
    }

    public SpringAndroidSpiceRequest<SuccessResponse> changePassword(int userId, String appCode, String oldPassword, String newPassword) {
        final Map<String, Object> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        // Sent with the signed-in session's token, whose user is userId.
        return new AuthorizedRequest<SuccessResponse>(SuccessResponse.class, appUrl(appCode) + "user/" + userId + "/password",
                UserSessionManager.getInstance().getUserSession().getAccount().getToken()) {
            @Override
            public SuccessResponse loadDataFromNetwork() throws Exception {
                return getAuthorRest().postForObject(getUrl(), params, SuccessResponse.class);
            }
        };
    }

    // devices

    public SpringAndroidSpiceRequest<DeviceListResponse> requestDeviceList(AuthorizeInfo authorizeInfo, int userId, String appCode) {
        return new DeviceListRest(appUrl(appCode) + "user/" + userId + "/devices", authorizeInfo);
    }

    public SpringAndroidSpiceRequest<DeviceListResponse> getMagazineSubscriptionList(AuthorizeInfo authorizeInfo, int userId, String appCode) {
        return requestDeviceList(authorizeInfo, userId, appCode);
    }

    public SpringAndroidSpiceRequest<Boolean> requestRemoveDevice(AuthorizeInfo authorizeInfo, int userId, String deviceClass, String deviceLocalId, String appCode) {
        return new HttpMethodBooleanRequest(appUrl(appCode) + "user/" + userId + "/devices/" + deviceClass + "/" + deviceLocalId, authorizeInfo, HttpMethod.DELETE);
    }

    /**
     * The user's points, in the common reply envelope.
     */
    public static class UserPointsResponse extends ResponseEnvelope<Map<String, Object>> {
    }
}
