/*
 * Builds a PriceInfo straight from the JSON object, leaving field extraction to PriceInfo.
 */
package melnevex.lib.download;

import melnevex.lib.data.PriceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfoParser extends JsonConverter<PriceInfo> {

	@Override
	protected PriceInfo parseCore(JSONObject json) throws JSONException {
		return new PriceInfo(json);
	}

}
