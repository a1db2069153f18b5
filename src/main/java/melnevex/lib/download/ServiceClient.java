package melnevex.lib.download;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.AccountInfo;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.data.AuthenticationMethodInfo;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.SubscriptionInfo;
import melnevex.lib.data.MobileDetectClientInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.converter.UserFollowInfoConverter;
import melnevex.lib.data.converter.UserSyncBookMarkInfoConverter;
import melnevex.lib.data.converter.UserSyncLastPageInfoConverter;
import melnevex.lib.data.converter.UserWishListInfoConverter;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageInfo;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session client of the book service: it holds the session (state, token, cookies and the
 * shared connection manager) and builds the JSON requests of the service's actions. Requests made
 * while the session is starting wait in the pending list until the login ends.
 */
public class ServiceClient {

    public enum SessionState {
        Empty, Starting, Active
    }

    public enum LoginMethod {
        Email, Facebook, Twitter
    }

    private static final String REQUEST_SESSION = "RequestSessionId";
    private static final String REFRESH_TOKEN = "RefreshToken";
    private static final String LOGIN = "Login";
    private static final String LOGIN_WITH_METHOD = "LoginWithMethod";
    private static final String GET_ACCOUNT_INFO = "GetAccountInfo";
    private static final String GET_ASSET_FILES = "GetAssetFiles";
    private static final String GET_BOOK_INFOS = "GetBookInfos";
    private static final String GET_MAGAZINE_ISSUE_INFOS = "GetMagazineIssueInfos";
    private static final String GET_META_BOOK_INFOS = "GetMetaBookInfos";
    private static final String GET_BOOK_PAGES = "GetBookPages";
    private static final String GET_SUBSCRIPTION_OPTIONS = "GetSubscriptionOptions";
    private static final String GET_USER_SUBSCRIPTIONS = "GetUserSubscriptions";

    private SessionState sessionState = SessionState.Empty;
    private String sessionToken;
    private CookieStore cookieStore = new BasicCookieStore();
    private final HttpParams httpParams;
    private final ThreadSafeClientConnManager connectionManager;
    private final List<LoginTask> pendingRequests = new ArrayList<LoginTask>();

