/*
 * Supplies the per-object step for the JSON converter by building each MagazineInfo directly from
 * its JSON object.
 */
package melnevex.lib.download;

import melnevex.lib.data.MagazineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfoParser extends JsonConverter<MagazineInfo> {

    public MagazineInfoParser() {
    }

    @Override
    protected MagazineInfo parseCore(JSONObject json) throws JSONException {
        MagazineInfo info = new MagazineInfo(json);
        return info;
    }

}
