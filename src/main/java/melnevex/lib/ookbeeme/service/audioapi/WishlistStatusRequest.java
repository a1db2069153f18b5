/*
 * Reads a wishlist status by GET into BooleanResponse; the token and its version are stored at
 * construction, so they are set before the request runs.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class WishlistStatusRequest extends BaseRestRequest<BooleanResponse> {

	public WishlistStatusRequest(String url, String folderName, String authorizeToken, int version) {
		super(url, BooleanResponse.class, folderName);
		setAuthorzieToken(authorizeToken);
		setTokenVersion(version);
	}

	@Override
	public BooleanResponse loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), BooleanResponse.class);
	}
}
