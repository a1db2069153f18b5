package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's permission data: plan level (0 free, 1 value, 2 basic, 3 premium), access level,
 * granted permissions and features, and whether the account runs in test mode. Filled by Jackson
 * from the permission reply, or from the JSON that toJson wrote.
 */
public class UserPermissionInfo {
	private static final String PERMISSION_LEVEL_KEY = "permissionLevel";
	private static final String ACCESS_LEVEL_KEY = "accessLevel";
	private static final String PERMISSIONS_KEY = "permissions";
	private static final String FEATURES_KEY = "features";
	private static final String TEST_MODE_KEY = "isTestMode";

	@JsonProperty(PERMISSION_LEVEL_KEY)
	private int permissionLevel;
	@JsonProperty(ACCESS_LEVEL_KEY)
	private int accessLevel;
	@JsonProperty(PERMISSIONS_KEY)
	private List<String> permissions = new ArrayList<String>();
	@JsonProperty(FEATURES_KEY)
	private List<String> features = new ArrayList<String>();
	@JsonProperty(TEST_MODE_KEY)
	private boolean testMode;

	public UserPermissionInfo() {
	}

	/**
	 * A null object gives the defaults: level 0, no permissions or features, no test mode.
	 */
	public UserPermissionInfo(JSONObject json) {
		if (json == null)
			return;
		permissionLevel = json.optInt(PERMISSION_LEVEL_KEY);
		accessLevel = json.optInt(ACCESS_LEVEL_KEY);
		testMode = json.optBoolean(TEST_MODE_KEY);
		permissions = toList(json.optJSONArray(PERMISSIONS_KEY));
		features = toList(json.optJSONArray(FEATURES_KEY));
	}

	private static List<String> toList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<String> permissions) {
		this.permissions = permissions;
	}

	public List<String> getFeatures() {
		return features;
	}

	public void setFeatures(List<String> features) {
		this.features = features;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(PERMISSION_LEVEL_KEY, permissionLevel);
			json.put(ACCESS_LEVEL_KEY, accessLevel);
			json.put(TEST_MODE_KEY, testMode);
			json.put(PERMISSIONS_KEY, new JSONArray(permissions == null ? new ArrayList<String>() : permissions));
			json.put(FEATURES_KEY, new JSONArray(features == null ? new ArrayList<String>() : features));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
