/*
 * Converts an account record between a JSON object and typed fields, using the same key names in
 * both directions. The constructor reads every key with opt lookups, so a missing key gives an
 * empty string, false or zero instead of an exception. The registration date text is parsed
 * day-first with a time in the device zone, while the two card dates are parsed year-first in UTC
 * and fall back to a fixed default text when absent. A date that fails to parse prints a stack
 * trace and stays null, and parseToJson then leaves out that key rather than writing an empty
 * value.
 */
package melnevex.lib.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {

	/**
	 * Key names are shared by the constructor and parseToJson, so changing one changes both the
	 * JSON that is accepted and the JSON that is produced.
	 */
	private static final String EMAIL = "Email";
	private static final String FIRSTNAME = "FirstName";
	private static final String LASTNAME = "LastName";
	private static final String ISTEST = "IsTest";
	private static final String REGISTERDATE = "RegisDate";
	private static final String ISTHE1CARDUSER = "IsThe1CardUser";
	private static final String The1CARDNUMBER = "The1CardNumber";
	private static final String THE1CARDCURRENTREWARDPOINTS = "The1CardCurrentRewardPoints";
	private static final String THE1CARDLASTUPDATE = "The1CardLastUpdate";
	private static final String THE1CARDPOINTEXPIREDATE = "The1CardPointExpireDate";
	private static final String THE1CARDEXPIREINGPOINTS = "The1CardExpiringPoints";
	private static final String UserId = "UserId";
	
	private String _email;
	private String _firstName;
	private String _lastName;
	private boolean _isTest;
	private Date _regisDate;
	private boolean _isThe1CardUser;
	private String _the1CardNumber;
	private int _the1CardCurrentRewardPoints;
	private Date _the1CardLastUpdate;
	private Date _the1CardPointExpireDate;
	private int _the1CardExpiringPoints;
	private long _userid;
	
	public AccountInfo(JSONObject jsonobject ){
		
		_email = jsonobject.optString(EMAIL);
		_firstName = jsonobject.optString(FIRSTNAME);
		_lastName = jsonobject.optString(LASTNAME);
		_isTest = jsonobject.optBoolean(ISTEST);
		// A missing key gives an empty string here, which fails to parse, so _regisDate is left
		// null.
		String tmp_date = jsonobject.optString(REGISTERDATE);
		// No time zone is set, so this text is read in the device default zone, and parseToJson
		// formats it back in that same default zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
			_regisDate = sdf.parse(tmp_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        _isThe1CardUser = jsonobject.optBoolean(ISTHE1CARDUSER);
        _the1CardNumber = jsonobject.optString(The1CARDNUMBER);
        _the1CardCurrentRewardPoints = jsonobject.optInt(THE1CARDCURRENTREWARDPOINTS);
        // The default covers an absent key, and the check below also replaces the literal text
        // "null", so both cases parse to the same fallback date instead of failing.
        String tmp_the1card_last_update = jsonobject.optString(THE1CARDLASTUPDATE , "2011/07/01");
        if(tmp_the1card_last_update == null || tmp_the1card_last_update.equals("null"))
        {
        	tmp_the1card_last_update = "2011/07/01";
        }
        String tmp_the1card_expire_date = jsonobject.optString(THE1CARDPOINTEXPIREDATE , "2011/07/01");
        if(tmp_the1card_expire_date == null || tmp_the1card_expire_date.equals("null"))
        {
        	tmp_the1card_expire_date = "2011/07/01";
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
        // Card dates are read in UTC and written back in UTC in parseToJson.
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Each card date is parsed in its own try, so a bad last-update value does not stop the
        // expiry date from being read.
        try {
			_the1CardLastUpdate = sdf2.parse(tmp_the1card_last_update);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        try {
			_the1CardPointExpireDate = sdf2.parse(tmp_the1card_expire_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        _the1CardExpiringPoints = jsonobject.optInt(THE1CARDEXPIREINGPOINTS);
        // optLong gives 0 when the key is missing or cannot be read as a number.
        _userid = jsonobject.optLong(UserId);
		
	}
	
	public String getEmail() {
		return _email;
	}

	public String getFirstName() {
		return _firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public Date getRegisterDate() {
		return _regisDate;
	}

	public int getThe1CardCurrentRewardPoint() {
		return _the1CardCurrentRewardPoints;
	}

	public int getThe1CardExpiringPoints() {
		return _the1CardExpiringPoints;
	}
	
	public Date getThe1CardLastUpdate() {
		return _the1CardLastUpdate;
	}

	public String getThe1CardNumber() {
		return _the1CardNumber;
	}

	public Date getThe1CardPointExpireDate() {
		return _the1CardPointExpireDate;
	}
	public long getUserid() {
		return _userid;
	}
	
	public boolean isThe1CardUser() {
		return _isThe1CardUser;
	}

	public boolean isUserTest() {
		return _isTest;
	}

	/**
	 * Produces JSON the constructor can read back, with the same keys and patterns; card dates are
	 * written in UTC, so a value read as midnight UTC stays on the same calendar day. A
	 * JSONException is printed and the partly filled object is still returned.
	 */
	public JSONObject parseToJson() {
		JSONObject jObject = new JSONObject();
		try{
			jObject.put(EMAIL, _email);
			jObject.put(FIRSTNAME, _firstName);
			jObject.put(LASTNAME, _lastName);
			jObject.put(ISTEST, _isTest);
			SimpleDateFormat sdf_get_tostring = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			// A null registration date is left out of the JSON.
			if (_regisDate != null) {
				String str_regis_date  = sdf_get_tostring.format(_regisDate);
				jObject.put(REGISTERDATE, str_regis_date);
			}
			jObject.put(ISTHE1CARDUSER, _isThe1CardUser);
			jObject.put(The1CARDNUMBER, _the1CardNumber);
			jObject.put(THE1CARDCURRENTREWARDPOINTS, _the1CardCurrentRewardPoints);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
			sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
			if (_the1CardLastUpdate != null) {
				String tmp_the1CardLastUpdate = sdf1.format(_the1CardLastUpdate);
				jObject.put(THE1CARDLASTUPDATE , tmp_the1CardLastUpdate);
			}
			if (_the1CardPointExpireDate != null) {
				String tmp_the1CardPointExpire = sdf1.format(_the1CardPointExpireDate);
				jObject.put(THE1CARDPOINTEXPIREDATE, tmp_the1CardPointExpire);
			}
			jObject.put(THE1CARDEXPIREINGPOINTS, _the1CardExpiringPoints);
			jObject.put(UserId, _userid);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

}
