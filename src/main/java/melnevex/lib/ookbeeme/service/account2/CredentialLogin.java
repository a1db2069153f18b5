/*
 * Builds and POSTs a login body that carries Facebook credentials and either a password hash or an
 * access token. loadDataFromNetwork nests the two credential maps, adds the nonce, and sends any
 * extra app code as a one-element array; the reply is mapped to ApiStatusResponse. The password
 * hash runs username, password and nonce through two SHA-256 rounds, so the casing and "|"
 * separators must stay exactly as written.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.TaggedLog;
import melnevex.lib.EncodingUtils2;
import melnevex.lib.ookbeeme.service.ApiStatusResponse;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class CredentialLogin extends BaseRestSpiceRequest<ApiStatusResponse> {

    private String appCode;
    private String userName;
    private String password;
    private String nonce;
    private String facebookAccessToken;
    private String melnevexAccessToken;
    private String facebookAppId;
    /**
     * When true, the body gets the access token and a null passwordHash; when false, it gets the
     * hash and no accessToken key.
     */
    private boolean useAccessToken;

    public CredentialLogin(String url, String facebookAccessToken, String melnevexAccessToken, String facebookAppId, String userName, String password, String nonce, String additionAppCode,boolean useAccessToken) {
        super(url, ApiStatusResponse.class);
        this.useAccessToken = useAccessToken;
        this.melnevexAccessToken = melnevexAccessToken;
        this.facebookAccessToken = facebookAccessToken;
        this.facebookAppId = facebookAppId;
        this.userName = userName;
        this.password = password;
        this.nonce = nonce;
        this.appCode = additionAppCode;
    }


    /**
     * Returns the hex of the SHA-256 digest of the UTF-8 bytes, or "" if hashing throws. A failure
     * therefore yields an empty hash, not an exception.
     */
    private static String sha256Hex(String src) {
        String out = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(src.getBytes("UTF-8"));
            out = EncodingUtils2.toHex(hash);
        } catch (Exception exx) {
            TaggedLog.debug("MelnevexService", "error hash");
        }
        return out;
    }

    // sha256(USERNAME|sha256(password|username)|nonce)
    private static String buildPasswordHash(String username, String password, String nonce) {
        // The inner hash lowercases the username and the outer string uppercases it. For user
        // "Ann", password "pw" and nonce "n1", "pw|ann" is hashed first, then "ANN|<inner
        // hex>|n1". A null username throws NullPointerException here, outside sha256Hex's catch.
        String source = password + "|" +
                username.toLowerCase();
        String hash = sha256Hex(source);
        String output = username.toUpperCase() + "|" +
                hash + "|" +
                nonce;
        return sha256Hex(output);
    }

    @Override
    public ApiStatusResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> faceBook = new HashMap<>();
        Map<String, Object> melnevex = new HashMap<>();
        // The Facebook map is always sent, even when both of its values are null.
        faceBook.put("accessToken", facebookAccessToken);
        faceBook.put("appId", facebookAppId);
        melnevex.put("userName", userName);

        String passwordHash;
        if(!useAccessToken){
            passwordHash = buildPasswordHash(userName, password, nonce);
        }
        else{
            melnevex.put("accessToken", melnevexAccessToken);
            // The explicit null keeps a "passwordHash" key in the map in token mode.
            passwordHash = null;
        }

        melnevex.put("passwordHash", passwordHash);

        params.put("facebookCredential", faceBook);
        params.put("melnevexCredential", melnevex);
        // This is the same nonce mixed into the hash, and it is sent in token mode too.
        params.put("nonce", nonce);

        // A null app code leaves the additionalAppCodes key out; otherwise it becomes a String
        // array holding just that code.
        if (appCode != null) {
            List<String> appCodes = new ArrayList<>();
            appCodes.add(appCode);
            params.put("additionalAppCodes", appCodes.toArray(new String[appCodes.size()]));

        }

        return getCustomHeaderRest().postForObject(getUrl(), params, ApiStatusResponse.class);
    }

}
