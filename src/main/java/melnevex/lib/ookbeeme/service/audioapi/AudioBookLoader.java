/*
 * Loads a FeaturedListLoader with a GET on the given URL. The AuthorizeInfo is handed to the
 * AuthorizedRequest base together with the result type, and the body is parsed through the
 * custom-header REST template.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class AudioBookLoader extends AuthorizedRequest<FeaturedListLoader> {

	public AudioBookLoader(String url, AuthorizeInfo authorizeInfo) {
		super(FeaturedListLoader.class, url, authorizeInfo);
	}

	@Override
	public FeaturedListLoader loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), FeaturedListLoader.class);
	}

}
