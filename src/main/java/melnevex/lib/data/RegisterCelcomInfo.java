/*
 * Adds the refId text to what CelcomInfo reads; optString gives an empty string when the key is
 * absent.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class RegisterCelcomInfo extends CelcomInfo {
	private String _refId;
	
	public RegisterCelcomInfo(JSONObject jso) {
		super(jso);
		_refId = jso.optString("refId");
	}
	
	public String getRefId() {
		return _refId;
	}
}
