/*
 * Holds a user's subscription to one magazine: its code, its name and the count of issues left.
 * These are read from JSON and written back under the same keys. The auto-download flag is changed
 * only through setIsAutoDownload and has no JSON key, so it is false after construction.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionInfo {

	private static final String MAGAZINECODE = "MagazineCode";
	private static final String MAGAZINENAME = "MagazineName";

	private static final String REMAININGISSUECOUNT = "RemainingIssueCount";
	private String _magazineCode;
	private String _magazineName;
	private int _remainingIssueCount;
	private boolean isAutoDownload;

	/* Constructor */

	public UserSubscriptionInfo(JSONObject json) {

		try {
			// A missing key stops reading at that point, and the later fields keep their defaults
			// of null or 0.
			_magazineCode = json.getString(MAGAZINECODE);
			_magazineName = json.getString(MAGAZINENAME);
			_remainingIssueCount = json.getInt(REMAININGISSUECOUNT);
		} catch (JSONException e) {
		}
	}

	/* Methods */

	public String getMagazineCode() {
		return _magazineCode;
	}

	public String getMagazineName() {
		return _magazineName;
	}

	public int getRemaining() {
		return _remainingIssueCount;
	}

	public boolean isAutoDownload() {
		return isAutoDownload;
	}

	public JSONObject parseToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(MAGAZINECODE, _magazineCode);
			json.put(MAGAZINENAME, _magazineName);
			json.put(REMAININGISSUECOUNT, _remainingIssueCount);
		} catch (JSONException e) {
		}
		return json;
	}

	public void setIsAutoDownload(boolean isAutoDownload) {
		this.isAutoDownload = isAutoDownload;
	}

}
