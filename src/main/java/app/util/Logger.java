package app.util;

import android.util.Log;

import app.ixvavel.api.AppBuildConfig;

/**
 * Android's structured logging facility: Logcat. Log messages for a particular log
 * tag can be enabled or disabled using the {@code adb shell setprop log.tag.<tag>}
 * command.
 *
 * <p>Debug and verbose messages additionally depend on
 * {@link AppBuildConfig#DEBUG}.</p><br>
 *
 * <p><b><i>Tip:</i></b> The best way to log from different classes without
 * changing the log tag every time:</p>
 * <pre><code>
 * public class MyClass {
 *     private static final String LOG_TAG = Logger.tagFor(MyClass.class);
 *     ...
 * }
 * </code></pre>
 *
 */
public class Logger {

    /**
     * The whole tag, prefix included, must fit in 23 characters.
     */
    private static final int MAX_TAG_LENGTH = 23;
    private static final String LOG_PREFIX = "studyhub_";
    /**
     * The prefix takes 9 characters, which leaves 14 for the class part.
     */
    private static final int PREFIX_LENGTH = LOG_PREFIX.length();

    private Logger() {
    }

    /**
     * Send a debug log message.
     * <br><b><i>Note:</i></b> the message is logged if
     * {@link AppBuildConfig#DEBUG} is {@code true} or the tag is loggable at DEBUG level.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     */
    public static void debug(String tag, String msg) {
        // Only this overload replaces a null message with "null". The overload that takes a
        // Throwable passes msg through unchanged.
        if (msg == null)
            msg = "null";
        // This is an OR: debug builds always log, and release builds log only when the tag is
        // enabled at DEBUG.
        if (AppBuildConfig.DEBUG
                || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send a debug log message.
     * <br><b><i>Note:</i></b> the message is logged if
     * {@link AppBuildConfig#DEBUG} is {@code true} or the tag is loggable at DEBUG level.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     * @param t   is an exception to log.
     */
    public static void debug(String tag, String msg, Throwable t) {
        if (AppBuildConfig.DEBUG || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg, t);
        }
    }

    /**
     * Send an error log message.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     */
    public static void error(String tag, String msg) {
        // Error messages are never gated by the build type or by tag settings, and a null message
        // is logged as "null".
        if (msg == null) msg = "null";
        Log.e(tag, msg);
    }

    /**
     * Send an error log message.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     * @param t   is an exception to log.
     */
    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * Send a informational log message.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Send a informational log message.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     * @param t   is an exception to log.
     */
    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    /**
     * Send a verbose log message.
     * <br><b><i>Note:</i></b> the message is logged only if
     * {@link AppBuildConfig#DEBUG} is {@code true} and the tag is loggable at VERBOSE level.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     */
    public static void verbose(String tag, String msg) {
        // Unlike debug, this is an AND: release builds never log verbose messages, even when the
        // tag is enabled.
        if (AppBuildConfig.DEBUG && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    /**
     * Send a verbose log message.
     * <br><b><i>Note:</i></b> the message is logged only if
     * {@link AppBuildConfig#DEBUG} is {@code true} and the tag is loggable at VERBOSE level.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     * @param t   is an exception to log.
     */
    public static void verbose(String tag, String msg, Throwable t) {
        if (AppBuildConfig.DEBUG && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg, t);
        }
    }

    /**
     * Send a warning log message.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     */
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Send a warning log message.
     *
     * @param tag is used to identify the source of a log message.  It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg is the message you would like logged.
     * @param t   is an exception to log.
     */
    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    /**
     * Helper to ensure that prefixed tags don't exceed a maximum length.
     *
     * @param tag class tag.
     * @return valid log tag.
     */
    public static String buildTag(String tag) {
        // A tag longer than 14 characters is cut to 13, so the result is 22 characters, one under
        // the limit. For example, "FixedWidthTransformation" becomes "studyhub_FixedWidthTra". A
        // tag of exactly 14 characters is kept whole and gives 23.
        if (tag.length() > MAX_TAG_LENGTH - PREFIX_LENGTH) {
            return LOG_PREFIX + tag.substring(0, MAX_TAG_LENGTH - PREFIX_LENGTH - 1);
        } else {
            return LOG_PREFIX + tag;
        }
    }

    /**
     * Helper to return a valid log tag for the given class.
     * <br><b><i>Tip:</i></b> The best way to log from different classes without
     * changing the log tag every time:</p>
     * <pre><code>
     * public class MyClass {
     *     private static final String LOG_TAG = Logger.tagFor(MyClass.class);
     *     ...
     * }
     * </code></pre>
     *
     * @param cls used to build the tag.
     * @return valid log tag.
     */
    public static String tagFor(Class<?> cls) {
        // Uses the simple name, so classes with the same name in different packages share a tag,
        // and anonymous classes give an empty simple name.
        String tag = cls.getSimpleName();
        return buildTag(tag);
    }
}
