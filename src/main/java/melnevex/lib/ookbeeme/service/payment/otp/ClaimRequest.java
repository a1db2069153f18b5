/*
 * Posts an OTP claim for the signed-in user and reads back a SuccessResponse. The recipient comes
 * from the AuthorizeInfo given to the constructor, not from a caller argument.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class ClaimRequest extends AuthorizedRequest<SuccessResponse> {

    private String otp;

    public ClaimRequest(String url, String otp, AuthorizeInfo authorizeInfo) {
        super(SuccessResponse.class, url, authorizeInfo);
        this.otp = otp;
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        Map<String, String> data = new HashMap<>();
        // The recipient is "me-" followed by the user id, so user id 42 gives "me-42".
        data.put("recipient", "me-" + getAuthorInfo().getUserId());
        data.put("otp", otp);
        return getCustomHeaderRest().postForObject(getUrl(), data, SuccessResponse.class);
    }
}
