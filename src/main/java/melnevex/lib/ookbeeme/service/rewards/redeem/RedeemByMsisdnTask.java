/*
 * Authorized POST that sends msisdn and redemptionCode to the given URL and reads the reply as
 * RedeemInfoRequest, whose payload is OtpRequestData. getAuthorRest comes from AuthorizedRequest,
 * which was set up with the AuthorizeInfo passed in.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class RedeemByMsisdnTask extends AuthorizedRequest<RedeemInfoRequest> {
	
	private String msisdn;
	private String redemptionCode;
	
	public RedeemByMsisdnTask(String url, AuthorizeInfo authorizeInfo, String msisdn, String redemptionCode) {
		super(RedeemInfoRequest.class, url, authorizeInfo);
		this.msisdn = msisdn;
		this.redemptionCode = redemptionCode;
	}
	
	@Override
	public RedeemInfoRequest loadDataFromNetwork() throws Exception {
		// Both values are sent as given, nulls included; nothing is checked here.
		Map<String, Object> params = new HashMap<>();
		
		params.put("msisdn", msisdn);
		params.put("redemptionCode", redemptionCode);
		
		return getAuthorRest().postForObject(getUrl(), params, RedeemInfoRequest.class);
	}
	
}
