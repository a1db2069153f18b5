/*
 * Opens the app's private shared preferences file named by PREFS_NAME, or returns null when no
 * Context is given.
 */
package com.dorvarix;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsProvider {
	
	private static final String PREFS_NAME = "S4MReSharedPrefs";
	
	protected static SharedPreferences getPreferences(Context ctx){
		SharedPreferences prefs=null;
		if(ctx!=null){
			prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}

}
