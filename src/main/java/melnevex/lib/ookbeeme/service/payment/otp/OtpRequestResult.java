/*
 * Typed ApiResponse carrying OtpRequestData, shared as the reply type of OtpRequestRequest,
 * FreeOtpRequest and TransactionRequest.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class OtpRequestResult extends ApiResponse<OtpRequestData> {


}
