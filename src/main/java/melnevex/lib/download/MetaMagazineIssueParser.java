/*
 * Reads one issue entry. Code, Revision and SortIndex are required and throw JSONException when
 * absent, while Hash is optional.
 */
package melnevex.lib.download;

import melnevex.lib.data.MetaMagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineIssueParser extends JsonConverter<MetaMagazineIssueInfo> {

	@Override
	protected MetaMagazineIssueInfo parseCore(JSONObject t) throws JSONException {
		String code = t.getString("Code");
		String hash = t.optString("Hash");
		int rev = t.getInt("Revision");
		int order = t.getInt("SortIndex");
		return new MetaMagazineIssueInfo(code, rev, order, hash); 
	}

}
