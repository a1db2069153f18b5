/*
 * Logs in through a platform account. loadDataFromNetwork POSTs the nonce, access token, app id,
 * app code, device id, a random client pin, the platform and the server URL, and parses the reply
 * as an AuthorInfoResultWrapper. It then writes the pin it sent into the returned data with
 * setPin, so the pin travels with the returned author info.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class PlatformLoginRequest extends BaseRestSpiceRequest<AuthorInfoResultWrapper> {

    private String accessToken;
    private String appId;
    private String nonce;
    private String platform;
    private String samsungApiServerUrl;
    private int clientPrivatePin;

    public PlatformLoginRequest(String url, String nonce, String accessToken, String appId, String platform, String samsungApiServerUrl) {
        super(url, AuthorInfoResultWrapper.class);
        this.nonce = nonce;
        this.accessToken = accessToken;
        this.appId = appId;
        // The pin is drawn once per instance, so repeated loads send the same pin. Math.abs keeps
        // it non-negative except for Integer.MIN_VALUE, which stays negative.
        clientPrivatePin = Math.abs(new SecureRandom().nextInt());
        this.platform = platform;
        this.samsungApiServerUrl = samsungApiServerUrl;
    }

    @Override
    public AuthorInfoResultWrapper loadDataFromNetwork() throws Exception {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accessToken",accessToken);
        paramsMap.put("appId",appId);
        paramsMap.put("nonce",nonce);
        paramsMap.put("appCode", AppConfig.getInstance().getDataFileName());
        // The static StorageHelper.fallbackPath gets a prefix, so a value x is sent as "deva/x".
        paramsMap.put("deviceId", "deva/" + StorageHelper.fallbackPath);
        paramsMap.put("clientPrivatePin", clientPrivatePin);
        paramsMap.put("platform", platform);
        paramsMap.put("samsungApiServerUrl", samsungApiServerUrl);

        AuthorInfoResultWrapper authorInfoResultWrapper = getCustomHeaderRest().postForObject(getUrl(), paramsMap, AuthorInfoResultWrapper.class);

        // Requires a non-null response with non-null data.
        authorInfoResultWrapper.getData().setPin(clientPrivatePin);

        return authorInfoResultWrapper;
    }

}
