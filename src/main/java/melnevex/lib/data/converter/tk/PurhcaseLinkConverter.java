/*
 * Builds a PurchaseLinkInfo from the response's nested "d" object; a missing or non-object "d"
 * reaches the caller as a JSONException.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.PurchaseLinkInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class PurhcaseLinkConverter extends JsonConverter<PurchaseLinkInfo>{
    @Override
    protected PurchaseLinkInfo parseCore(JSONObject json) throws JSONException {

        return new PurchaseLinkInfo(json.getJSONObject("d"));
    }
}
