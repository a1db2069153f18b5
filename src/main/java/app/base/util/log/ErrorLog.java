package app.base.util.log;

import android.util.Log;

import app.util.Logger;

/**
 * Logs caught exceptions under the tag of the class that owns the log.
 */
public class ErrorLog {

    private final String tag;

    public ErrorLog(Class<?> owner) {
        this.tag = Logger.tagFor(owner);
    }

    public void logThrowable(Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
