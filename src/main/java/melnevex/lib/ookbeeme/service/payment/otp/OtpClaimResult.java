/*
 * Typed ApiResponse whose data is an OtpClaimData, used as the JSON target of FreeOtpClaimRequest.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class OtpClaimResult extends ApiResponse<OtpClaimData> {
}
