package melnevex.lib.ookbeeme.service.payment.channel;

import melnevex.lib.api.response.ListResponse;

/**
 * Typed list wrapper so Jackson can bind the PaymentChannel elements.
 */
public class PaymentChannelListResponse extends ListResponse<PaymentChannel> {
}
