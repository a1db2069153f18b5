/*
 * Reads the MSISDN and MobileOperator strings from a JSON object; a missing key makes the
 * constructor throw JSONException.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDetectClientInfo {
	public MobileDetectClientInfo(JSONObject json) throws JSONException
	{
		_msisdn = json.getString("MSISDN");
		_mobileoperator = json.getString("MobileOperator");
	}
	
	public String getMSISDN()
	{
		return _msisdn;
	}
	
	public String getOperator()
	{
		return _mobileoperator;
	}
	
	private String _msisdn;
	private String _mobileoperator;
}
