/*
 * Sends one ad event to a REST endpoint. The constructor stores the AdsParams and the API key, and
 * addVersionApp adds the headers. loadDataFromNetwork turns the params into a key-value map, POSTs
 * it and parses the reply as a StatusFlagResponse.
 */
package melnevex.lib.data.ads;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

import org.springframework.http.HttpHeaders;

public class AdsRequest extends BaseRestRequest<StatusFlagResponse> {

    private AdsParams params;

    public AdsRequest(String url, String restApiKey, AdsParams params) {
        // The data file name is read from AppConfig when the request is built, not when it runs.
        super(url, StatusFlagResponse.class, AppConfig.getInstance().getDataFileName());
        this.params = params;
        setRestAPIKey(restApiKey);
    }

    @Override
    protected void addVersionApp(final HttpHeaders respRestTemplate) {
        super.addVersionApp(respRestTemplate, true);
        // set replaces any Authorization value the super call added rather than adding a second
        // one.
        respRestTemplate.set("Authorization", "YOUR_AUTHORIZATION_KEY");
    }

    @Override
    public StatusFlagResponse loadDataFromNetwork() throws Exception {
        // Keys are the field names in the request body; each int field sends 0 and each string
        // sends null when the caller never set it.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("melnevexNumericId", params.getMelnevexNumericId());
        map.put("code", params.getCode());
        map.put("contentName", params.getContentName());
        map.put("contentType", params.getContentType());
        map.put("publisherId", params.getPublisherId());
        map.put("adsNetwork", params.getAdsNetwork());
        map.put("adsType", params.getAdsType());
        map.put("actionType", params.getActionType());
        map.put("transactionType", params.getTransactionType());
        return getCustomHeaderRest().postForObject(getUrl(), map, StatusFlagResponse.class);
    }

}
