/*
 * Creates the payment channel list request. The URL is the payment-center base URL from
 * ServiceUrls plus "payment/vendor/me/channel". The country code travels as the request's data
 * string rather than in the URL.
 */
package melnevex.lib.ookbeeme.service.payment2;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.payment.channel.PaymentChannelListResponse;
import melnevex.lib.ookbeeme.service.payment.request.PaymentChannelRequest;

public class PaymentChannelService {

    private String getBaseUrl() {
        return ServiceUrls.getPaymentCenterServiceUrl();
    }

    public SpringAndroidSpiceRequest<PaymentChannelListResponse> createChannelRequest(String countryCode) {
        String url = getBaseUrl() + "payment/vendor/me/channel";
        return new PaymentChannelRequest(url, countryCode);
    }
}
