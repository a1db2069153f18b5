/*
 * Builds a PromotionHardActivateInfo from the nested "d" object of a JSON response; a missing or
 * non-object "d" throws JSONException.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.PromotionHardActivateInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionHardActivateConverter extends JsonConverter<PromotionHardActivateInfo> {
    @Override
    protected PromotionHardActivateInfo parseCore(JSONObject json) throws JSONException {
        JSONObject jsonObject = json.getJSONObject("d");
        return new PromotionHardActivateInfo(jsonObject);
    }
}
