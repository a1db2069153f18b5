/*
 * Authorized POST to the given URL that reads the reply as SuccessResponse. Any data the server
 * needs has to come from the URL or from the authorization set up through AuthorizeInfo.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class RedeemStatusPostTask extends AuthorizedRequest<SuccessResponse> {
	
	public RedeemStatusPostTask(String url, AuthorizeInfo authorizeInfo) {
		super(SuccessResponse.class, url, authorizeInfo);
	}
	
	@Override
	public SuccessResponse loadDataFromNetwork() throws Exception {
		// posts without a request body
		return getAuthorRest().postForObject(getUrl(), null, SuccessResponse.class);
	}
	
}
