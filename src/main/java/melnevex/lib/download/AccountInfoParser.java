/*
 * Converts a service JSON response into an AccountInfo by unwrapping the object under "d"; a
 * missing "d" throws JSONException.
 */
package melnevex.lib.download;

import melnevex.lib.data.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoParser extends JsonConverter<AccountInfo> {

	@Override
	protected AccountInfo parseCore(JSONObject json) throws JSONException {
		JSONObject node = json.getJSONObject("d");
		return new AccountInfo(node);
	}

}
