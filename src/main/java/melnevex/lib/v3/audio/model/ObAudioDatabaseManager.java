/*
 * Holds the single ObAudioDatabaseHelper that every audio model class uses to reach the database.
 * getInstance creates it lazily on first call, using that call's context and the DATABASE_NAME
 * value at that moment.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

public class ObAudioDatabaseManager {
	
	private ObAudioDatabaseHelper helper;
	private static ObAudioDatabaseManager instance;
	
	/**
	 * Read only when the instance is first built; later changes do not reopen the database.
	 */
	public static String DATABASE_NAME = "database_audio";
	
	// Constructor(Singleton)
	private ObAudioDatabaseManager(Context context){
		helper = new ObAudioDatabaseHelper(context, DATABASE_NAME);
	}
	
	private void setName(String name){
		DATABASE_NAME =  name;
	}
	
	private ObAudioDatabaseManager(Context context,String dbName){
		helper = new ObAudioDatabaseHelper(context, dbName);
	}
	
	// get instance
	public static ObAudioDatabaseManager getInstance(Context context) {
		// Later calls return the existing instance and ignore their context argument.
		if(instance == null){
			instance = new ObAudioDatabaseManager(context);
		}
		return instance;
	}
	
	public ObAudioDatabaseHelper getHelper(){
		return helper;
	}

	public String getname(){
		return DATABASE_NAME;
	}

	/**
	 * Replaces the helper for every caller of getInstance, since the instance is shared.
	 */
	public void setHelper(ObAudioDatabaseHelper helper){
		//Before changing helper, you may want to close the existing one
		this.helper = helper;
	}

}
