/*
 * Builds an ExternalAuthenInfo from the response's nested "d" object; a missing or non-object "d"
 * reaches the caller as a JSONException.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.ExternalAuthenInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalAuthenConverter extends JsonConverter<ExternalAuthenInfo> {
    @Override
    protected ExternalAuthenInfo parseCore(JSONObject json) throws JSONException {
        JSONObject jsonObject = json.getJSONObject("d");
        return new ExternalAuthenInfo(jsonObject);
    }
}
