/*
 * Holds a profile's user name and coin count, plus the message and result code of the latest
 * response applied through setLastedRequest. parseToJson and the JSON constructor carry only the
 * name and the coins.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VTCProfileInfo {

	private static final String USERNAME = "username";
	private static final String COIN = "Coins";

	private int _coin;
	private String _userName;
	private String _message;
	private int _resultCode;

	public VTCProfileInfo(String username) {
		_userName = username;
	}

	public int getCoin() {
		return _coin;
	}

	public String getMessage() {
		return _message;
	}

	public int getResultCode() {
		return _resultCode;
	}

	public String getUserName() {
		return _userName;
	}

	public JSONObject parseToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(USERNAME, _userName);
			json.put(COIN, _coin);
		} catch (JSONException e) {
		}
		return json;
	}

	public void setCoin(int coin) {
		_coin = coin;
	}

	public void setLastedRequest(JSONObject json) {
		try {
			// The values sit inside a nested object under "d". If a read fails, the fields read
			// before it keep their new values and the rest keep their old ones.
			JSONObject parent = json.getJSONObject("d");
			_coin = parent.getInt(COIN);
			_message = parent.getString("Message");
			_resultCode = parent.getInt("ResultCode");
		} catch (JSONException e) {

		}
	}

	public VTCProfileInfo(JSONObject json) {
		try {
			_userName = json.getString(USERNAME);
			_coin = json.getInt(COIN);
		} catch (JSONException e) {
		}
	}
}
