/*
 * Parses each JSON object into a MagazineInfo, leaving all field reading to the MagazineInfo
 * constructor that takes the JSON.
 */
package melnevex.lib.v3.data.json;

import melnevex.lib.parse.json.JsonParser;
import melnevex.lib.data.MagazineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfoParser extends JsonParser<MagazineInfo> {

	@Override
	protected MagazineInfo parseObject(JSONObject json) throws JSONException {
		return new MagazineInfo(json);
	}

}
