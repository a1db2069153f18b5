package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session token of a signed-in account: the access token and its lifetime, the account's ids
 * and permission level. Read from the authorize responses and kept in the user file via toJson().
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizeInfo {

    private static final String ACCESS_TOKEN = "accessToken";
    private static final String TOKEN_KEY = "tokenKey";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String USER_ID = "userId";
    private static final String ACCOUNT_ID = "accountId";
    private static final String NUMERIC_ID = "melnevexNumericId";
    private static final String ME_NUMBER_ID = "melnevexMeNumberId";
    private static final String PERMISSION_LEVEL = "permissionLevel";
    private static final String EXPIRES_IN = "expiresIn";
    private static final String EXPIRE_TIME = "expireTime";
    private static final String RESTRICTED = "isRestricted";
    private static final String GLOBLE_TEST = "isGlobleTest";
    private static final String CANCELLED = "isCancelled";
    private static final String DISNEY_ACCESS = "hasDisneyContentAccess";

    @JsonProperty(ACCESS_TOKEN)
    private String accessToken;
    @JsonProperty(TOKEN_KEY)
    private String tokenKey;
    @JsonProperty(REFRESH_TOKEN)
    private String refreshToken;
    @JsonProperty(USER_ID)
    private int userId = -1;
    @JsonProperty(ACCOUNT_ID)
    private int accountId;
    @JsonProperty(NUMERIC_ID)
    private int melnevexNumericId;
    @JsonProperty(ME_NUMBER_ID)
    private int melnevexMeNumberId;
    @JsonProperty(PERMISSION_LEVEL)
    private int permissionLevel;
    @JsonProperty(EXPIRES_IN)
    private long expiresIn;
    @JsonProperty(RESTRICTED)
    private boolean restricted;
    @JsonProperty(GLOBLE_TEST)
    private boolean globleTest;
    @JsonProperty(CANCELLED)
    private boolean cancelled;
    @JsonProperty("isNewUser")
    private boolean newUser;
    @JsonProperty("isTester")
    private boolean tester;
    @JsonProperty("pin")
    private int pin;
    @JsonProperty(DISNEY_ACCESS)
    private boolean disneyContentAccess;
    @JsonIgnore
    private boolean flagged;
    @JsonIgnore
    private long expireTime;
    @JsonIgnore
    private String connectionError;
    @JsonIgnore
    private String defaultError;

    public AuthorizeInfo() {
    }

    /**
     * Rebuilds a token from toJson output; a null object gives an empty (guest) token.
     */
    public AuthorizeInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        accessToken = json.optString(ACCESS_TOKEN, null);
        tokenKey = json.optString(TOKEN_KEY, null);
        refreshToken = json.optString(REFRESH_TOKEN, null);
        userId = json.optInt(USER_ID, -1);
        accountId = json.optInt(ACCOUNT_ID);
        melnevexNumericId = json.optInt(NUMERIC_ID);
        melnevexMeNumberId = json.optInt(ME_NUMBER_ID);
        permissionLevel = json.optInt(PERMISSION_LEVEL);
        expiresIn = json.optLong(EXPIRES_IN);
        expireTime = json.optLong(EXPIRE_TIME);
        restricted = json.optBoolean(RESTRICTED);
        globleTest = json.optBoolean(GLOBLE_TEST);
        cancelled = json.optBoolean(CANCELLED);
        disneyContentAccess = json.optBoolean(DISNEY_ACCESS);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(ACCESS_TOKEN, accessToken);
            json.put(TOKEN_KEY, tokenKey);
            json.put(REFRESH_TOKEN, refreshToken);
            json.put(USER_ID, userId);
            json.put(ACCOUNT_ID, accountId);
            json.put(NUMERIC_ID, melnevexNumericId);
            json.put(ME_NUMBER_ID, melnevexMeNumberId);
            json.put(PERMISSION_LEVEL, permissionLevel);
            json.put(EXPIRES_IN, expiresIn);
            json.put(EXPIRE_TIME, expireTime);
            json.put(RESTRICTED, restricted);
            json.put(GLOBLE_TEST, globleTest);
            json.put(CANCELLED, cancelled);
            json.put(DISNEY_ACCESS, disneyContentAccess);
        } catch (JSONException e) {
            // the keys are constants and the values plain, so put does not throw here
        }
        return json;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getToken() {
        return accessToken;
    }

    public String getValue() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getAccountKey() {
        return String.valueOf(accountId);
    }

    public int getCustomerId() {
        return userId;
    }

    public String getUserKey() {
        return String.valueOf(userId);
    }

    public String getUserIdText() {
        return String.valueOf(userId);
    }

    public int getUserNumber() {
        return melnevexNumericId;
    }

    public String getMemberId() {
        return String.valueOf(melnevexNumericId);
    }

    /** Whether the account's plan includes the Disney titles, as the service says. */
    public boolean hasDisneyContentAccess() {
        return disneyContentAccess;
    }

    public int getNumericUserId() {
        return melnevexNumericId;
    }

    public int getMelnevexNumericId() {
        return melnevexNumericId;
    }

    public int getNumericId() {
        return melnevexNumericId;
    }

    public int getMelnevexMeNumberId() {
        return melnevexMeNumberId;
    }

    public void setAccountNumberId(int accountId) {
        this.accountId = accountId;
    }

    public void setMelnevexMeNumberId(int melnevexMeNumberId) {
        this.melnevexMeNumberId = melnevexMeNumberId;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public void setAccessLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isGlobleTest() {
        return globleTest;
    }

    public void setGlobleTest(boolean globleTest) {
        this.globleTest = globleTest;
    }

    public void markRestricted() {
        restricted = true;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isTester() {
        return tester;
    }

    public void setTester(boolean tester) {
        this.tester = tester;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    /** Marks a token that was just saved for the signed-in user. */
    public void setFlagged() {
        flagged = true;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getConnectionError() {
        return connectionError;
    }

    public String getDefaultError() {
        return defaultError;
    }

    /**
     * Starts the lifetime of a freshly received token: it expires expiresIn seconds from now.
     */
    public void updateExpireTime() {
        expireTime = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public void refreshExpiry() {
        updateExpireTime();
    }

    public void refresh() {
        updateExpireTime();
    }

    /**
     * A token without a recorded expiry time (a guest token) never expires.
     */
    public boolean isExpired() {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }
}
