/*
 * Requests the payment channel list with a GET through getCustomHeaderRest(). The constructor
 * passes the data string on to BaseRestRequest and sets token version 2 before any load.
 */
package melnevex.lib.ookbeeme.service.payment.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.payment.channel.PaymentChannelListResponse;

public class PaymentChannelRequest extends BaseRestRequest<PaymentChannelListResponse> {
    public PaymentChannelRequest(String url, String data) {
        super(url, PaymentChannelListResponse.class, data);
        setTokenVersion(2);
    }

    @Override
    public PaymentChannelListResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PaymentChannelListResponse.class);
    }
}
