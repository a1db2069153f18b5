/*
 * Wraps one content item's code, revision number, hash and sort index, read once from a JSON
 * object and then exposed read-only.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentRevision {

	private String code;
	private int revision;
	private String hash;
	private int sortIndex;

	private static final String CODE_KEY = "Code";
	private static final String REVISION_KEY = "Revision";
	private static final String HASH_KEY = "Hash";
	private static final String SORT_INDEX_KEY = "SortIndex";

	public String getCode() {
		return code;
	}

	public String getHash() {
		return hash;
	}

	public int getRevision() {
		return revision;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	/**
	 * The four keys are read in order with the throwing getters, and any failure is only logged.
	 * For example, if Hash is missing, code and revision are already set, hash stays null and
	 * sortIndex stays 0. Callers therefore cannot tell a partial object from a complete one.
	 */
	public ContentRevision(JSONObject aRevisionData) {
		try {
			code = aRevisionData.getString(CODE_KEY);
			revision = aRevisionData.getInt(REVISION_KEY);
			hash = aRevisionData.getString(HASH_KEY);
			sortIndex = aRevisionData.getInt(SORT_INDEX_KEY);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
