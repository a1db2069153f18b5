/*
 * Parses one magazine issue by passing the whole JSON object to the MagazineIssueInfo constructor;
 * any JSONException propagates to the caller.
 */
package melnevex.lib.download;

import melnevex.lib.data.MagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssueParser extends JsonConverter<MagazineIssueInfo>
{
	@Override
	protected MagazineIssueInfo parseCore(JSONObject ajson) throws JSONException
	{
		MagazineIssueInfo item = new MagazineIssueInfo(ajson);
		return item;
	}
}
