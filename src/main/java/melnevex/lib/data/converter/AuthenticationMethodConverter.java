/*
 * Turns a JSON response into an AuthenticationMethodInfo by handing its nested "d" object to the
 * model's constructor.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.AuthenticationMethodInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationMethodConverter extends JsonConverter<AuthenticationMethodInfo> {
    @Override
    protected AuthenticationMethodInfo parseCore(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when "d" is missing or is not an object.
        JSONObject jsonObject = json.getJSONObject("d");
        return new AuthenticationMethodInfo(jsonObject);
    }
}
