/*
 * Issues a GET to the constructor's URL and parses the body into an AudioBookInfoList, the same
 * type registered with the base request.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class AudioInfoRequest extends BaseRestSpiceRequest<AudioBookInfoList> {

	public AudioInfoRequest(String url) {
		super(url, AudioBookInfoList.class);
	}

	@Override
	public AudioBookInfoList loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), AudioBookInfoList.class);
	}

}
