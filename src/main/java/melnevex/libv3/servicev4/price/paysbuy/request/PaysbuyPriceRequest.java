/*
 * Builds an authorised POST that sends a batch of price lookup entries and reads the reply as a
 * PaysbuyPriceFetchResponseResult; the constructor sets the token and token version, and
 * loadDataFromNetwork posts the stored entries.
 */
package melnevex.libv3.servicev4.price.paysbuy.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchRequestInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseResult;

public class PaysbuyPriceRequest extends BaseRestRequest<PaysbuyPriceFetchResponseResult> {

    private List<PaysbuyPriceFetchRequestInfo> requestInfos = new ArrayList<>();

    public PaysbuyPriceRequest(String url, String cacheKey, String token, List<PaysbuyPriceFetchRequestInfo> requestInfoList) {
        super(url, PaysbuyPriceFetchResponseResult.class, cacheKey);
        setAuthorzieToken(token);
        setTokenVersion(2);
        // Copies the entries, so later changes to the caller's list do not alter the body; a null
        // list throws.
        this.requestInfos.addAll(requestInfoList);
    }

    @Override
    public PaysbuyPriceFetchResponseResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().postForObject(getUrl(), requestInfos.toArray(), PaysbuyPriceFetchResponseResult.class);
    }
}
