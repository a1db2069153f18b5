/*
 * Sends an access-token login. loadDataFromNetwork builds a map of the access token, the app id
 * and, when one is given, the additional app code. It POSTs that map to the request URL through
 * the base class's custom-header REST template and returns the body parsed as a SuccessResponse.
 * Nothing is sent until loadDataFromNetwork runs, and each run rebuilds the map from the
 * constructor's fields.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.EncodingUtils2;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import app.support.TaggedLog;

public class AccessTokenLoginRequest extends BaseRestSpiceRequest<SuccessResponse> {

    private String appId;
    private String accessToken;
    private String additionalAppCodes;

    /**
     * Arguments come in the order url, accessToken, appId, additionalAppCodes, which differs from
     * the field order. All are strings, so passing the token and the id swapped still compiles.
     */
    public AccessTokenLoginRequest(String url, String accessToken, String appId, String additionalAppCodes) {
        super(url, SuccessResponse.class);
        this.accessToken = accessToken;
        this.appId = appId;
        this.additionalAppCodes = additionalAppCodes;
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
    private static String buildSignature(String action, String secret,String payLoad){

        String encryptedSecret = hashSha256(secret + "|" + action.toLowerCase());
        String encryptedText = hashSha256(action.toUpperCase()+"|"+encryptedSecret + "|" + payLoad);

        return encryptedText;
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accessToken", accessToken);
        paramsMap.put("appId", appId);
        // A null code leaves the key out of the body. Otherwise the single string is wrapped in a
        // one-element String array, so "abc" is sent as ["abc"].
        if (additionalAppCodes != null)
        {
            List<String> list = new ArrayList<>();
            list.add(additionalAppCodes);
            paramsMap.put("additionalAppCodes", list.toArray(new String[list.size()]));
        }

        return getCustomHeaderRest().postForObject(getUrl(), paramsMap, SuccessResponse.class);
    }

}
