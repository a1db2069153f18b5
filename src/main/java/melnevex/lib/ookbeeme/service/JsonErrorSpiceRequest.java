/*
 * SpiceManager subclass that runs RoboSpice requests and hands each outcome to a ResultCallback,
 * turning each SpiceException into an ErrorData by inspecting its cause. Both load methods accept
 * a null callback and then do nothing. Only loadWithoutCache drops errors whose ErrorData reports
 * cancellation. cancelAllRequests is overridden with an empty body, so calling it on this manager
 * cancels nothing.
 */
package melnevex.lib.ookbeeme.service;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonErrorSpiceRequest extends SpiceManager {

    public JsonErrorSpiceRequest(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }

    /**
     * Maps the cause: a 4xx client error becomes ErrorData built from the JSON body, or from null
     * JSON if the body does not parse. No network gives the connection error, a 5xx server error
     * gives the unavailable error, and anything else gives the exception message with code 991.
     * Any exception thrown during mapping also gives the 991 form.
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
            } else if (e.getCause() instanceof org.springframework.web.client.HttpServerErrorException) {
                errorData = ErrorData.getUnavailableError();
            } else {
                errorData = new ErrorData(e.getMessage(), 991);
            }
        } catch (Exception exception) {
            errorData = new ErrorData(e.getMessage(), 991);
        }
        return errorData;
    }


    /**
     * Executes with the given cache key and expiry; unlike loadWithoutCache, a cancelled failure
     * is still passed to the callback.
     */
    public <T> void loadWithCache(com.octo.android.robospice.request.SpiceRequest<T> request, Object cacheKey, long cacheExpiryDuration, final ResultCallback<T> callback) {
        super.execute(request, cacheKey, cacheExpiryDuration, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                if (callback == null)
                    return;

                callback.onRequestFailure(toServiceError(e));
            }

            @Override
            public void onRequestSuccess(T result) {
                if (callback == null)
                    return;

                callback.onRequestSuccess(result);
            }
        });
    }

    public <T> void loadWithoutCache(com.octo.android.robospice.request.SpiceRequest<T> request, final ResultCallback<T> callback) {
        super.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                if (callback == null)
                    return;
                ErrorData errorData = toServiceError(e);
                // A cancelled request is dropped silently, so the callback receives neither
                // success nor failure.
                if (errorData.isCancelled())
                    return;
                callback.onRequestFailure(errorData);
            }

            @Override
            public void onRequestSuccess(T result) {
                if (callback == null)
                    return;
                callback.onRequestSuccess(result);
            }
        });
    }

    @Override
    public void cancelAllRequests() {
        // intentionally empty
    }

}
