/*
 * Returns the "d" value as a string when the response has that key, and otherwise the whole
 * response serialised as JSON text.
 */
package melnevex.lib.data.converter;

import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class StringJsonConverter extends JsonConverter<String>{
    @Override
    protected String parseCore(JSONObject json) throws JSONException {
        if(json.has("d")){
            return json.getString("d");
        }
        return json.toString();
    }
}
