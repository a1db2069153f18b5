/*
 * Makes one REST call to a fixed URL and returns a SuccessResponse. The action string given to the
 * constructor picks the HTTP method, and the constructor stores the access token on the base
 * request first.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;

public class AudioActionRequest extends BaseRestRequest<SuccessResponse> {

	private String action;

	public AudioActionRequest(String action, String url, String tag, String authorizeToken, int tokenVersion) {
		super(url, SuccessResponse.class, tag);
		setAuthorzieToken(authorizeToken);
		this.action = action;
	}

	@Override
	public SuccessResponse loadDataFromNetwork() throws Exception {
		// "status" sends a GET and "add" sends a POST with no body, and each returns the server's
		// parsed body; "delete" and any other string reach the local success value below.
		if (action.equals("status")) {
			return getCustomHeaderRest().getForObject(getUrl(), SuccessResponse.class);
		} else if (action.equals("add")) {
			return getCustomHeaderRest().postForObject(getUrl(), null, SuccessResponse.class);
		} else if (action.equals("delete")) {
			getCustomHeaderRest().delete(getUrl(), SuccessResponse.class);
		}
		return SuccessResponse.createSuccess();
	}

}
