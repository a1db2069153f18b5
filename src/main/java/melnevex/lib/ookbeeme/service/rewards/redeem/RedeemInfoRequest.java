/*
 * ApiResponse envelope whose payload is the otp package's OtpRequestData; RedeemByMsisdnTask
 * returns it.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.payment.otp.OtpRequestData;

public class RedeemInfoRequest extends ApiResponse<OtpRequestData> {
	
}
