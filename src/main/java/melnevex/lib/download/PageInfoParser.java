/*
 * Supplies the per-object step for the JSON converter by building each PageInfo from its JSON
 * object.
 */
package melnevex.lib.download;

import melnevex.lib.data.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfoParser extends JsonConverter<PageInfo> {

    public PageInfoParser() {
    }

    @Override
    protected PageInfo parseCore(JSONObject json) throws JSONException {
        PageInfo info = new PageInfo(json);
        return info;
    }

}
