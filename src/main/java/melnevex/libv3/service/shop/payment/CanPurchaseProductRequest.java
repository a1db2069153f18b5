/*
 * Checks whether a purchase is allowed with a GET to the given URL, using the caller's token and
 * token version 2, and parses the reply as PaymentResultCore.
 */
package melnevex.libv3.service.shop.payment;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class CanPurchaseProductRequest extends BaseRestRequest<PaymentResultCore> {

    public CanPurchaseProductRequest(String url, String appCode,String authorzieToken){
        super(url,PaymentResultCore.class,appCode);
        setTokenVersion(2);
        setAuthorzieToken(authorzieToken);
    }

    @Override
    public PaymentResultCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PaymentResultCore.class);
    }
}
