/*
 * A mutable holder for the logger's tag, thread-info flag, method count and level, with chainable
 * setters. Any instance can be built and changed freely. Only the instance returned by
 * Logger.getSettings() is linked to output: its setters call refresh() on the shared printer after
 * storing the new value.
 */
package app.logging;

import androidx.annotation.StringRes;

import config.LogLevel;
import context.ResourceHelper;

public class LoggerSettings {
    /**
     * These defaults apply wherever a constructor does not set a field: tag "LoggerSettings",
     * thread info off, method count 0 and level FULL.
     */
    private String tag = LoggerSettings.class.getSimpleName();
    private boolean threadInfo = false;
    private int methodCount = 0;
    private LogLevel level = LogLevel.FULL;

    public LoggerSettings() {
    }

    public LoggerSettings(String tag) {
        this.tag = tag;
    }

    /**
     * Resolves the resource id to text once, at construction, and stores the resulting string.
     */
    public LoggerSettings(@StringRes int tagRes) {
        this.tag = ResourceHelper.getString(tagRes);
    }

    public LoggerSettings(Class tagClass) {
        this.tag = tagClass.getSimpleName();
    }

    public LogLevel getLevel() {
        return level;
    }

    public boolean getThreadInfo() {
        return threadInfo;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Constructors never refresh, so Logger can build its settings before its printer exists.
     * Setters compare by identity, so a separate instance with equal values leaves the printer
     * untouched.
     */
    public LoggerSettings setLevel(LogLevel level) {
        this.level = level;
        if (this == Logger.getSettings()) {
            Logger.getPrinter().refresh();
        }
        return this;
    }

    public LoggerSettings setThreadInfo(boolean threadInfo) {
        this.threadInfo = threadInfo;
        if (this == Logger.getSettings()) {
            Logger.getPrinter().refresh();
        }
        return this;
    }

    public LoggerSettings setMethodCount(int methodCount) {
        this.methodCount = methodCount;
        if (this == Logger.getSettings()) {
            Logger.getPrinter().refresh();
        }
        return this;
    }

    public LoggerSettings setTagRes(@StringRes int tagRes) {
        this.tag = ResourceHelper.getString(tagRes);
        if (this == Logger.getSettings()) {
            Logger.getPrinter().refresh();
        }
        return this;
    }

    public LoggerSettings setTagClass(Class tagClass) {
        this.tag = tagClass.getSimpleName();
        if (this == Logger.getSettings()) {
            Logger.getPrinter().refresh();
        }
        return this;
    }

    public LoggerSettings setTag(String tag) {
        this.tag = tag;
        if (this == Logger.getSettings()) {
            Logger.getPrinter().refresh();
        }
        return this;
    }
}
