/*
 * Fixes ResponseEnvelope's type parameter to PaymentChannel for channel list replies.
 */
package melnevex.lib.ookbeeme.service.payment.channel;

import melnevex.lib.data.response.ResponseEnvelope;

public class PaymentChannelListResponse extends ResponseEnvelope<PaymentChannel> {
}
