/*
 * Callback receiving either the successful result or an ErrorData describing the failure.
 */
package melnevex.lib.ookbeeme.service;

public interface ResultCallback<T> {
    void onRequestSuccess(T data);

    void onRequestFailure(ErrorData data);
}
