/*
 * Builds an AuthenUserInfo from a service response, taking the payload from the nested "d" object;
 * a missing "d" throws JSONException.
 */
package melnevex.lib.download;

import melnevex.lib.data.AuthenUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenUserParser extends JsonConverter<AuthenUserInfo> {

    @Override
    protected AuthenUserInfo parseCore(JSONObject json) throws JSONException {
        JSONObject node = json.getJSONObject("d");
        return new AuthenUserInfo(node);
    }

}
