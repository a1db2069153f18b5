/*
 * Posts an OTP claim with a recipient, purchase code and transaction id all supplied by the
 * caller, with no AuthorizeInfo, and reads a SuccessResponse.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;

public class OtpClaimRequest extends BaseRestSpiceRequest<SuccessResponse> {

    private String recipient;

    private String transactionId;

    private String purchaseCode;

    private String otp;

    /**
     * The fields keep the constructor's order: recipient, transactionId, purchaseCode, otp.
     * PaymentRequests.claimOtp passes them in that same order.
     */
    public OtpClaimRequest(String url, String recipient, String transactionId, String purchaseCode, String otp) {
        super(url, SuccessResponse.class);
        this.recipient = recipient;
        this.transactionId = transactionId;
        this.purchaseCode = purchaseCode;
        this.otp = otp;
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        Map<String, String> data = new HashMap<>();
        // Callers pass the bare recipient id, because "me-" is added here. An already prefixed
        // value would end up as "me-me-…".
        data.put("recipient", "me-" + recipient);
        data.put("purchaseCode", purchaseCode);
        data.put("transactionId", transactionId);
        data.put("otp", otp);
        return getCustomHeaderRest().postForObject(getUrl(), data, SuccessResponse.class);
    }
}
