/*
 * Adapts JsonConverter so that parsing a response updates the given VTCProfileInfo in place and
 * returns that same instance.
 */
package melnevex.lib.data;

import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class VTCProfileJsonConverter extends JsonConverter<VTCProfileInfo> {

	private VTCProfileInfo _profile;

	public VTCProfileJsonConverter(VTCProfileInfo profile) {
		_profile = profile;
	}

	@Override
	protected VTCProfileInfo parseCore(JSONObject json) throws JSONException {
		_profile.setLastedRequest(json);
		return _profile;
	}
}
