/*
 * Holds the outcome of an account call: a success flag, a message and a test-account flag, filled
 * from JSON or set directly, with getters for the other fields. One shared instance is created
 * with every field at its default when the class loads, and getInstance hands it out.
 */
package melnevex.lib.audio.account;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatus {
    /**
     * Created eagerly, so getInstance never returns null; its fields stay false or null until its
     * setters are called.
     */
    private static AccountStatus INSTANCE = new AccountStatus();

    private boolean success;
    private String accessToken;
    private String userName;
    private String message;
    private String avatarUrl;
    private boolean testAccount;

    public AccountStatus() {

    }

    public static AccountStatus getInstance() {
        return INSTANCE;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isTestAccount() {
        return testAccount;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AccountStatus(boolean success, String message, boolean testAccount) {
        this.success = success;
        this.message = message;
        this.testAccount = testAccount;
    }

    /**
     * Uses the strict getters, so a missing or mistyped IsSuccess, Message or IsTestAccount key
     * throws JSONException instead of falling back to a default.
     */
    public AccountStatus(JSONObject data) throws JSONException {
        success = data.getBoolean("IsSuccess");
        message = data.getString("Message");
        testAccount = data.getBoolean("IsTestAccount");
    }
}
