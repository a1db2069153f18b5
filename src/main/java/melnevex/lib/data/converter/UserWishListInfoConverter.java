/*
 * Builds a UserWishListInfo from the nested "d" object of a JSON response, and throws
 * JSONException when "d" is missing or not an object.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWishListInfoConverter extends JsonConverter<UserWishListInfo>{

    @Override
    protected UserWishListInfo parseCore(JSONObject json) throws JSONException {
        JSONObject jsonObject =  json.getJSONObject("d");
        return new UserWishListInfo(jsonObject);
    }
}
