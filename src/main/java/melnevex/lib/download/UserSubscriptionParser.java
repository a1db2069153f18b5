/*
 * Supplies the per-object step for the JSON converter by building each UserSubscriptionInfo
 * directly from its JSON object.
 */
package melnevex.lib.download;

import melnevex.lib.data.UserSubscriptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionParser extends JsonConverter<UserSubscriptionInfo> {

    public UserSubscriptionParser() {
    }

    @Override
    protected UserSubscriptionInfo parseCore(JSONObject json) throws JSONException {
        UserSubscriptionInfo info = new UserSubscriptionInfo(json);
        return info;
    }

}
