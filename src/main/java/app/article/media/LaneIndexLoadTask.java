package app.article.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.library.model.Issue;
import app.library.model.Lane;
import app.http.Call;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.HttpResponse2;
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

    private void copyLaneInfo(Issue laneIndex, Lane lane) {
        lane.title = laneIndex.meta.title;
        lane.subtitle = laneIndex.meta.subtitle;
        lane.publisher = laneIndex.meta.publisher;
        lane.publisherId = laneIndex.meta.publisherId;
        lane.cover = laneIndex.meta.cover;
        lane.hero = laneIndex.meta.hero;

        lane.timestamp = System.currentTimeMillis();
    }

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

    private String fetchIndexJson() throws IOException {
        HttpClient2 httpClient = new HttpClient2();
        HttpRequest request = new HttpRequest.Builder().url(this.baseUrl + "index.json").build();
        Call call = httpClient.newCall(request);
        HttpResponse2 response = call.execute();
        if (response.isSuccessful()) {
            return response.body().string();
        }
        return null;
    }

    @Override
    protected Lane doInBackground(Void... params) {
        HttpClient2 httpClient = new HttpClient2();

        try {
            Logger.debug(TAG, "Loading information from lane index");
            String result = fetchIndexJson();

            InputStream content = new ByteArrayInputStream(result.getBytes("utf-8"));
            Issue laneIndex = Issue.fromStream(content);

            String lanePath = savePath;
            ContentStore.writeStringToFile(lanePath + "/index.json", result);
            downloadHeroImage(laneIndex, lanePath);
            copyLaneInfo(laneIndex, lane);
            publishProgress(laneIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lane;
    }

    public void start() {
        if (Build.VERSION.SDK_INT >= 11) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            super.execute();
        }
    }
}
