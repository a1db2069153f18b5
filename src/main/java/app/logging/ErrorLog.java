package app.logging;

import android.content.res.Resources;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.LogLevel;

/**
 * The printer behind Logger: writes values of every kind to the Android log under its tag, at or
 * above its level. debug* writes at DEBUG, dump* and trace* at VERBOSE, log*, logTagged* and print*
 * at INFO; the tagged and trace forms add the calling thread and up to methodCount stack frames.
 * The with* setters change this printer and return it.
 */
public class ErrorLog {

    private static final int JSON_INDENT = 2;

    private String tag = "Logger";
    private boolean threadInfo;
    private int methodCount;
    private LogLevel level = LogLevel.FULL;

    public ErrorLog() {
    }

    public ErrorLog withTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ErrorLog withTagRes(int tagRes) {
        try {
            this.tag = Resources.getSystem().getString(tagRes);
        } catch (Resources.NotFoundException e) {
            this.tag = String.valueOf(tagRes);
        }
        return this;
    }

    public ErrorLog withTagClass(Class tagClass) {
        this.tag = tagClass.getSimpleName();
        return this;
    }

    public ErrorLog withThreadInfo(boolean threadInfo) {
        this.threadInfo = threadInfo;
        return this;
    }

    public ErrorLog withMethodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    public ErrorLog withLevel(LogLevel level) {
        this.level = level;
        return this;
    }

    /** Takes over the values of Logger's shared settings again. */
    public ErrorLog refresh() {
        LoggerSettings settings = Logger.getSettings();
        return withTag(settings.getTag()).withThreadInfo(settings.getThreadInfo())
                .withMethodCount(settings.getMethodCount()).withLevel(settings.getLevel());
    }

    public void logWithLevel(LogLevel messageLevel, String message) {
        emit(priority(messageLevel), false, message);
    }

    public void logTaggedWithLevel(LogLevel messageLevel, String message) {
        emit(priority(messageLevel), true, message);
    }

    public void debugBoolean(boolean b) {
        emit(Log.DEBUG, false, String.valueOf(b));
    }

    public void debugByte(byte b) {
        emit(Log.DEBUG, false, String.valueOf(b));
    }

    public void debugChar(char c) {
        emit(Log.DEBUG, false, String.valueOf(c));
    }

    public void debugDouble(double d) {
        emit(Log.DEBUG, false, String.valueOf(d));
    }

    public void debugException(Exception e) {
        emit(Log.DEBUG, false, Log.getStackTraceString(e));
    }

    public void debugFloat(float v) {
        emit(Log.DEBUG, false, String.valueOf(v));
    }

    public void debugInt(int i) {
        emit(Log.DEBUG, false, String.valueOf(i));
    }

    public void debugJsonArray(JSONArray a) {
        emit(Log.DEBUG, false, json(a));
    }

    public void debugJsonObject(JSONObject o) {
        emit(Log.DEBUG, false, json(o));
    }

    public void debugLong(long l) {
        emit(Log.DEBUG, false, String.valueOf(l));
    }

    public void debugObject(Object o) {
        emit(Log.DEBUG, false, String.valueOf(o));
    }

    public void debugShort(short s) {
        emit(Log.DEBUG, false, String.valueOf(s));
    }

    public void debugString(String m) {
        emit(Log.DEBUG, false, m);
    }

    public void dumpBoolean(boolean b) {
        emit(Log.VERBOSE, false, String.valueOf(b));
    }

    public void dumpByte(byte b) {
        emit(Log.VERBOSE, false, String.valueOf(b));
    }

    public void dumpChar(char c) {
        emit(Log.VERBOSE, false, String.valueOf(c));
    }

    public void dumpDouble(double d) {
        emit(Log.VERBOSE, false, String.valueOf(d));
    }

    public void dumpException(Exception e) {
        emit(Log.VERBOSE, false, Log.getStackTraceString(e));
    }

    public void dumpFloat(float v) {
        emit(Log.VERBOSE, false, String.valueOf(v));
    }

    public void dumpInt(int i) {
        emit(Log.VERBOSE, false, String.valueOf(i));
    }

    public void dumpJsonArray(JSONArray a) {
        emit(Log.VERBOSE, false, json(a));
    }

    public void dumpJsonObject(JSONObject o) {
        emit(Log.VERBOSE, false, json(o));
    }

    public void dumpLong(long l) {
        emit(Log.VERBOSE, false, String.valueOf(l));
    }

    public void dumpObject(Object o) {
        emit(Log.VERBOSE, false, String.valueOf(o));
    }

    public void dumpShort(short s) {
        emit(Log.VERBOSE, false, String.valueOf(s));
    }

    public void dumpString(String m) {
        emit(Log.VERBOSE, false, m);
    }

    public void logBoolean(boolean b) {
        emit(Log.INFO, false, String.valueOf(b));
    }

    public void logByte(byte b) {
        emit(Log.INFO, false, String.valueOf(b));
    }

    public void logChar(char c) {
        emit(Log.INFO, false, String.valueOf(c));
    }

    public void logDouble(double d) {
        emit(Log.INFO, false, String.valueOf(d));
    }

    public void logException(Exception e) {
        emit(Log.INFO, false, Log.getStackTraceString(e));
    }

    public void logFloat(float v) {
        emit(Log.INFO, false, String.valueOf(v));
    }

    public void logInt(int i) {
        emit(Log.INFO, false, String.valueOf(i));
    }

    public void logJsonArray(JSONArray a) {
        emit(Log.INFO, false, json(a));
    }

