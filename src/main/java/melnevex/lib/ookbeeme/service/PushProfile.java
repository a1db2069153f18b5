/*
 * Push registration record holding the device token and the date it was last registered. It is
 * stored as JSON and used to decide when the token must be sent again.
 */
package melnevex.lib.ookbeeme.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import melnevex.lib.utils.DateUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class PushProfile {
	// //////////////////////////////////////////////////////////////////////////
	// Static
	private static final String DEVICE_TOKEN_KEY = "deviceToken";
	private static final String REGISTER_KEY = "register";

	// //////////////////////////////////////////////////////////////////////////
	// Instance fields
	private String deviceToken;
	/**
	 * Kept as a dd-MM-yyyy string; null means never registered.
	 */
	private String registerDate;

	public PushProfile(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(DEVICE_TOKEN_KEY, deviceToken);
			// The register key is left out when no date is set, so reading the JSON back gives
			// null again.
			if (registerDate != null) {
				json.put(REGISTER_KEY, registerDate);
			}
		}
		catch (JSONException e) {

		}
		return json;
	}

	/**
	 * @return the deviceToken
	 */
	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * Asks for registration when there is no date, when the given token differs from the stored
	 * one, or when more than 7 days have passed as counted by DateUtils2.daysBetween. For example,
	 * 8 days gives true and exactly 7 gives false. token must not be null.
	 */
	public boolean needsRegistration(String token) {

		if (registerDate == null) {
			return true;
		}

		if (!token.equals(deviceToken)) {
			return true;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date saved = null;
		try {
			saved = sdf.parse(registerDate);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		long result = DateUtils2.daysBetween(saved, Calendar.getInstance().getTime());
		if (result > 7) {
			return true;
		}
		return false;
	}

	/**
	 * @param deviceToken
	 *            the deviceToken to set
	 */
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	/**
	 * @param registerDate
	 *            the registerDate to set
	 */
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public PushProfile(JSONObject json) {
		this.deviceToken = json.optString(DEVICE_TOKEN_KEY, "");
		this.registerDate = json.optString(REGISTER_KEY, null);
	}

}
