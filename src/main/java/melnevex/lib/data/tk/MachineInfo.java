/*
 * Copies four values from a JSON object into fields that are public and are also exposed through
 * getters.
 */
package melnevex.lib.data.tk;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineInfo {
	public int _id;
	public int _accountId;
	public String _machineId;
	public String _createDate;
	
	/**
	 * Keys are read in order, and the first missing or mistyped one silently stops the rest,
	 * leaving later ints at 0 and later strings null.
	 */
	public MachineInfo(JSONObject obj) {
		try {
			_id = obj.getInt("Id");
			_accountId = obj.getInt("AccountId");
			_machineId = obj.getString("MachineId");
			_createDate = obj.getString("CreateDate");
		} catch(JSONException e) { }
	}

	public int getAccountId() {
		return _accountId;
	}

	public String getCreateDate() {
		return _createDate;
	}

	public int getId() {
		return _id;
	}

	public String getMachineId() {
		return _machineId;
	}
}
