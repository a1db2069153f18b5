/*
 * GETs a transaction from the given URL and maps it to OtpRequestResult, the same reply type as an
 * OTP request. Its data therefore carries a transactionId.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class TransactionRequest extends BaseRestSpiceRequest<OtpRequestResult> {

    public TransactionRequest(String url) {
        super(url, OtpRequestResult.class);
    }

    @Override
    public OtpRequestResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), OtpRequestResult.class);
    }

}
