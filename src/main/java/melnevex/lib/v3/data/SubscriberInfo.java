/*
 * Reads a subscriber's phone number from the MSISDN key and mobile operator from the
 * MobileOperator key; both keys are required, and a missing one makes the constructor throw
 * JSONException.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriberInfo {

	private String phoneNumber;
	private String mobileOperator;

	public SubscriberInfo(JSONObject json) throws JSONException {
		phoneNumber = json.getString("MSISDN");
		mobileOperator = json.getString("MobileOperator");
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getMobileOperator() {
		return mobileOperator;
	}
}
