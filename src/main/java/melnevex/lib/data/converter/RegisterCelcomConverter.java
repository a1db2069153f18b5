/*
 * Builds a RegisterCelcomInfo from a JSON response. It unwraps a nested "RegisterNewUserResult"
 * object when one is present and otherwise gives the model the whole response.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.RegisterCelcomInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCelcomConverter extends JsonConverter<RegisterCelcomInfo> {
    @Override
    protected RegisterCelcomInfo parseCore(JSONObject json) throws JSONException {
        RegisterCelcomInfo reg = null;
        JSONObject jsonObject = json;
        if (json.equals(null)) {
            jsonObject = json.put("ResultCode", 111);
        }
        // This mirrors the "ConfirmTACResult" handling in the CelcomInfo converter. If the wrapper
        // value is not an object, the exception is printed and null is returned.
        if (jsonObject.has("RegisterNewUserResult")) {
            try {
                JSONObject jsonObj = jsonObject.getJSONObject("RegisterNewUserResult");
                reg = new RegisterCelcomInfo(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            reg = new RegisterCelcomInfo(jsonObject);
        }
        return reg;
    }
}
