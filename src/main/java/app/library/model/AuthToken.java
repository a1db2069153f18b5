/*
 * Holds a login response that Gson fills from snake_case JSON keys through each field's
 * SerializedName; the class itself does no checks and has no logic.
 */
package app.library.model;

import com.google.gson.annotations.SerializedName;

public class AuthToken {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("display_name")
    public String displayName;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("expired_at")
    public String expiredAt;

    @SerializedName("expires_in")
    public long expiresIn;

}
