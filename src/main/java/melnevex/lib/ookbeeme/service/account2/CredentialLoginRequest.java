/*
 * Sends a credential login. loadDataFromNetwork assembles the access token and app id, the user
 * name and password hash, and a nonce into one map. It POSTs that map to the request URL through
 * the base class's custom-header REST template and returns the body parsed as an
 * ApiStatusResponse. The password hash is sent exactly as the caller passed it.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import melnevex.lib.EncodingUtils2;
import melnevex.lib.ookbeeme.service.ApiStatusResponse;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;
import app.support.TaggedLog;

public class CredentialLoginRequest extends BaseRestSpiceRequest<ApiStatusResponse> {

    private String appId;
    private String accessToken;
    private String userName;
    private String nonce;
    private String passwordHash;

    /**
     * Arguments come in the order accessToken, appId, userName, passwordHash, nonce, which differs
     * from the field order. All five are strings, so a swap still compiles.
     */
    public CredentialLoginRequest(String url, String accessToken, String appId, String userName, String passwordHash, String nonce) {
        super(url, ApiStatusResponse.class);
        this.accessToken = accessToken;
        this.appId = appId;
        this.userName = userName;
        this.passwordHash = passwordHash;
        this.nonce = nonce;
    }

    private static String hashSha256(String stringToSign){
        String mySignature = "";
        try{
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();
            byte[] bytes = messageDigest.digest(stringToSign.getBytes("UTF-8"));
            mySignature = EncodingUtils2.encode(bytes);
            TaggedLog.debug("MelnevexService","from:" + stringToSign + " to:" + mySignature);
        }
        catch (Exception e){
            TaggedLog.debug("MelnevexService","error hash");
        }
        return mySignature;
    }

    private static String buildSignature(String action, String secret, String payLoad) {

        String encryptedSecret = hashSha256(secret + "|" + action.toLowerCase());
        String encryptedText = hashSha256(action.toUpperCase()+"|"+encryptedSecret + "|" + payLoad);

        return encryptedText;
    }

    @Override
    public ApiStatusResponse loadDataFromNetwork() throws Exception {
        // The body nests two maps: "samsungCredential" with accessToken and appId, and
        // "melnevexCredential" with userName and passwordHash, next to a top-level nonce.
        Map<String, Object> paramsMap = new HashMap<>();
        // Null values are kept in the maps rather than left out, so a missing field still appears
        // with a null value.
        Map<String, Object> paramsMapSamsung = new HashMap<>();
        paramsMapSamsung.put("accessToken",accessToken);
        paramsMapSamsung.put("appId",appId);

        Map<String, Object> paramsMapMelnevex = new HashMap<>();
        paramsMapMelnevex.put("userName",userName);
        paramsMapMelnevex.put("passwordHash",passwordHash);

        paramsMap.put("samsungCredential",paramsMapSamsung);
        paramsMap.put("melnevexCredential",paramsMapMelnevex);
        paramsMap.put("nonce",nonce);

        // The map is built fresh on each call from the stored fields, so a repeated call sends the
        // same nonce.
        return getCustomHeaderRest().postForObject(getUrl(), paramsMap, ApiStatusResponse.class);
    }

}
