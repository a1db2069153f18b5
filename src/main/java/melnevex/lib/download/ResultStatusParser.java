/*
 * Turns a service reply into an ObjectResult with no value, taking success and message from the
 * nested "d" object; if "d", IsSuccess or Message is missing, it throws JSONException.
 */
package melnevex.lib.download;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultStatusParser extends JsonConverter<ObjectResult> {

    private static final int defaultResultCode = -33;

    public ResultStatusParser() {
    }

    @Override
    protected ObjectResult parseCore(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("d");

        boolean success = data.getBoolean("IsSuccess");
        String message = data.getString("Message");
        ObjectResult result = new ObjectResult(null, message, success);
        // ResultCode is read from the outer object, not from "d"; when absent, the result keeps
        // whatever code ObjectResult starts with.
        boolean hasCode = json.has("ResultCode");
        if (hasCode) {
            int code = json.getInt("ResultCode");
            result.setCode(code);
        }
        return result;
    }

}
