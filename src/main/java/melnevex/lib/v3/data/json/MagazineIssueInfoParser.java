/*
 * Parses each JSON object into the v3 MagazineIssueInfo, whose JSON constructor reads the fields;
 * this is a different type from melnevex.lib.data.MagazineIssueInfo.
 */
package melnevex.lib.v3.data.json;

import melnevex.lib.parse.json.JsonParser;
import melnevex.lib.v3.data.MagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssueInfoParser extends JsonParser<MagazineIssueInfo> {

	@Override
	protected MagazineIssueInfo parseObject(JSONObject json) throws JSONException {
		return new MagazineIssueInfo(json);
	}

}
