package app.util;

/**
 * A callback for a value reported by a running task. Reports come in through onResult or
 * onProgress and reach onSuccess, so a subclass overrides the step it cares about.
 */
public abstract class Callback<T> {

    public void onResult(T value) {
        onProgress(value);
    }

    public void onProgress(T value) {
        onSuccess(value);
    }

    public void onSuccess(T value) {
    }
}
