package app.support;

import android.util.Log;

import melnevex.lib.app.AppConfig;
import melnevex.lib.debug.BuildEnvironment;

/**
 * Provide tagged log for including in log content
 */

public class TaggedLog {

  /**
   * Tag by forming in format: "ob_[class_name]". The tag's length must not exceed 23 characters
   */
  private static final int MAX_TAG_LENGTH = 23;
  private static final String TAG_PREFIX = "ob_";
  /**
   * The tag budget left for the class name is 23 - 3 = 20 characters.
   */
  private static final int prefixLength = TAG_PREFIX.length();

  public static void debug(String tag, String msg) {

    // Every level goes through the same environment check, so all output is on or off together.
    if (isLoggable()) {

      Log.d(tag, msg);
    }
  }

  public static void debug(String tag, String msg, Throwable thr) {

    if (isLoggable()) {

      Log.d(tag, msg, thr);
    }
  }

  public static void error(String tag, String msg) {

    if (isLoggable()) {

      Log.e(tag, msg);
    }
  }

  public static void error(String tag, String msg, Throwable thr) {

    if (isLoggable()) {

      Log.e(tag, msg, thr);
    }
  }

  public static void info(String tag, String msg) {

    if (isLoggable()) {

      Log.i(tag, msg);
    }
  }

  public static void info(String tag, String msg, Throwable thr) {

    if (isLoggable()) {

      Log.i(tag, msg, thr);
    }
  }

  public static void verbose(String tag, String msg) {

    if (isLoggable()) {

      Log.v(tag, msg);
    }
  }

  public static void verbose(String tag, String msg, Throwable thr) {

    if (isLoggable()) {

      Log.v(tag, msg, thr);
    }
  }

  public static void warn(String tag, String msg) {

    if (isLoggable()) {

      Log.w(tag, msg);
    }
  }

  public static void warn(String tag, String msg, Throwable thr) {

    if (isLoggable()) {

      Log.w(tag, msg, thr);
    }
  }

  // Logging is enabled only when the environment code is 0
  private static boolean isLoggable() {

    return BuildEnvironment.Environment2.getEnvironment(AppConfig.getInstance().getContext()) == 0;
  }

  /**
   * Return tag from the given class
   *
   * @param cls the class need to be greped for log's tag
   * @return the tag is created from the given class
   */
  public static String tagOf(Class cls) {

    // The simple name drops the package, so classes with the same name in different packages share
    // a tag.
    return makeTag(cls.getSimpleName());
  }

  /**
   * Limit tag's length by chopping too long expression of given tag
   *
   * @return tag's with maximum length is defined in the constant MAX_TAG_LENGTH
   */
  public static String makeTag(String tag) {

    // Names up to 20 characters are kept whole, e.g. "SimpleDialog" becomes "ob_SimpleDialog".
    if (tag.length() > MAX_TAG_LENGTH - prefixLength) {

      // A 25-character name keeps its first 19 characters, giving a 22-character tag.
      return TAG_PREFIX + tag.substring(0, (MAX_TAG_LENGTH - prefixLength) - 1);
    }

    return TAG_PREFIX + tag;
  }
}