    public void logJsonObject(JSONObject o) {
        emit(Log.INFO, false, json(o));
    }

    public void logLong(long l) {
        emit(Log.INFO, false, String.valueOf(l));
    }

    public void logObject(Object o) {
        emit(Log.INFO, false, String.valueOf(o));
    }

    public void logShort(short s) {
        emit(Log.INFO, false, String.valueOf(s));
    }

    public void logString(String m) {
        emit(Log.INFO, false, m);
    }

    public void logTaggedBoolean(boolean b) {
        emit(Log.INFO, true, String.valueOf(b));
    }

    public void logTaggedByte(byte b) {
        emit(Log.INFO, true, String.valueOf(b));
    }

    public void logTaggedChar(char c) {
        emit(Log.INFO, true, String.valueOf(c));
    }

    public void logTaggedDouble(double d) {
        emit(Log.INFO, true, String.valueOf(d));
    }

    public void logTaggedException(Exception e) {
        emit(Log.INFO, true, Log.getStackTraceString(e));
    }

    public void logTaggedFloat(float v) {
        emit(Log.INFO, true, String.valueOf(v));
    }

    public void logTaggedInt(int i) {
        emit(Log.INFO, true, String.valueOf(i));
    }

    public void logTaggedJsonArray(JSONArray a) {
        emit(Log.INFO, true, json(a));
    }

    public void logTaggedJsonObject(JSONObject o) {
        emit(Log.INFO, true, json(o));
    }

    public void logTaggedLong(long l) {
        emit(Log.INFO, true, String.valueOf(l));
    }

    public void logTaggedObject(Object o) {
        emit(Log.INFO, true, String.valueOf(o));
    }

    public void logTaggedShort(short s) {
        emit(Log.INFO, true, String.valueOf(s));
    }

    public void logTaggedString(String m) {
        emit(Log.INFO, true, m);
    }

    public void printBoolean(boolean b) {
        emit(Log.INFO, false, String.valueOf(b));
    }

    public void printByte(byte b) {
        emit(Log.INFO, false, String.valueOf(b));
    }

    public void printChar(char c) {
        emit(Log.INFO, false, String.valueOf(c));
    }

    public void printDouble(double d) {
        emit(Log.INFO, false, String.valueOf(d));
    }

    public void printException(Exception e) {
        emit(Log.INFO, false, Log.getStackTraceString(e));
    }

    public void printFloat(float v) {
        emit(Log.INFO, false, String.valueOf(v));
    }

    public void printInt(int i) {
        emit(Log.INFO, false, String.valueOf(i));
    }

    public void printJsonArray(JSONArray a) {
        emit(Log.INFO, false, json(a));
    }

    public void printJsonObject(JSONObject o) {
        emit(Log.INFO, false, json(o));
    }

    public void printLong(long l) {
        emit(Log.INFO, false, String.valueOf(l));
    }

    public void printObject(Object o) {
        emit(Log.INFO, false, String.valueOf(o));
    }

    public void printShort(short s) {
        emit(Log.INFO, false, String.valueOf(s));
    }

    public void printString(String m) {
        emit(Log.INFO, false, m);
    }

    public void traceBoolean(boolean b) {
        emit(Log.VERBOSE, true, String.valueOf(b));
    }

    public void traceByte(byte b) {
        emit(Log.VERBOSE, true, String.valueOf(b));
    }

    public void traceChar(char c) {
        emit(Log.VERBOSE, true, String.valueOf(c));
    }

    public void traceDouble(double d) {
        emit(Log.VERBOSE, true, String.valueOf(d));
    }

    public void traceException(Exception e) {
        emit(Log.VERBOSE, true, Log.getStackTraceString(e));
    }

    public void traceFloat(float v) {
        emit(Log.VERBOSE, true, String.valueOf(v));
    }

    public void traceInt(int i) {
        emit(Log.VERBOSE, true, String.valueOf(i));
    }

    public void traceJsonArray(JSONArray a) {
        emit(Log.VERBOSE, true, json(a));
    }

    public void traceJsonObject(JSONObject o) {
        emit(Log.VERBOSE, true, json(o));
    }

    public void traceLong(long l) {
        emit(Log.VERBOSE, true, String.valueOf(l));
    }

    public void traceObject(Object o) {
        emit(Log.VERBOSE, true, String.valueOf(o));
    }

    public void traceShort(short s) {
        emit(Log.VERBOSE, true, String.valueOf(s));
    }

    public void traceString(String m) {
        emit(Log.VERBOSE, true, m);
    }

    private static int priority(LogLevel messageLevel) {
        switch (messageLevel) {
            case FULL:
            case VERBOSE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                return Log.ASSERT;
        }
    }

    private boolean enabled(int priority) {
        if (level == LogLevel.NONE) {
            return false;
        }
        return level == LogLevel.FULL || priority >= priority(level);
    }

    private static String json(Object value) {
        if (value == null) {
            return "null";
        }
        try {
            return value instanceof JSONObject ? ((JSONObject) value).toString(JSON_INDENT)
                    : ((JSONArray) value).toString(JSON_INDENT);
        } catch (JSONException e) {
            return value.toString();
        }
    }

    private void emit(int priority, boolean withContext, String message) {
        if (!enabled(priority)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (withContext || threadInfo) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        if (withContext && methodCount > 0) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // frames 0-1 are emit and the typed method of this class, 2 is Logger's facade
            for (int i = 3; i < trace.length && i < 3 + methodCount; i++) {
                sb.append("  at ").append(trace[i]).append('\n');
            }
        }
        sb.append(message);
        Log.println(priority, tag, sb.toString());
    }
}
