/*
 * Turns one revision JSON object into an ItemLabel holding its code, latest revision, sort index
 * and image hash.
 */
package melnevex.lib.v3.data.json;

import melnevex.lib.parse.json.JsonParser;
import melnevex.lib.v3.data.ItemLabel;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueRevisionParser extends JsonParser<ItemLabel> {

	@Override
	protected ItemLabel parseObject(JSONObject json) throws JSONException {
		// Code, Revision and SortIndex are required and throw JSONException when absent or
		// mistyped; Hash is optional.
		String code = json.getString("Code");
		String imageDigest = json.optString("Hash");
		int latestRevison = json.getInt("Revision");
		int sortIndex = json.getInt("SortIndex");
		return new ItemLabel(code, latestRevison, sortIndex, imageDigest);
	}

}
