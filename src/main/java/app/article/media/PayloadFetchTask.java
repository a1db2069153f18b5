/*
 * Requests the permission status for the lane's isbn through ApiClient on a background thread,
 * logs the body when the status is 200, and passes the HttpResult on as the task result.
 */
package app.article.media;

import android.os.AsyncTask;
import android.os.Build;

import app.ixvavel.api.ApiClient;
import app.ixvavel.api.HttpResult;
import app.library.model.Lane;
import app.util.Logger;

public class PayloadFetchTask extends AsyncTask<Void, Void, HttpResult> {

    private static final String TAG = Logger.tagFor(PayloadFetchTask.class);

    private Lane lane;

    public PayloadFetchTask(Lane lane) {
        this.lane = lane;
    }


    @Override
    protected HttpResult doInBackground(Void... params) {
        ApiClient api = ApiClient.getInstance();
        HttpResult result = api.getPermissionStatus(lane.isbn);
        if (result.statusCode == 200) {
            String content = result.readContent();
            Logger.debug(TAG, "Payload: " + content);
        }
        return result;
    }

    /**
     * Uses the thread-pool executor from Honeycomb on, so this request can run alongside other
     * tasks.
     */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            super.execute();
        }
    }
}
