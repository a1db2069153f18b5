/*
 * Builds a BuquPaymentInfo from the whole JSON response without unwrapping any key, so the model's
 * constructor does all field reading.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.BuquPaymentInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class BuqoJsonConverter extends JsonConverter<BuquPaymentInfo> {
    @Override
    protected BuquPaymentInfo parseCore(JSONObject json) throws JSONException {
        return new BuquPaymentInfo(json);
    }
}
