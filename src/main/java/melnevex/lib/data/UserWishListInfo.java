/*
 * Wraps a result object read from JSON, with the same keys and fields as the follow result: a
 * type, result code, message, two attach-data strings and a follow flag. Only getters are
 * provided.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class UserWishListInfo {

	private static final String ResultCode = "ResultCode";
	private static final String Message = "Message";
	private static final String AttachData = "AttachData";
	private static final String AttachData2 = "AttachData2";
	private static final String IsFollow = "IsFollow";
	private static final String __type = "__type";

	private String _attachdata;
	private String _attachdata2;
	private boolean _isfollow;
	private String _message;
	private int _resultcode;
	private String _type;

	public UserWishListInfo(JSONObject json) {
		// opt reads give empty text, 0 or false for a missing key, so absent keys never make
		// construction throw.
		_type = json.optString(__type);
		_resultcode = json.optInt(ResultCode);
		_message = json.optString(Message);
		_attachdata = json.optString(AttachData);
		_attachdata2 = json.optString(AttachData2);
		_isfollow = json.optBoolean(IsFollow);
	}

	public String getAttachData() {
		return _attachdata;
	}

	public String getAttachData2() {
		return _attachdata2;
	}

	public boolean getIsFollow() {
		return _isfollow;
	}

	public String getMessage() {
		return _message;
	}

	public int getResultCode() {
		return _resultcode;
	}

	public String getType() {
		return _type;
	}
}
