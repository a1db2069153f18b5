/*
 * Reads an authentication method code, an external-user flag and a salt from a JSON object.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationMethodInfo {

	private static final String METHOD = "Method";
	private static final String ISEXTERNALUSER = "IsExternalUser";
	private static final String SALT = "Salt";

	private int _method;
	private boolean _isExternal;
	private String _salt;

	public AuthenticationMethodInfo(JSONObject collectionObject){

		
		// Keys are read in this order and the first failing one ends the try, so later fields keep
		// their defaults of 0 or null while earlier ones stay set.
		try {
			_isExternal = collectionObject.getBoolean(ISEXTERNALUSER);
			_method = collectionObject.getInt(METHOD);
			_salt = collectionObject.getString(SALT);

		} catch (JSONException e) {
		}

	}

	public int getMethod() {
		return _method;
	}

	public String getSalt() {
		return _salt;
	}

	public boolean isExternal() {
		return _isExternal;
	}

}
