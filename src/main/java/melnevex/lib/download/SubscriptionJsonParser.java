/*
 * Converter that builds a SubscriptionInfo from the JSON object given to parseCore, letting any
 * JSONException propagate.
 */
package melnevex.lib.download;

import melnevex.lib.data.SubscriptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionJsonParser extends JsonConverter<SubscriptionInfo> {

	@Override
	protected SubscriptionInfo parseCore(JSONObject json) throws JSONException {
		return new SubscriptionInfo(json);
	}

}
