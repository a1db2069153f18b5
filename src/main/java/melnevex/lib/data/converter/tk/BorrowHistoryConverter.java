/*
 * Builds a BorrowHistoryInfo from the entire JSON response with no unwrapping, so the model's
 * constructor decides which keys it reads.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.BorrowHistoryInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class BorrowHistoryConverter extends JsonConverter<BorrowHistoryInfo> {

    @Override
    protected BorrowHistoryInfo parseCore(JSONObject json) throws JSONException {
        return new BorrowHistoryInfo(json);
    }
}
