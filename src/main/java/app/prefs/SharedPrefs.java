package app.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

import base.ApplicationHolder;
import app.base.util.log.ErrorLog;

/**
 * Static helper methods to set/get preferences (uses SharedPreferences).
 *
 * If extending this class to create more preference files that can be referenced using
 * the static methods, then the default removeDefault() function might be a conflict
 * (who decides which preference file) so make sure {@link #setDefaultName(String)} is called
 * before proceeding
 */
public class SharedPrefs {

/**
 * Error Log
 */  
  private static final ErrorLog log = new ErrorLog(SharedPrefs.class);

  protected SharedPrefs(){}


  /**
   * Used by every *Default method. It falls back to the canonical class name until setDefaultName
   * is called, and changing it later sends later calls to a different file.
   */
  private static String defaultName = SharedPrefs.class.getCanonicalName();
  
  /**
   * Returns the preference name or file name where preferences will be stored
   *
   */
  public static String getDefaultName() {
	  return defaultName;
  }
  /**
   * Return the preference object that points to the name of the file
   */
  private static SharedPreferences getPreferences(String name) {
	  // MODE_PRIVATE keeps the file readable only by this app. Each call looks the file up again,
	  // so a changed default name takes effect on the next call.
	  return ApplicationHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * Allows the ability to choose a file name to be used with all shared 
   * preferences go (e.g. put/get).  Useful to set before doing anything with preferences to ensure
   * the correct file.
   */
  public static void setDefaultName(String defaultFileOrPrefName) {
	  // This static is not synchronized, and every *Default call reads it at call time. Set it
	  // before any prefs access so that earlier values do not land in the old file.
	  defaultName = defaultFileOrPrefName;
  }
  
  /**
   * Reset and clear application preferences
   */
  public static void clearDefault(){
	  // Clears only the current default file and leaves files stored under other names alone.
	  clear(defaultName);
  }
  
  /**
   * Clears preferences for a given file/preference name
   */
  public static void clear(String name){
	  // commit() writes synchronously and blocks the calling thread until the disk write finishes.
	  // Every writer in this class does the same.
	  getPreferences(name).edit().clear().commit();
  }



  public static boolean getBooleanDefault(String name, boolean defaultValue) {
	  return getBoolean(defaultName, name, defaultValue);
  }
  public static boolean getBoolean(String fileName,  String name, boolean defaultValue) {
	  return getPreferences(fileName).getBoolean(name, defaultValue);
  }


  @TargetApi(8)
  public static <C extends Serializable> C getSerializableDefault(String name, C defaultValue) {
    return getSerializable(defaultName, name, defaultValue);
  }
  
  /**
   * Reads a Base64-encoded serialized object; returns defaultValue if it is missing or unreadable.
   */
  @TargetApi(8)
  @SuppressWarnings({ "cast", "unchecked" })
  public static <C extends Serializable> C getSerializable(String fileName,  String name, C defaultValue) {
    // A missing key gives null here, and the method then returns defaultValue without trying to
    // decode.
    String str = getPreferences(fileName).getString(name, null);    
    if (str != null) {
      ByteArrayInputStream bais = null;
      ObjectInputStream ois = null;
      try {
        // Flag 0 is Base64.DEFAULT, which matches the encoding used in putSerializable. If one
        // side changes flags, older stored values stop decoding and readers get defaultValue.
        byte[] data = Base64.decode(str.getBytes(), 0);
        bais = new ByteArrayInputStream(data);
        ois = new ObjectInputStream(bais);
        // The cast is unchecked. A stored object of another type is returned as-is and only fails
        // where the caller uses it as C.
        return (C) ois.readObject();
      } catch (Exception e) {
    	// Corrupt Base64, a class that changed incompatibly or a missing class is logged here, and
    	// the method then falls through to return defaultValue.
    	log.logThrowable(e);
      } finally {
        // Closing the object stream also closes bais. The second close is harmless because closing
        // a ByteArrayInputStream has no effect.
        if (ois != null) {
          try {
            ois.close();
          } catch (IOException e) {
        	  log.logThrowable(e);
          }
        }
        if (bais != null) {
          try {
            bais.close();
          } catch (IOException e) {
        	log.logThrowable(e);
          }
        }
      }
    }
    return defaultValue;
  }
  
  public static String getStringDefault(String name, String defaultValue) {
    return getString(defaultName, name, defaultValue);
  }


    /**
     * Return the preference associated with the name from the given file
     */
  public static String getString(String fileName, String name, String defaultValue) {
    return getPreferences(fileName).getString(name, defaultValue);
  }
  /**
   * Returns an additional preference setting that stores a string set
   * 
   * @param name
   *          preference name (within default preference file denoted by {@link #setDefaultName(String)} or
   *          {@link #getDefaultName()}
   */
  @TargetApi(11)
  public static Set<String> getStringSetDefault(String name, Set<String> defaultValue) {
    return getStringSet(defaultName, name, defaultValue);
  }
  
  /**
   * Same as {@link #getStringSetDefault(String, Set)}  but can specify custom preference file/name
   */
  @TargetApi(11)
  public static Set<String> getStringSet(String fileName, String name, Set<String> defaultValue) {
	    // On some Android versions the returned set must not be modified. Copy it before changing
	    // it.
	    return getPreferences(fileName).getStringSet(name, defaultValue);
  }
  
  @TargetApi(11)
  public static void putStringSetDefault(String name, Set<String> value) {
	  putStringSet(defaultName, name, value);
  }
  /**
   * Same as {@link #putStringSetDefault(String, Set)} but can specify custom preference file/name
   * to store value
   */
  @TargetApi(11)
  public static void putStringSet(String fileName, String name, Set<String> value) {
	  // Some Android versions store the caller's set instance, so changing it after the put can
	  // corrupt the stored value. Pass a set that will not be mutated later.
	  getPreferences(fileName).edit().putStringSet(name, value).commit();
  }

  /**
   * Same as {@link #putBooleanDefault(String, boolean)}    but can specify custom preference file/name
   */
  public static void putBoolean(String fileName, String name,  boolean value) {
	  getPreferences(fileName).edit().putBoolean(name, value).commit();
  }
  /**
   * Uses the default preference file/name location towhere the preference is stored
   */  
  public static void putBooleanDefault(String name, boolean value) {
    putBoolean(defaultName, name, value);
  }

  @TargetApi(8)
  public static <C extends Serializable> void putSerializableDefault(String name, C value) {
	  putSerializable(defaultName, name, value);
  }
  
  /**
   * Same as {@link #putSerializableDefault(String, Serializable)} but can specify custom location/file name
   */
  @TargetApi(8)
  public static <C extends Serializable> void putSerializable(String fileName, String name, C value) {
    ByteArrayOutputStream baos = null;
    ObjectOutputStream oos = null;
    try {
      baos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(baos);
      // Every object reachable from value must be Serializable. Otherwise a
      // NotSerializableException, which is an IOException, is thrown here.
      oos.writeObject(value);
      byte[] data = Base64.encode(baos.toByteArray(), 0);
      // The encoded bytes are ASCII, so the platform charset used by new String does not change
      // them.
      getPreferences(fileName).edit().putString(name, new String(data)).commit();
    } catch (IOException e) {
    	log.logThrowable(e);
      // Unlike the getter, a write failure is not swallowed. It is logged and rethrown unchecked.
      throw new RuntimeException(e);
    } finally {
      // Closing the streams runs after the commit and cannot undo a value that is already stored.
      if (oos != null) {
        try {
          oos.close();
        } catch (IOException e) {
        	log.logThrowable(e);
        }
      }
      if (baos != null) {
        try {
          baos.close();
        } catch (IOException e) {
        	log.logThrowable(e);
        }
      }
    }
  }
  
  public static void putStringDefault(String name, String value) {
	  putString(defaultName, name, value);
  }
  
  /**
   * Same as {@link #putStringDefault(String, String)} but can specify file/location of preference
   */
  public static void putString(String fileName, String name,  String value) {
	    getPreferences(fileName).edit().putString(name, value).commit();
  }




  public static float getFloatDefault(String name, float defaultValue) {
    return getFloat(defaultName, name, defaultValue);
  }

  /**
   * Same as getFloatDefault but uses custom location 
   */
  public static float getFloat(String fileName, String name, float defaultValue) {
    return getPreferences(fileName).getFloat(name, defaultValue);
  }

  public static int getIntDefault(String name, int defaultValue) {
    return getInt(defaultName, name, defaultValue);
  }
  
  /**
   * Retuns int using file name and key
   */
  public static int getInt(String fileName, String name, int defaultValue) {
    return getPreferences(fileName).getInt(name, defaultValue);
  }
  
  public static long getLongDefault(String name, long defaultValue) {
    return getLong(defaultName, name, defaultValue);
  }

  public static long getLong(String fileName, String name, long defaultValue) {
	    return getPreferences(fileName).getLong(name, defaultValue);
  }

  public static void putFloatDefault(String name, float value) {
	  putFloat(defaultName, name, value);
  }
  
  /**
   * Stores a float in the given preference file
   */
  public static void putFloat(String fileName, String name, float value) {
	    getPreferences(fileName).edit().putFloat(name, value).commit();
  }

  public static void putIntDefault(String name, int value) {
	  putInt( defaultName, name, value);
  }
  
  /**
   * put int value using file and name pair
   */
  public static void putInt(String fileName, String name, int value) {
    getPreferences(fileName).edit().putInt(name, value).commit();
  }

  public static void putLongDefault(String name, long value) {
	  putLong(defaultName,  name, value);
  }
  
  /**
   * put long value and file name and key name
   */
  public static void putLong(String fileName, String name, long value) {
    getPreferences(fileName).edit().putLong(name, value).commit();
  }

  /**
   * Removing a key that is not there still commits and leaves the file unchanged.
   */
  public static void remove(String fileName, String key) {
	  getPreferences(fileName).edit().remove(key).commit();
  }
  
  /**
   * Uses the default file name current at call time, as set by setDefaultName.
   */
  public static void removeDefault(String key){
	  remove(defaultName, key);
  }
}
