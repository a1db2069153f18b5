/*
 * Authorized POST that sends transactionId, otp and redemptionCode, plus referralCode when it is
 * non-empty, and reads a SuccessResponse. All values are fixed at construction.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class RedeemCodeTask extends AuthorizedRequest<SuccessResponse> {
	
	private String transactionId;
	private String otp;
	private String redemptionCode;
	private String referralCode;
	
	public RedeemCodeTask(String url, AuthorizeInfo authorizeInfo, String transactionId, String otp, String redemptionCode, String referralCode) {
		super(SuccessResponse.class, url, authorizeInfo);
		this.transactionId = transactionId;
		this.otp = otp;
		this.redemptionCode = redemptionCode;
		this.referralCode = referralCode;
	}
	
	@Override
	public SuccessResponse loadDataFromNetwork() throws Exception {
		Map<String, Object> params = new HashMap<>();
		
		params.put("transactionId", transactionId);
		params.put("otp", otp);
		params.put("redemptionCode", redemptionCode);
		// An empty referralCode is left out of the body, so "" omits the key while "R1" sends
		// referralCode R1. referralCode must not be null, because calling isEmpty on null throws
		// NullPointerException here.
		if (!referralCode.isEmpty())
			params.put("referralCode", referralCode);
		
		return getAuthorRest().postForObject(getUrl(), params, SuccessResponse.class);
	}
	
}
