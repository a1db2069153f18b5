/*
 * Fetches an AudioListResponse by a GET on the URL through the custom-header client; the
 * constructor hands the URL and cache key to the base request, then stores the supplied token and
 * token version before any load runs.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class TokenLoader  extends BaseRestRequest<AudioListResponse> {

	public TokenLoader(String url,String cacheKey,String authorizeToken , int tokenVersion) {
		super(url, AudioListResponse.class,cacheKey);
		this.setAuthorzieToken(authorizeToken);
		this.setTokenVersion(tokenVersion);
	}

	@Override
	public AudioListResponse loadDataFromNetwork() throws Exception {
		return this.getCustomHeaderRest().getForObject(getUrl(), AudioListResponse.class);
	}
}
