/*
 * Holds a user's session token, test-user flag and app code, and renders them under the same three
 * keys either as a JSON object or as a plain map for request bodies.
 */
package melnevex.lib.magazine.api.session;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthContext {
    private static final String TOKEN_KEY = "TokenKey";
    private static final String IS_TEST_USER  = "IsTestUser";
    private static final String APP_CODE  = "AppCode";
    private String token;
    private boolean testUser;
    private String appCode;

    public AuthContext(String token, boolean testUser, String appCode) {
        this.token    = token;
        this.testUser = testUser;
        this.appCode  = appCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getToken() {
        return token;
    }

    public boolean isTestUser() {
        return testUser;
    }

    /**
     * A JSONException from put is swallowed, so the object is returned with whatever keys were
     * added before it.
     */
    public JSONObject toJson() {
        JSONObject rs = new JSONObject();

        try {
            rs.put(TOKEN_KEY, token);
            rs.put(IS_TEST_USER, testUser);
            rs.put(APP_CODE, appCode);
        } catch (JSONException e) {

        }

        return rs;
    }

    /**
     * WidgetInfoRequest sends this map as its tokenContext field.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> rs = new HashMap<>();

        rs.put(TOKEN_KEY, token);
        rs.put(IS_TEST_USER, testUser);
        rs.put(APP_CODE, appCode);

        return rs;
    }
}
