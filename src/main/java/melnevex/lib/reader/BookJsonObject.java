/*
 * JSONObject subclass built empty or from a JSON string; the string constructor passes on
 * JSONException when that string is malformed.
 */
package melnevex.lib.reader;

import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.ui.progress.ReaderCallback;

public class BookJsonObject extends JSONObject {

	public BookJsonObject() {

	}

	public BookJsonObject(String json) throws JSONException {
		super(json);
	}

	public void setCallback(ReaderCallback ofnlyreader) {

	}
}
