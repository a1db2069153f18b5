/*
 * Fetches one audio book's details with a GET to the constructor's URL and parses the body as an
 * AudioBookInfoResponse wrapping an AudioBookInfo.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class AudioBookInfoRequest extends BaseRestSpiceRequest<AudioBookInfoResponse> {

	public AudioBookInfoRequest(String url) {
		super(url, AudioBookInfoResponse.class);
	}

	@Override
	public AudioBookInfoResponse loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), AudioBookInfoResponse.class);
	}

}
