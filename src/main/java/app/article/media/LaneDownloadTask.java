/*
 * Downloads every section of a lane index into the lane folder, one section at a time on a
 * background thread. Sections without a visual cover are HTML pages. For those, downloadPage
 * fetches the page, downloads the images and stylesheets it references, and stores it encrypted
 * only if all of them arrived. Sections with a visual cover go through processVisibility, which
 * downloads their hero and media either plainly or through the private-content API. Stylesheet
 * handling recurses through imports and font faces. The count of processed sections is published
 * after each one. Network or parse errors from the API stop the loop and are reported through
 * ErrorCallback.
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
import app.library.model.Issue;
import app.library.model.Lane;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.database.ContentStore;
import app.util.Callback;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

public class LaneDownloadTask extends AsyncTask<Void, Integer, Void> {
    public static ConcurrentHashMap<String, LaneDownloadTask> tasks = new ConcurrentHashMap<>();

    private ContentStore fileStore;
    /**
     * One client is shared by every stylesheet and page request this task makes.
     */
    private OkHttpClient httpClient;
    private Lane lane;
    private Issue laneIndex;

    private ErrorCallback listener;
    private Callback<Integer> progressListener;

    /**
     * Incremented once per finished section and read by getProgress.
     */
    private int progress;

    public LaneDownloadTask(Context context, Lane lane, Issue laneIndex) {
        super();
        this.lane = lane;
        this.laneIndex = laneIndex;
        httpClient = new OkHttpClient();
        fileStore = new ContentStore(context);
    }

    /**
     * Public sections go through the prefix-based downloadResource. Private sections are
     * downloaded only when refreshPermission returns a positive status, and then through
     * downloadPrivate. Other types are ignored. Exceptions propagate and end the whole section
     * loop.
     */
    private void processVisibility(ContentSection entry) throws ParseException2, NetworkException {
        if (entry.type.equalsIgnoreCase("public")) {
            if (entry.hero != null && entry.hero.trim().length() > 0) {
                downloadResource(entry.hero);
            }
            if (entry.media != null && entry.media.trim().length() > 0) {
                downloadResource(entry.media);
            }
        } else if (entry.type.equalsIgnoreCase("private")) {
            int status = lane.refreshPermission();
            if (status > 0) {
                if (entry.hero != null && entry.hero.trim().length() > 0) {
                    downloadPrivate(entry.hero);
                }
                if (entry.media != null && entry.media.trim().length() > 0) {
                    downloadPrivate(entry.media);
                }
            }
        }
    }

    /**
     * Any segment equal to "..", split on either slash, rejects the path. For example,
     * "Images/../x" is refused.
     */
    private static boolean isWithinLaneFolder(String relativePath) {
        for (String part : relativePath.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The file is stored as path plus ".private", and an existing one returns true with no API
     * call. Only http or https URLs from the JSON are followed. The result is whether the file
     * exists afterwards, not what decryptDownloadToFile returned. A non-200 status, bad JSON or a
     * bad URL gives false.
     */
    private boolean downloadPrivate(String path) throws ParseException2, NetworkException {
        if (!isWithinLaneFolder(path)) {
            return false;
        }
        String destinationPath = lane.path + "/" + path + ".private";
        File destinationFile = new File(destinationPath);
        if (destinationFile.isFile()) {
            return true;
        }

        ApiClient client = ApiClient.getInstance();

        String url = null;
        HttpResult result = client.getPrivateContent(lane, path);
        if (result.statusCode != 200) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(result.readContent());
            url = json.optString("url");

            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                fileStore.decryptDownloadToFile(lane.isbn, destinationPath, new URL(url), null);
                return destinationFile.isFile();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Images and Fonts are saved as fetched. Styles are fetched, their imports and font sources
     * are resolved through this same method, and the CSS is written only when everything
     * succeeded. Any other prefix returns false.
     */
    private boolean downloadResource(String path) {
        String relativePath = path;
        if (!isWithinLaneFolder(relativePath)) {
            return false;
        }
        String destinationPath = lane.path + "/" + relativePath;
        File destinationFile = new File(destinationPath);
        if (destinationFile.isFile()) {
            return true;
        }

        boolean result = false;

        String url = lane.url + relativePath;

        if (relativePath.startsWith("Images") || relativePath.startsWith("Fonts")) {
            try {
                result = ContentStore.downloadToFile(destinationPath, new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else if (relativePath.startsWith("Styles")) {
            String cssContent = null;
            try {
                Request request = new Request.Builder().url(url).build();
                Call call = httpClient.newCall(request);
                Response response = call.execute();

                // result starts true so a stylesheet with no imports and no fonts is written. An
                // unsuccessful HTTP status returns false right away.
                result = true;
                if (response.isSuccessful())
                    cssContent = response.body().string();
                else
                    return false;

                ArrayList<String> imports = extractImports(cssContent);
                for (String stylesheet : imports) {
                    boolean done = downloadResource(stylesheet);
                    if (!done)
                        result = false;
                }

                ArrayList<ArrayList<String>> fontUrls = extractFontUrls(cssContent);
                for (ArrayList<String> font : fontUrls) {
                    boolean rc = false;
                    for (String fontUrl : font) {
                        boolean done = downloadResource(fontUrl);
                        if (done) {
                            rc = true;
                        }
                    }
                    // As elsewhere, a face only needs one of its sources to succeed.
                    if (rc == false) {
                        result = false;
                    }
                }
                // Because the CSS is saved only after its dependencies succeed, a stylesheet with
                // a missing font stays absent. The next run then retries it instead of taking the
                // existing-file shortcut.
                if (result) {
                    result = ContentStore.writeStringToFile(destinationPath, cssContent);
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    /**
     * The page path is entry.name, and an existing file ends the call. The HTML is stored
     * encrypted through encryptString only when every referenced image and stylesheet downloaded.
     * Otherwise nothing is written, so a later run fetches the page again.
     */
    private void downloadPage(ContentSection entry) throws ParseException2, NetworkException {
        String relativePath = entry.name;
        if (!isWithinLaneFolder(relativePath)) {
            return;
        }
        String destinationPath = lane.path + "/" + relativePath;
        File destinationFile = new File(destinationPath);
        if (destinationFile.isFile()) {
            return;
        }

        String url = lane.url + relativePath;
        if (entry.type.equalsIgnoreCase("private")) {
            // Only a status of exactly 0 stops here, whereas processVisibility requires a positive
            // status.
            int status = lane.refreshPermission();
            if (status == 0) {
                return;
            }

            ApiClient client = ApiClient.getInstance();
            HttpResult result = client.getPrivateContent(lane, entry.name);
            if (result.statusCode != 200) {
                return;
            }
            try {
                JSONObject json = new JSONObject(result.readContent());
                url = json.optString("url");
                // optString gives an empty string for a missing key, which fails the scheme check
                // and returns quietly.
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        String content = null;
        try {
            Request request = new Request.Builder().url(url).build();
            Call call = httpClient.newCall(request);
            Response response = call.execute();

            if (response.isSuccessful())
                content = response.body().string();
            else
                return;

            ArrayList<String> resources = extractHtmlAssets(content);
            boolean rc = true;
            for (String res : resources) {
                if (downloadResource(res) == false) {
                    rc = false;
                }
            }
            if (rc == false) {
                return;
            }
            fileStore.encryptString(lane.isbn, destinationPath, content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<String> findFontFaces(String css) {
        ArrayList<String> results = new ArrayList<String>();
        Pattern pattern = Pattern.compile("@font\\-face\\s*\\{[^\\}]*\\}", 0);
        Matcher matcher = pattern.matcher(css);
        while (matcher.find()) {
            String face = matcher.group();
            results.add(face);
        }
        return results;
    }

    /**
     * Faces without a usable url() are dropped so they are not counted as failed fonts.
     */
    private ArrayList<ArrayList<String>> extractFontUrls(String css) {
        ArrayList<ArrayList<String>> results = new ArrayList<>();
        ArrayList<String> faces = findFontFaces(css);
        for (String face : faces) {
            ArrayList<String> urls = extractUrls(face);
            if (urls != null && urls.size() > 0) {
                results.add(urls);
            }
        }
        return results;
    }

    /**
     * For example, url('../Fonts/b.ttf') becomes Fonts/b.ttf. Values starting with "'data:" are
     * skipped.
     */
    private ArrayList<String> extractUrls(String css) {
        ArrayList<String> results = new ArrayList<>();
        Pattern pattern = Pattern.compile("url\\s*\\(([^\\)]*)\\)");
        Matcher matcher = pattern.matcher(css);
        while (matcher.find()) {
            String found = matcher.group(1);
            found = found.trim();

            if (found.startsWith("'data:")) {
                continue;
            }

            found = found.replaceAll("^['\"]|['\"]$", "").trim();

            if (found.startsWith("../")) {
                found = found.substring(3);
            }
            results.add(found);
        }
        return results;
    }

    /**
     * A bare file name ending in ".css" is placed under "Styles/", so url(print.css) becomes
     * Styles/print.css.
     */
    private ArrayList<String> extractImports(String css) {
        ArrayList<String> results = new ArrayList<String>();
        Pattern pattern = Pattern.compile("@import\\s*url\\s*\\((.*)\\);", 0);
        Matcher matcher = pattern.matcher(css);
        while (matcher.find()) {
            String found = matcher.group(1);
            found = found.trim();
            if (found.endsWith(".css")) {
                found = "Styles/" + found;
            }
            results.add(found);
        }
        return results;
    }

    /**
     * Collects img src values under "Images" first, then stylesheet hrefs under "Styles", without
     * duplicates. References outside these folders are not downloaded and are not required for the
     * page to be saved.
     */
    private ArrayList<String> extractHtmlAssets(String html) {
        ArrayList<String> results = new ArrayList<String>();

        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode root = cleaner.clean(html);

        // find all images
        TagNode[] nodes = root.getElementsByName("img", true);
        for (int i = 0; i < nodes.length; ++i) {
            TagNode node = nodes[i];
            String src = node.getAttributeByName("src");
            if (src != null && src.startsWith("Images")) {
                if (results.contains(src) == false) {
                    results.add(src);
                }
            }
        }

        TagNode[] styles = root.getElementsByAttValue("rel", "stylesheet", true, false);
        for (int i = 0; i < styles.length; ++i) {
            TagNode node = styles[i];
            String href = node.getAttributeByName("href");
            if (href != null && href.startsWith("Styles")) {
                if (results.contains(href) == false) {
                    results.add(href);
                }
            }
        }

        return results;
    }

    /**
     * A null index or section list does nothing. Progress runs from 1 to the section count as each
     * section finishes, whether or not its files arrived. NetworkException calls onFailure and
     * ParseException2 calls onAbort, in both cases on the background thread and leaving the
     * remaining sections unprocessed.
     */
    @Override
    protected Void doInBackground(Void... params) {
        if (laneIndex == null || laneIndex.sections == null) {
            return null;
        }

        progress = 0;
        try {
            for (ContentSection section : laneIndex.sections) {
                if (!section.hasVisualCover()) {
                    downloadPage(section);
                } else {
                    processVisibility(section);
                }
                publishProgress(++progress);
            }
        } catch (app.error.NetworkException e) {
            if (listener != null) {
                listener.onFailure();
            }
        } catch (app.error.ParseException2 e) {
            if (listener != null) {
                listener.onAbort();
            }
        }
        return null;
    }

    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            super.execute();
        }
    }

    /**
     * Returns the number of sections processed so far, not a percentage.
     */
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressListener == null) {
            return;
        }
        progressListener.onProgress(values[0]);
    }

    public void setErrorListener(ErrorCallback listener) {
        this.listener = listener;
    }

    public void setProgressListener(Callback<Integer> callback) {
        this.progressListener = callback;
    }

    public interface ErrorCallback {

        public void onFailure();

        public void onAbort();
    }
}
