/*
 * Loads a lane's index.json from baseUrl and saves a copy at savePath/index.json. It then
 * downloads the cover image, copies the index metadata into the Lane built in the constructor, and
 * returns that Lane. The parsed Issue is published as progress before the Lane is returned. Any
 * exception along the way, including a failed index fetch, makes the result null.
 */
package app.article.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.library.model.Issue;
import app.library.model.Lane;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.database.ContentStore;
import app.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class LaneIndexLoadTask extends AsyncTask<Void, Issue, Lane> {
    private static final String TAG = Logger.tagFor(LaneIndexLoadTask.class);

    private String baseUrl;
    private boolean cacheEnabled;
    private ContentStore fileStore;
    private Context context;
    private Lane lane;

    private String laneId;
    private String savePath;


    /**
     * The Lane is built here from laneId, baseUrl and savePath, and the index metadata is copied
     * into it later.
     */
    public LaneIndexLoadTask(Context context, String baseUrl, boolean cacheEnabled, String laneId, String savePath) {
        super();
        this.context = context;
        this.baseUrl = baseUrl;
        this.cacheEnabled = cacheEnabled;
        fileStore = new ContentStore(context);

        this.cacheEnabled = true;
        this.laneId = laneId;
        this.savePath = savePath;
        this.lane = new Lane(this.laneId, this.baseUrl, this.savePath);
    }

    /**
     * The timestamp records when the metadata was copied, using the device clock in milliseconds.
     */
    private void copyLaneInfo(Issue laneIndex, Lane lane) {
        lane.title = laneIndex.meta.title;
        lane.subtitle = laneIndex.meta.subtitle;
        lane.publisher = laneIndex.meta.publisher;
        lane.publisherId = laneIndex.meta.publisherId;
        lane.cover = laneIndex.meta.cover;
        lane.hero = laneIndex.meta.hero;

        lane.timestamp = System.currentTimeMillis();
    }

    /**
     * Despite its name, this downloads meta.cover, not meta.hero. The cover is skipped when blank
     * or when it holds a ".." segment, and is otherwise saved at destinationPath plus "/" plus the
     * cover path.
     */
    private void downloadHeroImage(Issue laneIndex, String destinationPath) throws MalformedURLException {
        if (laneIndex.meta.cover != null && laneIndex.meta.cover.trim().length() > 0
                && isWithinLaneFolder(laneIndex.meta.cover)) {
            String url = baseUrl + laneIndex.meta.cover;
            ContentStore.downloadToFile(destinationPath + "/" + laneIndex.meta.cover, new URL(url));
        }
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
     * Returns null on a non-success status and throws IOException on transport errors.
     */
    private String fetchIndexJson() throws IOException {
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(this.baseUrl + "index.json").build();
        Call call = httpClient.newCall(request);
        Response response = call.execute();
        if (response.isSuccessful()) {
            return response.body().string();
        }
        return null;
    }

    @Override
    protected Lane doInBackground(Void... params) {
        OkHttpClient httpClient = new OkHttpClient();

        try {
            Logger.debug(TAG, "Loading information from lane index");
            // A null result makes getBytes below throw, which the catch turns into a null task
            // result.
            String result = fetchIndexJson();

            InputStream content = new ByteArrayInputStream(result.getBytes("utf-8"));
            Issue laneIndex = Issue.fromStream(content);

            String lanePath = savePath;
            // The index is written before the cover download. If the cover then fails, index.json
            // stays on disk even though the task returns null.
            ContentStore.writeStringToFile(lanePath + "/index.json", result);
            downloadHeroImage(laneIndex, lanePath);
            copyLaneInfo(laneIndex, lane);
            // The Issue reaches onProgressUpdate on the UI thread before onPostExecute receives
            // the Lane.
            publishProgress(laneIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return lane;
    }

    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            super.execute();
        }
    }
}
