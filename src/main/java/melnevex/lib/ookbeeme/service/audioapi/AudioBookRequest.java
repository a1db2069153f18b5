/*
 * Loads a FeaturedListLoader with a GET on the given URL. Before any call is made, the constructor
 * stores the access token and the token version on the BaseRestRequest.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class AudioBookRequest extends BaseRestRequest<FeaturedListLoader> {

	public AudioBookRequest(String url, String tag, String authorizeToken, int tokenVersion) {
		super(url, FeaturedListLoader.class, tag);
		setAuthorzieToken(authorizeToken);
		setTokenVersion(tokenVersion);
	}

	@Override
	public FeaturedListLoader loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), FeaturedListLoader.class);
	}

}
