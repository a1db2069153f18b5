/*
 * A static facade that sends every logging call to one shared ErrorLog printer. The printer is
 * built once at class load from the values in a shared LoggerSettings. Later changes made through
 * that settings object's setters make the printer refresh. Calls come in families (debug, log,
 * logTagged, trace, dump, print), with one method per primitive, String, Object, Exception and
 * JSON type, and each passes its argument unchanged to the printer method of the same name. The
 * with* methods configure the printer directly and return whatever it returns, so callers can
 * chain.
 */
package app.logging;

import androidx.annotation.StringRes;

import config.LogLevel;
import org.json.JSONArray;
import org.json.JSONObject;

public class Logger {

    /**
     * This field must stay declared before printer. Static initializers run top to bottom, so
     * settings has to be non-null when the printer initializer reads it; swapping the two would
     * throw a NullPointerException during class loading. It is built with the tag "Logger", the
     * simple name of this class, and takes the LoggerSettings defaults for everything else.
     */
    private static LoggerSettings settings = new LoggerSettings(Logger.class.getSimpleName());
    /**
     * The printer is built once from the settings values. With the defaults it starts with tag
     * "Logger", thread info off, method count 0 and level FULL. It is never reassigned here, so
     * every static method below goes through this one instance.
     */
    private static volatile ErrorLog printer = new ErrorLog()
            .withTag(settings.getTag())
            .withThreadInfo(settings.getThreadInfo())
            .withMethodCount(settings.getMethodCount())
            .withLevel(settings.getLevel());

    /**
     * The constructor is protected and empty because all members are static. Subclasses such as
     * AppLogger can extend the class, but code outside the package that is not a subclass cannot
     * construct it.
     */
    protected Logger() {
    }

    /**
     * Returns the live shared settings object, so its setters affect output. Each setter compares
     * itself to this instance and calls printer.refresh() on a match.
     */
    public static LoggerSettings getSettings() {
        return settings;
    }

    /**
     * Exposes the shared printer so that LoggerSettings can call refresh() after one of its values
     * changes.
     */
    public static ErrorLog getPrinter() {
        return printer;
    }

    /**
     * Debug family: each method passes its value unchanged to the same-named printer method, and
     * nothing is formatted here.
     */
    public static void debugLong(long l) {
        printer.debugLong(l);
    }

    public static void debugDouble(double d) {
        printer.debugDouble(d);
    }

    public static void debugShort(short s) {
        printer.debugShort(s);
    }

    public static void debugString(String message) {
        printer.debugString(message);
    }

    public static void debugObject(Object object) {
        printer.debugObject(object);
    }

    public static void debugException(Exception exception) {
        printer.debugException(exception);
    }

    public static void debugJsonObject(JSONObject jsonObject) {
        printer.debugJsonObject(jsonObject);
    }

    public static void debugJsonArray(JSONArray jsonArray) {
        printer.debugJsonArray(jsonArray);
    }

    // Shorthand for logWithLevel at DEBUG level
    public static void logDebug(String message) {
        // Goes through logWithLevel rather than the printer directly, so both entry points end in
        // the same printer.logWithLevel call.
        logWithLevel(LogLevel.DEBUG, message);
    }


    /**
     * The with* methods act on the printer directly, not on settings. To change settings in a way
     * that triggers refresh(), use the setters on the object from getSettings() instead.
     */
    public static ErrorLog withThreadInfo(boolean showThreadInfo) {
        return printer.withThreadInfo(showThreadInfo);
    }

    public static ErrorLog withTagRes(@StringRes int tagRes) {
        return printer.withTagRes(tagRes);
    }

    public static void debugByte(byte b) {
        printer.debugByte(b);
    }

    public static void debugBoolean(boolean b) {
        printer.debugBoolean(b);
    }

    public static ErrorLog withTag(String tag) {
        return printer.withTag(tag);
    }

    public static void debugInt(int i) {
        printer.debugInt(i);
    }

    /**
     * tagClass is a raw Class, so any class can supply the tag.
     */
    public static ErrorLog withTagClass(Class tagClass) {
        return printer.withTagClass(tagClass);
    }

    public static void debugFloat(float v) {
        printer.debugFloat(v);
    }

    public static ErrorLog withMethodCount(int methodCount) {
        return printer.withMethodCount(methodCount);
    }

    public static void debugChar(char c) {
        printer.debugChar(c);
    }

    public static ErrorLog withLevel(LogLevel level) {
        return printer.withLevel(level);
    }

    /**
     * Log family: plain forwards with the same one-argument shapes as the debug family.
     */
    public static void logInt(int i) {
        printer.logInt(i);
    }

    public static void logLong(long l) {
        printer.logLong(l);
    }

    public static void logFloat(float v) {
        printer.logFloat(v);
    }

    public static void logString(String message) {
        printer.logString(message);
    }

    public static void logChar(char c) {
        printer.logChar(c);
    }

    public static void logByte(byte b) {
        printer.logByte(b);
    }

    public static void logBoolean(boolean b) {
        printer.logBoolean(b);
    }

    public static void logShort(short s) {
        printer.logShort(s);
    }

    public static void logDouble(double d) {
        printer.logDouble(d);
    }

    public static void logObject(Object object) {
        printer.logObject(object);
    }

    public static void logException(Exception e) {
        printer.logException(e);
    }

    public static void logJsonObject(JSONObject jsonObject) {
        printer.logJsonObject(jsonObject);
    }

    public static void logJsonArray(JSONArray jsonArray) {
        printer.logJsonArray(jsonArray);
    }

