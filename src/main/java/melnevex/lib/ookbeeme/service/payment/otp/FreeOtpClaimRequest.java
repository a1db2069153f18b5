/*
 * Posts an OTP and the transaction id it belongs to for the signed-in user, and maps the reply to
 * OtpClaimResult. Its data carries a success flag and a message.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class FreeOtpClaimRequest extends AuthorizedRequest<OtpClaimResult> {

    private String transactionId;

    private String otp;

    /**
     * The otp argument comes before transactionId, while the fields are stored the other way
     * round. Both are Strings, so swapped arguments at a call site would still compile.
     */
    public FreeOtpClaimRequest(String url, String otp, String transactionId, AuthorizeInfo authorizeInfo) {
        super(OtpClaimResult.class, url, authorizeInfo);
        this.transactionId = transactionId;
        this.otp = otp;
    }

    @Override
    public OtpClaimResult loadDataFromNetwork() throws Exception {
        Map<String, String> data = new HashMap<>();
        // As in ClaimRequest, the recipient is built from the authorized user's id with a "me-"
        // prefix.
        data.put("recipient", "me-" + getAuthorInfo().getUserId());
        data.put("transactionId", transactionId);
        data.put("otp", otp);
        return getCustomHeaderRest().postForObject(getUrl(), data, OtpClaimResult.class);
    }

}
