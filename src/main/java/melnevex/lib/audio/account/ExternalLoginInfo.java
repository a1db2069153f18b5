/*
 * Reads whether a user signs in externally, plus a method number and a salt, from a JSON object
 * and exposes them read-only.
 */
package melnevex.lib.audio.account;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalLoginInfo {
    private static final String IS_EXTERNAL_USER = "IsExternalUser";
    private static final String METHOD = "Method";
    private static final String SALT = "Salt";

    private boolean externalUser;
    private int method;
    private String salt;

    /**
     * Keys are read in order and a failure is swallowed, so a missing key leaves that field and
     * every one after it at false, 0 or null.
     */
    public ExternalLoginInfo(JSONObject data) {
        try {
            externalUser = data.getBoolean(IS_EXTERNAL_USER);
            method = data.getInt(METHOD);
            salt = data.getString(SALT);
        } catch (JSONException e) {
            // ignore
        }
    }

    public int getMethod() {
        return method;
    }

    public String getSalt() {
        return salt;
    }

    public boolean isExternalUser() {
        return externalUser;
    }
}