    //tagged

    public static void logTaggedInt(int i) {
        // Tagged variants of the log family; each forwards to the printer's logTagged method for
        // the same type.
        printer.logTaggedInt(i);
    }

    public static void logTaggedLong(long l) {
        printer.logTaggedLong(l);
    }

    public static void logTaggedFloat(float v) {
        printer.logTaggedFloat(v);
    }

    public static void logTaggedString(String message) {
        printer.logTaggedString(message);
    }

    public static void logTaggedChar(char c) {
        printer.logTaggedChar(c);
    }

    public static void logTaggedByte(byte b) {
        printer.logTaggedByte(b);
    }

    public static void logTaggedBoolean(boolean b) {
        printer.logTaggedBoolean(b);
    }

    public static void logTaggedShort(short s) {
        printer.logTaggedShort(s);
    }

    public static void logTaggedDouble(double d) {
        printer.logTaggedDouble(d);
    }

    public static void logTaggedObject(Object object) {
        printer.logTaggedObject(object);
    }

    public static void logTaggedException(Exception e) {
        printer.logTaggedException(e);
    }

    public static void logTaggedJsonObject(JSONObject jsonObject) {
        printer.logTaggedJsonObject(jsonObject);
    }

    public static void logTaggedJsonArray(JSONArray jsonArray) {
        printer.logTaggedJsonArray(jsonArray);
    }


    /**
     * Generic entry point that takes an explicit LogLevel. For example, logDebug("x") arrives here
     * as logWithLevel(DEBUG, "x") and becomes printer.logWithLevel(DEBUG, "x").
     */
    public static void logWithLevel(LogLevel level, String message) {
        printer.logWithLevel(level, message);
    }


    /**
     * Tagged counterpart of logWithLevel; logDebugTagged calls it with the level fixed to DEBUG.
     */
    public static void logTaggedWithLevel(LogLevel level, String message) {
        printer.logTaggedWithLevel(level, message);
    }

    public static void logDebugTagged(String message) {
        logTaggedWithLevel(LogLevel.DEBUG, message);
    }


    /**
     * Trace family: the same thirteen argument types, each forwarded unchanged.
     */
    public static void traceInt(int i) {
        printer.traceInt(i);
    }

    public static void traceLong(long l) {
        printer.traceLong(l);
    }

    public static void traceFloat(float v) {
        printer.traceFloat(v);
    }

    public static void traceString(String message) {
        printer.traceString(message);
    }

    public static void traceChar(char c) {
        printer.traceChar(c);
    }

    public static void traceByte(byte b) {
        printer.traceByte(b);
    }

    public static void traceBoolean(boolean b) {
        printer.traceBoolean(b);
    }

    public static void traceShort(short s) {
        printer.traceShort(s);
    }

    public static void traceDouble(double d) {
        printer.traceDouble(d);
    }

    public static void traceObject(Object object) {
        printer.traceObject(object);
    }

    public static void traceJsonObject(JSONObject jsonObject) {
        printer.traceJsonObject(jsonObject);
    }

    public static void traceJsonArray(JSONArray jsonArray) {
        printer.traceJsonArray(jsonArray);
    }

    public static void traceException(Exception e) {
        printer.traceException(e);
    }


    /**
     * Dump family, forwarded the same way as the others.
     */
    public static void dumpInt(int i) {
        printer.dumpInt(i);
    }

    public static void dumpLong(long l) {
        printer.dumpLong(l);
    }

    public static void dumpFloat(float v) {
        printer.dumpFloat(v);
    }

    public static void dumpString(String message) {
        printer.dumpString(message);
    }

    public static void dumpChar(char c) {
        printer.dumpChar(c);
    }

    public static void dumpByte(byte b) {
        printer.dumpByte(b);
    }

    public static void dumpBoolean(boolean b) {
        printer.dumpBoolean(b);
    }

    public static void dumpShort(short s) {
        printer.dumpShort(s);
    }

    public static void dumpDouble(double d) {
        printer.dumpDouble(d);
    }

    public static void dumpObject(Object object) {
        printer.dumpObject(object);
    }

    public static void dumpJsonObject(JSONObject jsonObject) {
        printer.dumpJsonObject(jsonObject);
    }

    public static void dumpJsonArray(JSONArray jsonArray) {
        printer.dumpJsonArray(jsonArray);
    }

    public static void dumpException(Exception e) {
        printer.dumpException(e);
    }


    /**
     * Print family, the last group. Like the rest of the class, it holds no state of its own and
     * depends entirely on the printer field.
     */
    public static void printInt(int i) {
        printer.printInt(i);
    }

    public static void printLong(long l) {
        printer.printLong(l);
    }

    public static void printFloat(float v) {
        printer.printFloat(v);
    }

    public static void printString(String message) {
        printer.printString(message);
    }

    public static void printChar(char c) {
        printer.printChar(c);
    }

    public static void printByte(byte b) {
        printer.printByte(b);
    }

    public static void printBoolean(boolean b) {
        printer.printBoolean(b);
    }

    public static void printShort(short s) {
        printer.printShort(s);
    }

    public static void printDouble(double d) {
        printer.printDouble(d);
    }

    public static void printObject(Object object) {
        printer.printObject(object);
    }

    public static void printJsonObject(JSONObject jsonObject) {
        printer.printJsonObject(jsonObject);
    }

    public static void printJsonArray(JSONArray jsonArray) {
        printer.printJsonArray(jsonArray);
    }

    public static void printException(Exception e) {
        printer.printException(e);
    }

}
