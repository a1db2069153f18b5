/*
 * POSTs a refresh token and client pin, plus any additional app codes, to the request URL through
 * the custom-header REST template and returns the body parsed as an AuthorRest.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class RefreshTokenRequest extends BaseRestSpiceRequest<AuthorRest> {

    private String refreshToken;
    private int clientPrivatePin;
    private String additionalAppCodes;
    private String appId;

    public RefreshTokenRequest(String url, String refreshToken, String appId, int clientPrivatePin, String additionalAppCodes) {
        super(url, AuthorRest.class);

        this.refreshToken = refreshToken;
        this.appId = appId;
        this.clientPrivatePin = clientPrivatePin;
        this.additionalAppCodes = additionalAppCodes;
    }

    @Override
    public AuthorRest loadDataFromNetwork() throws Exception {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("refreshToken", refreshToken);
        // The int pin is boxed into the map and goes out as a number.
        paramsMap.put("clientPrivatePin", clientPrivatePin);

        // Here the codes go out as one plain string, not wrapped in an array as in
        // AccessTokenLoginRequest. A null value omits the key.
        if (additionalAppCodes != null)
        {
            paramsMap.put("additionalAppCodes", additionalAppCodes);
        }

        return getCustomHeaderRest().postForObject(getUrl(), paramsMap, AuthorRest.class);
    }

}
