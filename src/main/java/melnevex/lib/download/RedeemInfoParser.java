/*
 * Builds a RedeemInfo from the object under key d. getJSONObject throws JSONException when that
 * key is absent.
 */
package melnevex.lib.download;

import melnevex.lib.data.RedeemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemInfoParser extends JsonConverter<RedeemInfo>{

	@Override
	protected RedeemInfo parseCore(JSONObject obj) throws JSONException {
		return new RedeemInfo(obj.getJSONObject("d"));
	}
	
}
