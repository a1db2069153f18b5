/*
 * Parses each JSON object into a ContentRevision by handing the whole object to its constructor,
 * where the fields are read.
 */
package melnevex.lib.v3.data.json;

import melnevex.lib.parse.json.JsonParser;
import melnevex.lib.v3.data.ContentRevision;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoParser extends JsonParser<ContentRevision> {

	@Override
	protected ContentRevision parseObject(JSONObject json) throws JSONException {
		return new ContentRevision(json);
	}

}
