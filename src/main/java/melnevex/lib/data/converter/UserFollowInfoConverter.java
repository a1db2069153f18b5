/*
 * Builds a UserFollowInfo from the nested "d" object of a JSON response; getJSONObject throws
 * JSONException when "d" is missing or not an object.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowInfoConverter extends JsonConverter<UserFollowInfo>{

    @Override
    protected UserFollowInfo parseCore(JSONObject json) throws JSONException {
        JSONObject jsonObject =  json.getJSONObject("d");
        return new UserFollowInfo(jsonObject);
    }
}
