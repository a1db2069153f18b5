/*
 * Holds the outcome of an authentication call, with a success flag, a message and a test-account
 * flag, filled from JSON, from explicit values or through the two setters.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenUserInfo {
	
	/**
	 * Created once at class load and handed out by getInstantUser, so setter calls on it are seen
	 * by every caller.
	 */
	private static AuthenUserInfo _self = new AuthenUserInfo();
	private boolean _success;
	private String _message;
	private String _result;
	private boolean _test;
	private String _fname;
	private String _lname;
	
	public static AuthenUserInfo getInstantUser() {
		return _self;
	}
	
	public boolean IsSuccess() {
		return _success;
	}
	
	public String getFirstName() {
		return _fname;
	}
	
	public String getLastName() {
		return _lname;
	}
	
	public String getMessage() {
		return _message;
	}
	
	public String getResulte() {
		return _result;
	}
	
	public boolean isUserTest() {
		return _test;
	}
	
	public void setIsSuccess(boolean success) {
		_success = success;
	}
	
	public void setMessage(String message) {
		_message = message;
	}
	
	public AuthenUserInfo() {
	}
	
	public AuthenUserInfo(boolean success, String message, boolean test) {
		_success = success;
		_message = message;
		_test = test;
	}
	
	/**
	 * Uses strict getters, so a missing or mistyped IsSuccess, Message or IsTestAccount key throws
	 * JSONException to the caller.
	 */
	public AuthenUserInfo(JSONObject jobj) throws JSONException {
		_success = jobj.getBoolean("IsSuccess");
		_message = jobj.getString("Message");
		_test = jobj.getBoolean("IsTestAccount");
		
	}
	

}
