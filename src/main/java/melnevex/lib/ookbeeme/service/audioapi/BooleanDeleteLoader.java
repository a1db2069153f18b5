/*
 * Sends an HTTP DELETE to the given URL, passing the AuthorizeInfo to the AuthorizedRequest base.
 * It then reports a locally built success value, since the delete call yields no body to parse.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class BooleanDeleteLoader extends AuthorizedRequest<SuccessResponse> {

	public BooleanDeleteLoader(String url, AuthorizeInfo authorizeInfo) {
		super(SuccessResponse.class, url, authorizeInfo);
	}

	@Override
	public SuccessResponse loadDataFromNetwork() throws Exception {
		 // A failed DELETE propagates as an exception, so the success value is reached only when
		 // the call completes.
		 getCustomHeaderRest().delete(getUrl(), SuccessResponse.class);
		 return SuccessResponse.createSuccess();
	}

}
