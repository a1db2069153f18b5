/*
 * Fetches an AudioFileListResponse with a GET on the given URL. It uses the base's getAuthorRest
 * template, unlike AudioBookLoader, which uses getCustomHeaderRest.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class AudioFileListLoader extends AuthorizedRequest<AudioFileListResponse> {

	public AudioFileListLoader(String url, AuthorizeInfo authorizeInfo) {
		super(AudioFileListResponse.class, url, authorizeInfo);
	}

	@Override
	public AudioFileListResponse loadDataFromNetwork() throws Exception {
		return getAuthorRest().getForObject(getUrl(), AudioFileListResponse.class);
	}

}
