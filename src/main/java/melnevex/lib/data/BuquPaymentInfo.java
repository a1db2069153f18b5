/*
 * Reads a payment reply whose result sits in a nested "PayWithDragonpayResult" object, and exposes
 * its success flag, message and URL.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BuquPaymentInfo {

	private String _url;

	private boolean _isSuccess;

	private String _message;

	public BuquPaymentInfo(JSONObject aData) {
		try {
			// Keys are read in order, so if one is missing the JSON exception stops reading there
			// and that field and later ones keep their defaults (false or null).
			JSONObject myJO = aData.getJSONObject("PayWithDragonpayResult");
			_isSuccess = myJO.getBoolean("IsSuccess");
			_message = myJO.getString("Message");
			_url = myJO.getString("URL");
		} catch (JSONException e) {
		}
	}

	public String getMessage() {
		return _message;
	}

	public String getURL() {
		return _url;
	}

	public boolean isSuccess() {
		return _isSuccess;
	}

}
