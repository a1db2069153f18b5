/*
 * Asks for an OTP by POSTing a null body to the URL and maps the reply to OtpRequestResult. Unlike
 * FreeOtpRequest, it uses POST rather than GET.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class OtpRequestRequest extends BaseRestSpiceRequest<OtpRequestResult> {

    public OtpRequestRequest(String url) {
        super(url, OtpRequestResult.class);
    }

    @Override
    public OtpRequestResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().postForObject(getUrl(), null, OtpRequestResult.class);
    }

}
