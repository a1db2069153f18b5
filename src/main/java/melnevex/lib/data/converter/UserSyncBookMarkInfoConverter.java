/*
 * Builds a UserSyncBookMarkInfo from the whole JSON response rather than from a nested "d" object,
 * leaving all field reading to the model's constructor.
 */
package melnevex.lib.data.converter;

import melnevex.lib.download.JsonConverter;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncBookMarkInfoConverter extends JsonConverter<UserSyncBookMarkInfo>{
    @Override
    protected UserSyncBookMarkInfo parseCore(JSONObject json) throws JSONException {
        return new UserSyncBookMarkInfo(json);
    }
}
