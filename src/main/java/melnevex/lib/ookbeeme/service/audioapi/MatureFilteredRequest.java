/*
 * Fetches an AudioBookInfoList by GET, with token, token version and hide-mature flag stored at
 * construction for the base class's custom-header template.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class MatureFilteredRequest extends BaseRestRequest<AudioBookInfoList>{
	public MatureFilteredRequest(String url, String folderName, String authorizeToken, int version, boolean isHideMature) {
		super(url, AudioBookInfoList.class, folderName);
		// Set in the constructor, so they are in place before loadDataFromNetwork runs.
		setAuthorzieToken(authorizeToken);
		setTokenVersion(version);
		setHideMature(isHideMature);
	}

	@Override
	public AudioBookInfoList loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), AudioBookInfoList.class);
	}
}
