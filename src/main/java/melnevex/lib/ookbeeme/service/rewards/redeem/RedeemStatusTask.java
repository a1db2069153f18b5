/*
 * Authorized GET of the given URL. The reply is deserialized into RedeemStatusRequest, giving the
 * caller canRedeem, hasRedeemed and the refusal message.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class RedeemStatusTask extends AuthorizedRequest<RedeemStatusRequest> {
	
	public RedeemStatusTask(String url, AuthorizeInfo authorizeInfo) {
		super(RedeemStatusRequest.class, url, authorizeInfo);
	}
	
	@Override
	public RedeemStatusRequest loadDataFromNetwork() throws Exception {
		return getAuthorRest().getForObject(getUrl(), RedeemStatusRequest.class);
	}
	
}
