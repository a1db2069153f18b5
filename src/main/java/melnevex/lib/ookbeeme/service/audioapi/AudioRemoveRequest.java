/*
 * Posts a list of AudioSyncItem entries to the given URL and reads back a ValueBooleanCore. The
 * token comes from the current user session, not from the caller.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class AudioRemoveRequest extends BaseRestRequest<ValueBooleanCore> {

	private List<AudioSyncItem> items;

	public AudioRemoveRequest(String url, String tag, List<AudioSyncItem> items) {
		super(url, ValueBooleanCore.class, tag);
		this.items = items;

		// The token version is fixed to TOKEN_VERSION_2, and the access token is read from the
		// session when the request is built, not when it runs.
		this.setTokenVersion(TOKEN_VERSION_2);
		this.setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
	}

	@Override
	public ValueBooleanCore loadDataFromNetwork() throws Exception {
		Map<String, AudioSyncItem[]> request = new HashMap<String, AudioSyncItem[]>();
		// The body is a map with the single key Items holding the items as an array, so two items
		// serialize as {"Items":[{...},{...}]}.
		request.put("Items", items.toArray(new AudioSyncItem[items.size()]));

		return getCustomHeaderRest().postForObject(getUrl(), request, ValueBooleanCore.class);
	}

}
