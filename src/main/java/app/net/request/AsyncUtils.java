package app.net.request;

/**
 * Callbacks of asynchronous API requests.
 */
public class AsyncUtils {

    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    public interface ErrorCallback {
        void onError(ApiError error);
    }
}
