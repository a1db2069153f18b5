/*
 * SpiceManager subclass that runs RoboSpice requests or cache reads and passes the results to a
 * ResultCallback, converting each SpiceException into an ErrorData. Unlike JsonErrorSpiceRequest,
 * it treats server errors as unknown errors and needs a non-null callback, because every listener
 * calls the callback directly. The loadNonNull variants discard null results, so the callback can
 * receive neither call when nothing usable is returned.
 */
package melnevex.lib.ookbeeme.service;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleSpiceRequest extends SpiceManager {

    public SimpleSpiceRequest(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }

    /**
     * Client errors carry the parsed JSON body, or null when it fails to parse, and no network
     * maps to the connection error. Every other cause, including any exception thrown while
     * mapping, maps to ErrorData.unknownError().
     */
    private ErrorData toServiceError(SpiceException e) {
        ErrorData errorData;
        try {
            if (e.getCause() instanceof org.springframework.web.client.HttpClientErrorException) {
                String errorContent = ((org.springframework.web.client.HttpClientErrorException) e.getCause()).getResponseBodyAsString();

                JSONObject json = null;
                try {
                    json = new JSONObject(errorContent);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                errorData = new ErrorData(json);
            } else if (e.getCause() instanceof com.octo.android.robospice.exception.NoNetworkException) {
                errorData = ErrorData.getConnectionError();
            } else {
                errorData = ErrorData.unknownError();
            }
        } catch (Exception exception) {
            errorData = ErrorData.unknownError();
        }
        return errorData;
    }


    public <T> void loadWithCache(com.octo.android.robospice.request.SpiceRequest<T> request, Object cacheKey, long cacheExpiryDuration, final ResultCallback<T> callback) {
        super.execute(request, cacheKey, cacheExpiryDuration, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // A failure whose ErrorData reports cancellation is still delivered here, unlike
                // in loadWithoutCache.
                callback.onRequestFailure(toServiceError(e));
            }

            @Override
            public void onRequestSuccess(T result) {
                callback.onRequestSuccess(result);
            }
        });
    }

    public <T> void loadWithoutCache(com.octo.android.robospice.request.SpiceRequest<T> request, final ResultCallback<T> callback) {
        super.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorData errorData = toServiceError(e);
                // Cancelled requests end here without notifying the callback.
                if (errorData.isCancelled())
                    return;
                callback.onRequestFailure(errorData);
            }

            @Override
            public void onRequestSuccess(T result) {
                callback.onRequestSuccess(result);
            }
        });
    }

    /**
     * Reads only from the cache for the given class and key, with no network request; a null
     * result is discarded instead of passed on.
     */
    public <T> void loadNonNull(Class<T> clazz, Object cacheKey, long cacheExpiryDuration, final ResultCallback<T> callback) {
        super.getFromCache(clazz, cacheKey, cacheExpiryDuration, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                callback.onRequestFailure(toServiceError(e));
            }

            @Override
            public void onRequestSuccess(T result) {
                if (result == null)
                    return;
                callback.onRequestSuccess(result);
            }
        });
    }

    /**
     * Returns cached data while it is within the expiry, otherwise runs the request; a null result
     * is discarded here as well.
     */
    public <T> void loadNonNullCached(com.octo.android.robospice.request.SpiceRequest<T> request, Object cacheKey, long cacheExpiryDuration, final ResultCallback<T> callback) {
        super.getFromCacheAndLoadFromNetworkIfExpired(request, cacheKey, cacheExpiryDuration, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                callback.onRequestFailure(toServiceError(e));
            }

            @Override
            public void onRequestSuccess(T result) {
                if (result == null)
                    return;
                callback.onRequestSuccess(result);
            }
        });
    }

}
