/*
 * Fetches an AudioFileListResponse with a GET on the given URL through the custom-header template.
 * The constructor first stores the access token and token version on the BaseRestRequest.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class AudioFileListRequest extends BaseRestRequest<AudioFileListResponse> {

	public AudioFileListRequest(String url, String tag, String authorizeToken, int tokenVersion) {
		super(url, AudioFileListResponse.class, tag);
		setAuthorzieToken(authorizeToken);
		setTokenVersion(tokenVersion);
	}

	@Override
	public AudioFileListResponse loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), AudioFileListResponse.class);
	}

}
