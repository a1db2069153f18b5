package app.prefs;

/**
 * Subclass of {@link SharedPrefs} without members of its own.
 */
public class SharedPrefsBase extends SharedPrefs {

  /**
   * Protected so that only subclasses or this package can create an instance; every member it
   * inherits is static.
   */
  protected SharedPrefsBase() {}
}
