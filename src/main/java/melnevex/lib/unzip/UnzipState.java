/*
 * Holds a zip path, two page strings and two flags that markExtracted and markComplete can only
 * turn on. toJson and the one-string constructor convert it to and from a JSON object under the
 * short keys below.
 */
package melnevex.lib.unzip;

import org.json.JSONException;
import org.json.JSONObject;

public class UnzipState {

	public UnzipState(String fileZip, String pp, String ps) {
		zipPath = fileZip;
		pagePath = pp;
		pageSource = ps;
	}

	private String zipPath;
	private String pagePath;
	private String pageSource;

	private boolean extracted;
	private boolean complete;

	public void markComplete() {
		complete = true;
	}

	public void markExtracted() {
		extracted = true;
	}

	public String getZipPath() {
		return zipPath;
	}

	public String getPagePath() {
		return pagePath;
	}

	public String getPageSource() {
		return pageSource;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isExtracted() {
		return extracted;
	}

	private static final String KEY_FILE_ZIP = "fileZip";
	private static final String KEY_PP = "pp";
	private static final String KEY_PS = "ps";
	private static final String KEY_EXTRACTED = "extracted";
	private static final String KEY_COMPLETE = "complete";

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put(KEY_FILE_ZIP, zipPath);
			jo.put(KEY_PP, pagePath);
			jo.put(KEY_PS, pageSource);
			jo.put(KEY_EXTRACTED, extracted);
			jo.put(KEY_COMPLETE, complete);
		} catch (JSONException e) {
		}

		return jo;
	}

	/**
	 * Reads the keys in order and stops at the first missing or mistyped one, swallowing the
	 * JSONException; for example, without "extracted" the three strings are set and both flags
	 * stay false.
	 */
	public UnzipState(String jsonStr) {
		try {
			JSONObject jo = new JSONObject(jsonStr);
			zipPath = jo.getString(KEY_FILE_ZIP);
			pagePath = jo.getString(KEY_PP);
			pageSource = jo.getString(KEY_PS);
			extracted = jo.getBoolean(KEY_EXTRACTED);
			complete = jo.getBoolean(KEY_COMPLETE);
		} catch (JSONException e) {
		}

	}

}
