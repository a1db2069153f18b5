/*
 * Authorized GET of the given URL, returning TrialStatusRequest with a TrialStatus payload. It
 * uses getAuthorRest, which AuthorizedRequest set up with the AuthorizeInfo passed in.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class TrialStatusTask extends AuthorizedRequest<TrialStatusRequest> {
	
	public TrialStatusTask(String url, AuthorizeInfo authorizeInfo) {
		super(TrialStatusRequest.class, url, authorizeInfo);
	}
	
	@Override
	public TrialStatusRequest loadDataFromNetwork() throws Exception {
		return getAuthorRest().getForObject(getUrl(), TrialStatusRequest.class);
	}
	
}
