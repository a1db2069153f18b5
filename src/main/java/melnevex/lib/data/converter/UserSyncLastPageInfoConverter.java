/*
 * Builds a UserSyncLastPageInfo from the nested "d" object of a JSON response. Unlike the bookmark
 * converter it unwraps "d", so a missing or non-object "d" throws JSONException.
 */
package melnevex.lib.data.converter;

import melnevex.lib.download.JsonConverter;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncLastPageInfoConverter extends JsonConverter<UserSyncLastPageInfo> {
    @Override
    protected UserSyncLastPageInfo parseCore(JSONObject json) throws JSONException {
        JSONObject jsonObject = json.getJSONObject("d");
        return new UserSyncLastPageInfo(jsonObject);
    }
}
