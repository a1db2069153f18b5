/*
 * Turns the reply's nested "d" object into a StringResult of message key and message, treating
 * ResultCode 0 as success and any other code as failure; a missing field throws JSONException.
 */
package melnevex.lib.download;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResultParser extends JsonConverter<StringResult> {

    public SimpleResultParser() {
    }

    @Override
    protected StringResult parseCore(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("d");

        int code = data.getInt("ResultCode");
        String messageKey = data.getString("MessageKey");
        String message = data.getString("Message");
        StringResult result = new StringResult(messageKey, message, code == 0);
        return result;
    }

}
