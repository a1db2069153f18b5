/*
 * Builds a TKResultInfo by passing the entire JSON response unchanged to the model's constructor.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.TKResultInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class TkResultInfoConverter extends JsonConverter<TKResultInfo> {
    @Override
    protected TKResultInfo parseCore(JSONObject json) throws JSONException {
        return new TKResultInfo(json);
    }
}
