/*
 * Adapts JsonParser to PageInfo records and names the JSON keys a page entry uses, such as
 * PresentationPageIndex and FilePath.
 */
package melnevex.lib.reader;

import melnevex.lib.data.PageInfo;
import melnevex.lib.parse.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfoParser extends JsonParser<PageInfo> {

	private static final String KEY_PRESENTATION_INDEX = "PresentationPageIndex";
	private static final String KEY_SOURCE_INDEX = "SourcePageIndex";
	private static final String KEY_FILE_PATH = "FilePath";
	private static final String KEY_FILE_NAME = "FileName";
	private static final String KEY_WIDTH = "Width";
	private static final String KEY_HEIGHT = "Height";
	private static final String KEY_REVISION = "Revision";

	@Override
	protected PageInfo parseObject(JSONObject jsonObject) throws JSONException {
		JSONObject all = null;
		// JsonParser.parse already unwraps a top-level "d" object, so this checks for a further
		// nested one; a "d" that is not an object makes getJSONObject throw JSONException.
		if (jsonObject.has("d")) {
			all = jsonObject.getJSONObject("d");
		}

		return null;
	}

}
