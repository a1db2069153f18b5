/*
 * Hands the whole JSON object to MetaMagazineInfo, with no "d" unwrapping, unlike the account
 * parsers.
 */
package melnevex.lib.download;

import melnevex.lib.data.MetaMagazineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineParser extends JsonConverter<MetaMagazineInfo> {

	@Override
	protected MetaMagazineInfo parseCore(JSONObject json) throws JSONException {
		return new MetaMagazineInfo(json);
	}
}
