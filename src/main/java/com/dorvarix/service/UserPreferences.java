/*
 * Stores session data in a private preferences file through one Editor created in the constructor
 * and reused by every write. A session is an id plus a timestamp, and isSessionValid accepts it
 * only while both are set and the timestamp is newer than the timeout. Every write calls commit,
 * so it is saved synchronously before the method returns.
 */
package com.dorvarix.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvarix.util.DeviceInfo;

@SuppressLint("CommitPrefEdits")
public class UserPreferences {
	
public static final String KEY_EMAIL = "emailUser";
public static final String KEY_NAME = "NameUser";
public static final String KEY_ID = "IdUser";
public static final String KEY_IMAGE= "imageUser";
public static final String KEY_ALERT = "alertUser";
public static final String KEY_FB_ID = "fbIdUser";
public static final String KEY_TWITTER_ID = "twitterIdUser";
public static final String KEY_SESSION_ID = "session_id";
public static final String KEY_SESSION_TIME_STAMP = "session_time_stamp";
/**
 * 1000 * 60 * 5 = 300000 ms, used when a caller passes no positive timeout.
 */
public static final int SESSION_TIMEOUT_MS = 1000 * 60 * 5;// 5 minutes MS

private SharedPreferences prefs;

	private static final String PREFS_NAME = "S4M_User_Preferences";
	/**
	 * Shared by all setters, so values put by one method are committed together with those of any
	 * other put still pending on it.
	 */
	private SharedPreferences.Editor editor;
	public UserPreferences (Context context){
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.editor = this.prefs.edit();
	}
	public long getSessionTimeStamp() {
		return this.prefs.getLong(KEY_SESSION_TIME_STAMP, -1);
	}
	public String getSessionId() {
		return this.prefs.getString(KEY_SESSION_ID, null);
	}
	/**
	 * Replaces the stored id with a new one from DeviceInfo.newRandomSha1, leaving the old id when
	 * that returns null; the timestamp is untouched.
	 */
	public void restoreSession() {
		String sessionId = DeviceInfo.newRandomSha1();
		if (sessionId != null) {
			setSessionId(sessionId);
		}
	}
	public boolean isSessionValid(int timeoutMs) {
		String sessionId = getSessionId();
		// Example: timeoutMs 0 selects 300000; with a stored timestamp of 1000 and a current time
		// of 200000, the difference 199000 is below 300000, so the session is valid.
		int timeout = timeoutMs > 0 ? timeoutMs : SESSION_TIMEOUT_MS;
		if (sessionId == null || sessionId.length() <= 0) {
			return false;
		}
		long timeStamp = getSessionTimeStamp();
		// A timestamp of -1, the default and the value clearSession writes, always counts as
		// expired.
		return timeStamp != -1
				&& System.currentTimeMillis() - timeStamp < timeout;
	}
	
	public void clearSession(){
		// Putting a null string removes the key, so getSessionId then returns its default null and
		// isSessionValid fails.
		editor.putString(KEY_SESSION_ID, null);
		editor.putLong(KEY_SESSION_TIME_STAMP, -1);
		editor.commit();
	}
	public void setSessionTimeStamp(long timeStamp) {
		if(editor==null){
			return;
		}
		editor.putLong(UserPreferences.KEY_SESSION_TIME_STAMP, timeStamp);
		editor.commit();
	}
	public void setSessionId(String sessionId) {
		if(editor==null){
			return;
		}
		editor.putString(UserPreferences.KEY_SESSION_ID, sessionId);
		editor.commit();
		
	}
	public void saveSession(String sessionId, String username, String fullname,
			String email, String avatarUrl, String twitterId, String fbId) {
		editor.putString(KEY_SESSION_ID, sessionId);
		// The username is stored under its own key, apart from the session timestamp.
		editor.putString(KEY_NAME, username);
		editor.commit();
	}
}