    public ServiceClient() {
        httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 60000);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        connectionManager = new ThreadSafeClientConnManager(httpParams, registry);
    }

    private static URL toUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private URL getBookServiceUrl() {
        return toUrl(ServiceUrls.getBookServiceUrl());
    }

    private URL getSessionServiceUrl() {
        return toUrl(ServiceUrls.getMelnevexServiceUrl());
    }

    private static JSONArray toJsonArray(List<?> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (Object item : items) {
                array.put(item);
            }
        }
        return array;
    }

    private <E> TaskRequest<E> bookRequest(String action, JSONObject params, JsonConverter<E> parser) {
        return new HttpJsonRequest<E>(getBookServiceUrl(), action, params, parser, this);
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public synchronized void setSessionState(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }

    public ClientConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public synchronized void addPendingRequest(LoginTask request) {
        pendingRequests.add(request);
    }

    /**
     * Answers every login that waited for the session: with the session token when the session
     * started, with a failure otherwise.
     */
    public void clearPendingRequests(boolean success) {
        List<LoginTask> waiting;
        synchronized (this) {
            waiting = new ArrayList<LoginTask>(pendingRequests);
            pendingRequests.clear();
        }
        for (LoginTask request : waiting) {
            request.publishSession(success);
        }
    }

    /**
     * A login task that reuses the active session, waits for one that is starting, or asks the
     * service for a new session id.
     */
    public TaskRequest<String> requestSessionId() {
        return new LoginTask(getSessionServiceUrl(), REQUEST_SESSION, new JSONObject().toString(), this);
    }

    /** Posts the stored token; the raw answer carries the new token under "d". */
    public TaskRequest<String> refreshToken(String oldToken) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", oldToken);
        } catch (JSONException e) {
        }
        HttpJsonRequest<String> request = new HttpJsonRequest<String>(getSessionServiceUrl(), REFRESH_TOKEN, params, null, this);
        request.setUseDirect(true);
        return request;
    }

    public TaskRequest<AuthenUserInfo> login(String userName, String password) {
        JSONObject params = new JSONObject();
        try {
            params.put("userName", userName);
            params.put("password", password);
        } catch (JSONException e) {
        }
        return bookRequest(LOGIN, params, new AuthenUserParser());
    }

    public TaskRequest<AuthenUserInfo> loginWithMethod(String accessToken, String sessionType, AuthenticationMethodInfo method) {
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", accessToken);
            params.put("sessionType", sessionType);
            if (method != null) {
                params.put("method", method.getMethod());
                params.put("isExternalUser", method.isExternal());
            }
        } catch (JSONException e) {
        }
        return bookRequest(LOGIN_WITH_METHOD, params, new AuthenUserParser());
    }

    public TaskRequest<AccountInfo> getAccountInfo() {
        return bookRequest(GET_ACCOUNT_INFO, new JSONObject(), new AccountInfoParser());
    }

    /**
     * One asset request for files of the content: their ids, format, source and the index of the
     * page they present.
     */
    public JSONObject buildImageRequest(List<String> fileIds, String format, String source, int presentationIndex) {
        JSONObject request = new JSONObject();
        try {
            request.put("FileIds", toJsonArray(fileIds));
            request.put("Format", format);
            request.put("Source", source);
            request.put("PresentationIndex", presentationIndex);
        } catch (JSONException e) {
        }
        return request;
    }

    /** As buildImageRequest, for a versioned source. */
    public JSONObject buildImageRequestJson(List<String> fileIds, String format, String sourceId, int sourceVersion,
                                            int sourceRevision, int presentationIndex) {
        JSONObject request = buildImageRequest(fileIds, format, sourceId, presentationIndex);
        try {
            request.put("SourceVersion", sourceVersion);
            request.put("SourceRevision", sourceRevision);
        } catch (JSONException e) {
        }
        return request;
    }

    public TaskRequest<List<FileInfo>> getAssetFiles(String issueCode, List<JSONObject> requests) {
        JSONObject params = new JSONObject();
        try {
            params.put("magazineIssueCode", issueCode);
            params.put("requests", toJsonArray(requests));
        } catch (JSONException e) {
        }
        return bookRequest(GET_ASSET_FILES, params, new FileInfoParser().listConverter());
    }

    public TaskRequest<List<MagazineIssueInfo>> getBookInfos(List<String> codes) {
        JSONObject params = new JSONObject();
        try {
            params.put("codes", toJsonArray(codes));
        } catch (JSONException e) {
        }
        return bookRequest(GET_BOOK_INFOS, params, new MagazineIssueParser().listConverterBookInfoV3());
    }

    public TaskRequest<List<MagazineIssueInfo>> getMagazineIssueInfos(List<String> codes) {
        JSONObject params = new JSONObject();
        try {
            params.put("codes", toJsonArray(codes));
        } catch (JSONException e) {
        }
        return bookRequest(GET_MAGAZINE_ISSUE_INFOS, params, new MagazineIssueParser().listConverterMagazineInfoV3());
    }

    public TaskRequest<List<MetaMagazineIssueInfo>> getMetaBookInfos(String categoryCode, String keyword, int offset, int length) {
        JSONObject params = new JSONObject();
        try {
            params.put("categoryCode", categoryCode);
            params.put("keyword", keyword);
            params.put("offset", offset);
            params.put("length", length);
        } catch (JSONException e) {
        }
        return bookRequest(GET_META_BOOK_INFOS, params, new MetaMagazineIssueParser().listConverter());
    }

    public TaskRequest<List<PageInfo>> getBookPages(String issueCode, String source) {
        JSONObject params = new JSONObject();
        try {
            params.put("magazineIssueCode", issueCode);
            params.put("source", source);
        } catch (JSONException e) {
        }
        return bookRequest(GET_BOOK_PAGES, params, new PageInfoParser().listConverter());
    }

    public TaskRequest<List<SubscriptionInfo>> getSubscriptionOptions(String subscriptionKey) {
        JSONObject params = new JSONObject();
        try {
            params.put("magazineCode", subscriptionKey);
        } catch (JSONException e) {
        }
        return bookRequest(GET_SUBSCRIPTION_OPTIONS, params, new SubscriptionJsonParser().listConverter());
    }

    public TaskRequest<List<UserSubscriptionInfo>> getUserSubscriptions() {
        return bookRequest(GET_USER_SUBSCRIPTIONS, new JSONObject(), new UserSubscriptionParser().listConverter());
    }

    private static JSONObject params(Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
        }
        return params;
    }

    public TaskRequest<RedeemInfo> redeem(String productCode, String receipt, String channel) {
        return bookRequest("Redeem", params("productCode", productCode, "receipt", receipt, "channel", channel), new RedeemInfoParser());
    }

    public TaskRequest<RedeemInfo> redeemPromotion(String promotionCode, String receipt, String description) {
        return bookRequest("RedeemPromotion", params("promotionCode", promotionCode, "receipt", receipt, "description", description), new RedeemInfoParser());
    }

    public TaskRequest<MobileDetectClientInfo> detectMobileClient() {
        return bookRequest("DetectMobileClient", new JSONObject(), new MobileDetectClientParser());
    }

    public TaskRequest<ObjectResult> checkMobileNumber(String mobileNumber) {
        return bookRequest("CheckMobileNumber", params("mobileNumber", mobileNumber), new ResultStatusParser());
    }

    public TaskRequest<List<UserSyncBookMarkInfo>> getSyncBookMarkInfo(String issueCode) {
        return bookRequest("GetSyncBookMarkInfo", params("issueCode", issueCode), new UserSyncBookMarkInfoConverter().listConverter());
    }

    public TaskRequest<UserSyncLastPageInfo> getSyncLastPageInfo(String issueCode) {
        return bookRequest("GetSyncLastPageInfo", params("issueCode", issueCode), new UserSyncLastPageInfoConverter());
    }

    public TaskRequest<UserWishListInfo> submitSyncBookMark(String issueCode, int issueDisplayOrder, int bookMarkId, int pageNumber, String description) {
        return bookRequest("SubmitSyncBookMark", params("issueCode", issueCode, "issueDisplayOrder", issueDisplayOrder,
                "bookMarkId", bookMarkId, "pageNumber", pageNumber, "description", description), new UserWishListInfoConverter());
    }

    public TaskRequest<UserWishListInfo> submitSyncLastPage(String issueCode, int pageNumber) {
        return bookRequest("SubmitSyncLastPage", params("issueCode", issueCode, "pageNumber", pageNumber), new UserWishListInfoConverter());
    }

    public TaskRequest<UserWishListInfo> removeUserSyncBookMark(int bookMarkId) {
        return bookRequest("RemoveUserSyncBookMark", params("bookMarkId", bookMarkId), new UserWishListInfoConverter());
    }

    public TaskRequest<UserWishListInfo> submitUserWishBook(String code) {
        return bookRequest("SubmitUserWishBook", params("code", code), new UserWishListInfoConverter());
    }

    public TaskRequest<UserWishListInfo> submitUserWishMagazine(String code) {
        return bookRequest("SubmitUserWishMagazine", params("code", code), new UserWishListInfoConverter());
    }

    public TaskRequest<UserWishListInfo> removeUserWishBook(String code) {
        return bookRequest("RemoveUserWishBook", params("code", code), new UserWishListInfoConverter());
    }

    public TaskRequest<UserWishListInfo> removeUserWishMagazine(String code) {
        return bookRequest("RemoveUserWishMagazine", params("code", code), new UserWishListInfoConverter());
    }

    private TaskRequest<UserFollowInfo> followRequest(String action, String code, int displayOrder) {
        return bookRequest(action, params("code", code, "displayOrder", displayOrder), new UserFollowInfoConverter());
    }

    public TaskRequest<UserFollowInfo> submitUserFollowAuthor(String code, int displayOrder) {
        return followRequest("SubmitUserFollowAuthor", code, displayOrder);
    }

    public TaskRequest<UserFollowInfo> submitUserFollowPublisher(String code, int displayOrder) {
        return followRequest("SubmitUserFollowPublisher", code, displayOrder);
    }

    public TaskRequest<UserFollowInfo> submitUserFollowMagazineCategory(String code, int displayOrder) {
        return followRequest("SubmitUserFollowMagazineCategory", code, displayOrder);
    }

    public TaskRequest<UserFollowInfo> submitUserFollowBookCategory(String code, int displayOrder) {
        return followRequest("SubmitUserFollowBookCategory", code, displayOrder);
    }

    public TaskRequest<UserFollowInfo> unfollowAuthor(String code, int displayOrder) {
        return followRequest("UnfollowAuthor", code, displayOrder);
    }

    public TaskRequest<UserFollowInfo> unfollowPublisher(String code, int displayOrder) {
        return followRequest("UnfollowPublisher", code, displayOrder);
    }

    public TaskRequest<UserFollowInfo> unfollowMagazineCategory(String code, int displayOrder) {
        return followRequest("UnfollowMagazineCategory", code, displayOrder);
    }

    public TaskRequest<UserFollowInfo> unfollowBookCategory(String code, int displayOrder) {
        return followRequest("UnfollowBookCategory", code, displayOrder);
    }
}
