/*
 * Parses a reply by taking the JSON object under the key d and wrapping it in a
 * MobileDetectClientInfo; a missing or non-object d throws JSONException.
 */
package melnevex.lib.download;

import melnevex.lib.data.MobileDetectClientInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDetectClientParser extends JsonConverter<MobileDetectClientInfo> {
    @Override
    protected MobileDetectClientInfo parseCore(JSONObject root) throws JSONException {
        JSONObject obj = root.getJSONObject("d");
        MobileDetectClientInfo entity = new MobileDetectClientInfo(obj);
        return entity;
    }

}
