/*
 * Holds the outcome of an account sign-in as read from a server JSON reply. The constructor fills
 * every field except the display name, and afterwards only the display name can change, through
 * its setter.
 */
package melnevex.lib.v3.data;

import org.json.JSONObject;

public class AccountAuthResult {

	private int accountId;
	private String displayName;
	private String message;
	private boolean success;
	private boolean requestUpdateLibrary;
	private boolean testAccount;
	private boolean appleAccount;
	private int publisherId;
	private String accessKey;
	private int expireTime;
	private int registServer;

	public String getAccessKey() {
		return accessKey;
	}

	public int getAccountId() {
		return accountId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public String getMessage() {
		return message;
	}

	public int getPublisherId() {
		return publisherId;
	}

	public int getRegistServer() {
		return registServer;
	}

	public boolean isAppleAccount() {
		return appleAccount;
	}

	public boolean isRequestUpdateLibrary() {
		return requestUpdateLibrary;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isTestAccount() {
		return testAccount;
	}

	/**
	 * The JSON constructor never reads a display name, so the field stays null until this setter
	 * is called.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Every read uses the lenient opt* readers, so a missing or wrongly typed key never throws.
	 * Booleans fall back to false, numbers to 0 and strings to an empty string; a reply of {}
	 * gives a failed, empty result.
	 */
	public AccountAuthResult(JSONObject json) {
		success = json.optBoolean("IsSuccess");
		message = json.optString("Message", "");
		accountId = json.optInt("AccountId", 0);
		// The key string is matched exactly as written here, so the incoming JSON must use this
		// spelling for the flag to be read.
		requestUpdateLibrary = json.optBoolean("RequestUpldateLibrary");
		testAccount = json.optBoolean("IsTestAccount");
		appleAccount = json.optBoolean("IsAppleAccount");
		publisherId = json.optInt("PublisherId");
		accessKey = json.optString("AccessKey");
		expireTime = json.optInt("Expire");
		registServer = json.optInt("RegistServer");
	}

}
