/*
 * Registers a new account. One constructor covers plain sign-up; the other also carries an
 * external auth provider, token and app id and marks the request with useExternalAuth.
 * loadDataFromNetwork always sends the seven core fields and adds the additional app code and the
 * external fields only when they apply. It POSTs the map through the custom-header REST template
 * and returns an ApiStatusResponse.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiStatusResponse;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class RegisterRequest extends BaseRestSpiceRequest<ApiStatusResponse> {

    private String melnevexId;
    private String password;
    private String firstName;
    private String lastName;
    private String nonce;
    private String appCode;
    private String machineId;
    private String additionalAppCode;
    /**
     * Stays false unless the second constructor runs. It alone decides whether the three external
     * fields are sent, even when they are null.
     */
    private boolean useExternalAuth;
    private String externalAuthProvider;
    private String externalAuthToken;
    private String externalAuthAppId;

    public RegisterRequest(String url, String melnevexId, String password, String firstName, String lastName, String nonce, String appCode, String machineId, String additionalAppCode) {
        super(url, ApiStatusResponse.class);

        this.melnevexId = melnevexId;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nonce = nonce;
        this.appCode = appCode;
        this.machineId = machineId;
        this.additionalAppCode = additionalAppCode;
    }

    /**
     * additionalAppCode comes last here too, after the three external arguments, so callers
     * switching constructors must keep it at the end.
     */
    public RegisterRequest(String url, String melnevexId, String password, String firstName, String lastName, String nonce, String appCode, String machineId,
                           String externalAuthProvider, String externalAuthToken, String externalAuthAppId, String additionalAppCode) {
        super(url, ApiStatusResponse.class);

        this.melnevexId = melnevexId;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nonce = nonce;
        this.appCode = appCode;
        this.machineId = machineId;
        this.useExternalAuth = true;
        this.externalAuthProvider = externalAuthProvider;
        this.externalAuthToken = externalAuthToken;
        this.externalAuthAppId = externalAuthAppId;
        this.additionalAppCode = additionalAppCode;
    }

    @Override
    public ApiStatusResponse loadDataFromNetwork() throws Exception {
        // The seven core keys are put even when their values are null.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("melnevexId", melnevexId);
        paramsMap.put("nonce", nonce);
        paramsMap.put("password", password);
        paramsMap.put("firstName", firstName);
        paramsMap.put("lastName", lastName);
        paramsMap.put("appCode", appCode);
        paramsMap.put("machineId", machineId);
        // A null code omits the key. Otherwise the single code is sent as a one-element array
        // under the plural key additionalAppCodes, so "x" becomes ["x"].
        if (additionalAppCode != null)
        {
            List<String> list = new ArrayList<>();
            list.add(additionalAppCode);
            paramsMap.put("additionalAppCodes", list.toArray(new String[list.size()]));
        }

        if (useExternalAuth)
        {
            paramsMap.put("externalAuthProvider", externalAuthProvider);
            paramsMap.put("externalAuthToken", externalAuthToken);
            paramsMap.put("externalAuthAppId", externalAuthAppId);
        }

        return getCustomHeaderRest().postForObject(getUrl(), paramsMap, ApiStatusResponse.class);
    }

}
