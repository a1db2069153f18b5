/*
 * Builds a ReserveItemInfo from the entire JSON response without unwrapping any key, so the
 * model's constructor decides which fields it reads.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.ReserveItemInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveItemInfoConverter extends JsonConverter<ReserveItemInfo> {
    @Override
    protected ReserveItemInfo parseCore(JSONObject json) throws JSONException {
        return new ReserveItemInfo(json);
    }
}
