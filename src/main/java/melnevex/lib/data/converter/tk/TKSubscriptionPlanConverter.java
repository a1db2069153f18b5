/*
 * Builds a SubscriptionPlanInfo by passing the entire JSON response unchanged to the model's
 * constructor, with no key checks of its own.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.SubscriptionPlanInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class TKSubscriptionPlanConverter extends JsonConverter<SubscriptionPlanInfo>{
    @Override
    protected SubscriptionPlanInfo parseCore(JSONObject json) throws JSONException {
        return new SubscriptionPlanInfo(json);
    }
}
