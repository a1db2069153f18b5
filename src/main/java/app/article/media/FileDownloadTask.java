/*
 * Downloads one section's media file into the lane folder on a background thread and publishes
 * percent progress. Public media come straight from lane.url. Private media first ask ApiClient
 * for a download URL and are saved with a ".private" suffix. The stream passes through
 * ContentStore.decryptStreamToFile. The task's result is 1 on success and 0 on any failure. API
 * network and parse errors also reach the listener, so setListener must be called before start to
 * receive them.
 */
package app.article.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.ixvavel.api.ApiClient;
import app.ixvavel.api.HttpResult;
import app.error.NetworkException;
import app.error.ParseException2;
import app.library.model.ContentSection;
import app.library.model.Lane;
import okhttp3.OkHttpClient;
import app.database.ContentStore;
import app.util.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadTask extends AsyncTask<Void, Integer, Integer> {
    public static ConcurrentHashMap<String, FileDownloadTask> tasks = new ConcurrentHashMap<>();

    private ContentStore fileStore;
    private Lane lane;
    private ContentSection entry;
    private DownloadListener listener;

    /**
     * Taken from Content-Length; HttpURLConnection gives -1 when the server doesn't send one.
     */
    private int totalBytes;

    public FileDownloadTask(Context context, Lane lane, ContentSection entry) {
        super();
        this.lane = lane;
        this.entry = entry;
        fileStore = new ContentStore(context);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A missing media path, or one with a ".." segment, ends the task with 0 before any
        // network access.
        if (entry.media == null || !isWithinLaneFolder(entry.media)) {
            return 0;
        }
        String destinationPath = lane.path + "/" + entry.media;

        InputStream input = null;
        if (entry.type.equalsIgnoreCase("private")) {
            destinationPath += ".private";
        }

        String url = null;

        // A non-200 status returns 0 without notifying the listener. NetworkException triggers
        // onFailure and ParseException2 triggers onAbort. A JSON error leaves url null, which
        // returns 0.
        if (entry.type.equalsIgnoreCase("private")) {
            try {
                ApiClient client = ApiClient.getInstance();
                HttpResult result = client.getPrivateContent(lane, entry.media);
                if (result.statusCode != 200) {
                    return 0;
                }
                try {
                    JSONObject json = new JSONObject(result.readContent());
                    url = json.optString("url");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (NetworkException e) {
                if (listener != null) {
                    listener.onFailure();
                }
                return 0;
            } catch (ParseException2 e) {
                if (listener != null) {
                    listener.onAbort();
                }
                return 0;
            }
            if (url == null) {
                return 0;
            }
        } else {
            // optString gives an empty string rather than null for a missing key on the private
            // branch above. That empty URL then fails in new URL, lands in the IOException catch,
            // and returns 0.
            url = lane.url + entry.media;
        }

        OkHttpClient httpClient = new OkHttpClient();
        try {
            URL u = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);

            totalBytes = urlConnection.getContentLength();

            input = urlConnection.getInputStream();
            boolean saved = fileStore.decryptStreamToFile(lane.isbn, destinationPath, input, new Callback<Integer>() {
                @Override
                public void onProgress(Integer progress) {
                    // Scales bytes so far against totalBytes. For example, 512 of 2048 gives 25.
                    int percent = (int) (progress * 100.0 / totalBytes);

                    publishProgress(percent);
                }
            });
            if (!saved) {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        return 1;
    }

    private static boolean isWithinLaneFolder(String relativePath) {
        for (String part : relativePath.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * From Honeycomb on, execute() runs tasks one at a time, so the thread-pool executor is used
     * to let several downloads run in parallel.
     */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            super.execute();
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }


    /**
     * Both callbacks are invoked from doInBackground, so they run on the background thread rather
     * than the UI thread.
     */
    public interface DownloadListener {

        public void onFailure();

        public void onAbort();
    }
}
