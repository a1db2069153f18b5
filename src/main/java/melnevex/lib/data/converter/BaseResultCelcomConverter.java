/*
 * Builds a CelcomInfo from a JSON response. When the response carries a nested "ConfirmTACResult"
 * object, only that object is passed to the model; otherwise the model gets the whole response.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.CelcomInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResultCelcomConverter extends JsonConverter<CelcomInfo> {
    @Override
    protected CelcomInfo parseCore(JSONObject json) throws JSONException {
        CelcomInfo reg = null;
        JSONObject jsonObject = json;
        if (json.equals(null)) {
            jsonObject = json.put("ResultCode", 111);
        }
        // If the "ConfirmTACResult" value is not an object, the exception is printed and null is
        // returned.
        if (jsonObject.has("ConfirmTACResult")) {
            try {
                JSONObject jsonObj = jsonObject.getJSONObject("ConfirmTACResult");
                reg = new CelcomInfo(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            reg = new CelcomInfo(jsonObject);
        }
        return reg;
    }
}
