/*
 * Fetches an OtpRequestResult with a plain GET on the given URL and sends no body. The reply's
 * data can carry a transaction id.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class FreeOtpRequest extends BaseRestSpiceRequest<OtpRequestResult> {

    public FreeOtpRequest(String url) {
        super(url, OtpRequestResult.class);
    }

    @Override
    public OtpRequestResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), OtpRequestResult.class);
    }
}
