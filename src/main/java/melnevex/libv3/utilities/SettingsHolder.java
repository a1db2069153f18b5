/*
 * Runs a batch of RoboSpice requests through one SpiceManager and reports once, after every
 * request has either succeeded or failed. Requests are queued with addRequest and started by
 * executeAll. Each outcome comes back to this object as the RequestListener, is added to results
 * or errors, and decrements pendingCount. When the count reaches zero the callback receives both
 * lists; set it before executeAll, since an empty batch reports at once.
 */
package melnevex.libv3.utilities;

import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class SettingsHolder<T> implements RequestListener<T> {
    private static final String TAG = "MultirequestReactive";

    private List<SpringAndroidSpiceRequest<T>> requests = new ArrayList<>();
    private List<T> results = new ArrayList<>();
    private List<SpiceException> errors = new ArrayList<>();
    private SpiceManager spiceManager;
    /**
     * Raised once for each request started and lowered once for each outcome.
     */
    private int pendingCount = 0;
    private MultiRequestCallback<T> callback;

    public SettingsHolder(SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
        this.pendingCount = 0;
        this.requests.clear();
    }

    private void notifyIfDone() {
        Log.i(TAG, "checkCallBack: count " + this.pendingCount);

        // Example: with three requests, two successes and one failure take the count 3, 2, 1, 0,
        // and only the last outcome triggers onAllFinished.
        if (this.pendingCount == 0) {
            if (this.callback != null) {
                this.callback.onAllFinished(this.results, this.errors);
                Log.i(TAG, "checkCallBack: finished request");
            }
        }
    }

    public void setCallback(MultiRequestCallback<T> callback) {
        this.callback = callback;
    }

    public void addRequest(SpringAndroidSpiceRequest<T> request) {
        this.requests.add(request);
    }

    public void executeAll() {
        if (this.requests.size() > 0) {
            for (SpringAndroidSpiceRequest<T> request : this.requests) {
                this.spiceManager.execute(request, this);
                this.pendingCount += 1;
                Log.i(TAG, "excuteMultiRequest: count " + this.pendingCount);
            }
        } else {
            this.notifyIfDone();
        }
    }

    /**
     * Clears the queue and the count but keeps results and errors from earlier batches.
     */
    public void reset() {
        this.pendingCount = 0;
        this.requests.clear();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        errors.add(spiceException);
        pendingCount -= 1;
        notifyIfDone();
    }

    @Override
    public void onRequestSuccess(T t) {
        results.add(t);
        pendingCount -= 1;
        notifyIfDone();
    }

    public interface MultiRequestCallback<T> {

        void onAllFinished(List<T> results, List<SpiceException> errors);

    }
}
