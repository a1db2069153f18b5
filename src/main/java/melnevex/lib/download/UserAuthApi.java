/*
 * Builds unstarted HttpJsonRequest tasks against the account service. Each method packs its
 * arguments into a JSONObject, pairs it with an action name and a converter for the reply, and
 * returns the task for the caller to start. All requests share the base URL parsed once in the
 * constructor.
 */
package melnevex.lib.download;

import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.data.CelcomInfo;
import melnevex.lib.data.ExternalAuthenInfo;
import melnevex.lib.data.RegisterCelcomInfo;
import melnevex.lib.data.converter.BaseResultCelcomConverter;
import melnevex.lib.data.converter.ExternalAuthenConverter;
import melnevex.lib.data.converter.RegisterCelcomConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthApi {
    private URL baseUrl;
    private static final String EXTERNAL_AUTH_ACTION  = "ExternalAuthentication";
    private static final String REGISTER_ACTION  = "RegisterNewUser";
    private static final String CONFIRM_TAC_ACTION  = "ConfirmTAC";

    /**
     * A malformed service URL is printed and leaves baseUrl null for every request built later.
     */
    public UserAuthApi() {
        String url = ServiceUrls.getAccountServiceUrl();
        try {
            baseUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public enum AccountType {
        Facebook,
        Twitter,
    }

    /**
     * Uses the same register action as registerNewUser, with only a refId parameter.
     */
    public TaskRequest<RegisterCelcomInfo> registerByRefId(String refId){

        JSONObject params = new JSONObject();
        try {
            // A null argument leaves its key out, since JSONObject.put with a null value removes
            // the mapping.
            params.put("refId", refId);
        } catch (JSONException e) {}
        return new HttpJsonRequest<>(baseUrl, REGISTER_ACTION, params, new RegisterCelcomConverter(), null);
    }

    public TaskRequest<RegisterCelcomInfo> registerNewUser(String username , String password , String msisdn , String appCode ){

        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("password", password);
            params.put("msisdn", msisdn);
            params.put("appCode", appCode);
        } catch (JSONException e) {}
        return new HttpJsonRequest<>(baseUrl, REGISTER_ACTION, params, new RegisterCelcomConverter(), null);
    }

    public TaskRequest<ExternalAuthenInfo> externalAuthenticate(String accessToken, String signature, String applicationCode, AccountType accountType){
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", accessToken);
            params.put("signature", signature);
            params.put("applicationCode", applicationCode);
            // Sends the enum constant's name, Facebook or Twitter; a null accountType throws
            // NullPointerException here.
            params.put("accountType", accountType.name());
        } catch (JSONException e) {}
        return new HttpJsonRequest<>(baseUrl, EXTERNAL_AUTH_ACTION, params, new ExternalAuthenConverter(), null);
    }

    /**
     * Sends the username and tac to the confirm action and parses the reply with
     * BaseResultCelcomConverter.
     */
    public TaskRequest<CelcomInfo> confirmTac(String username,String tac){
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("tac", tac);
        } catch (JSONException e) {}
        return new HttpJsonRequest<>(baseUrl, CONFIRM_TAC_ACTION, params, new BaseResultCelcomConverter(), null);
    }


}
