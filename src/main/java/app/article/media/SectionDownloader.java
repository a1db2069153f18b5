/*
 * Downloads one content section into the local folder at config.path and reports progress, state
 * and errors to registered listeners. run() calls downloadSection, which takes one of two paths.
 * The standard path fetches the section HTML, collects the Images and Styles files it references,
 * downloads each one, rewrites image names to SVG placeholder names in full mode, and saves the
 * HTML encrypted. The visual-cover path fetches the hero and media files directly, or through the
 * UrlResolver when the section is private. Progress is a 0 to 1 float built from progressBase, a
 * per-resource progressWeight and progressLimit, and saveFailed carries failure from
 * downloadAndSave back to run().
 */
package app.article.media;

import android.content.Context;

import app.ixvavel.api.ApiClient;
import app.ixvavel.api.HttpResult;
import app.database.ContentStore;
import app.error.NetworkException;
import app.error.ParseException2;
import app.library.model.ContentSection;
import app.library.model.Lane;
import app.storage.DeviceCrypto;
import app.util.FileStreams;
import app.util.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionDownloader implements Runnable {

    /**
     * Values passed to onStateChanged. run() sends only STATE_RUNNING and STATE_DONE; this class
     * never sends STATE_NONE or STATE_IDLE.
     */
    public static final int STATE_NONE = -1;

    public static final int STATE_IDLE = 0;

    public static final int STATE_RUNNING = 1;

    public static final int STATE_DONE = 2;

    private static final String TAG = Logger.tagFor(SectionDownloader.class);

    /**
     * In MODE_FULL every img gets a grey SVG placeholder file, and the placeholder name replaces
     * the real one. In MODE_BASIC the real Images files are downloaded.
     */
    public static final int MODE_FULL = 0;

    public static final int MODE_BASIC = 1;

    private Context context;

    private String title;

    private OkHttpClient httpClient;

    private Integer concurrency = 5;

    private ContentStore fileStore;

    /**
     * Supplies the local root (path), the remote base (url), the isbn used for the device secret
     * and for decrypting downloads, and refreshPermission().
     */
    private Lane config;

    private ContentSection section;

    /**
     * The constructor always overwrites this default.
     */
    private int mode = MODE_BASIC;

    private UrlResolver urlResolver;

    /**
     * Share of overall progress for each finished resource. computeProgressWeight sets it so all
     * resources together add 0.99.
     */
    private float progressWeight = 1.0f;

    /**
     * Progress from finished steps. It is set to 0.1 once the HTML is fetched and grows by
     * progressWeight for each resource that succeeds.
     */
    private float progressBase = 0.0f;

    /**
     * progressBase plus the scaled fraction of the download in flight. notifyProgress drops any
     * value below it, so reported progress does not move backwards.
     */
    private float progressLimit = 0.0f;

    private int resourceCount = 1;

    /**
     * Set when the section HTML cannot be fetched or saving throws IOException. run() checks it
     * after downloadSection and reports onError instead of completion.
     */
    private boolean saveFailed = false;

    /**
     * Created in initialize(). It is guarded by its own monitor in add, remove and every notify
     * method.
     */
    private List<ProgressListener> listeners;

    /**
     * Callbacks run on the thread executing run() while the listeners lock is held. This class
     * invokes onStateChanged, onProgress and onError, and signals completion through STATE_DONE
     * after progress 1.0.
     */
    public static interface ProgressListener {

        public void onStateChanged(int state);

        public void onProgress(float percent);

        public void onComplete();

        public void onError();

    }

    /**
     * Clamps values above 1.0, then drops any value below progressLimit. For example, if a
     * download in flight has pushed progressLimit to 0.6, a later call with 0.5 is ignored. Null
     * entries in the list are skipped.
     */
    private void notifyProgress(float progress) {
        synchronized(listeners) {
            if (progress > 1.0f) {
                progress = 1.0f;
            }

            if (progress < progressLimit) {
                return;
            }
            for (ProgressListener listener : listeners) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }
    }

    private void notifyError() {
        synchronized(listeners) {
            for (ProgressListener listener : listeners) {
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }

    /**
     * Forwards whatever state it is given, despite the parameter name.
     */
    private void notifyStateChanged(int stateIdle) {
        synchronized(listeners) {
            for (ProgressListener listener : listeners) {
                if (listener != null) {
                    listener.onStateChanged(stateIdle);
                }
            }
        }
    }

    /**
     * Only locations carrying the ".___.svg" marker cause a change, and each one replaces every
     * occurrence of the unmarked name. For example, location "Images/a.png.___.svg" turns
     * src="Images/a.png" into src="Images/a.png.___.svg". Unmarked locations give base equal to
     * location and are skipped.
     */
    private String replaceSvgPlaceholders(String html, ArrayList<String> locations) {
        String base;
        for (String location : locations) {
            base = location.replace(".___.svg", "");
            if (location.contains(".___.svg")) {
                html = html.replace(base, location);
            }
        }
        return html;
    }

    public static interface DownloadCallback {
        void onSuccess(String path);
        void onError(String error);
    }

    /**
     * Turns a content URL into a download URL and reports it through the callback. Whether this
     * happens before resolve returns depends on the implementation.
     */
    public static interface UrlResolver {
        public void resolve(String url, DownloadCallback callback);
    }

    /**
     * initialize() must run here, because the notify and listener methods use the list and client
     * it creates.
     */
    public SectionDownloader(Context context, Lane config, ContentSection section, int mode, UrlResolver resolver) {
        this.context = context;
        this.config = config;
        this.section = section;
        this.mode = mode;
        this.urlResolver = resolver;
        this.initialize();
    }

    /**
     * Returns null for a non-2xx response, which downloadAndSave treats as a failed save. Network
     * errors propagate as IOException.
     */
    private String fetchHtml(String contentUrl) throws IOException {
        Request request = new Request.Builder()
                .url(contentUrl)
                .build();
        Response response = this.httpClient.newCall(request).execute();
        String html = null;
        if (response.isSuccessful()) {
            html = response.body().string();
        }
        return html;
    }

    private ArrayList<String> findFontFaceRules(String cssStyle) {
        ArrayList<String> rules = new ArrayList<>();
        // Each match runs from "@font-face" through the first closing brace, so the rule body
        // cannot itself contain braces.
        String pattern = "@font\\-face\\s*\\{[^\\}]*\\}";
        Pattern fontRegex = Pattern.compile(pattern);
        Matcher m = fontRegex.matcher(cssStyle);
        while (m.find()) {
            rules.add(m.group());
        }
        return rules;
    }

    private ArrayList<ArrayList<String>> extractFontUrls(String css) {
        ArrayList<ArrayList<String>> fontUrls = new ArrayList<>();
        ArrayList<String> fontFaceRules = this.findFontFaceRules(css);
        for (String fontFaceRule : fontFaceRules) {
            ArrayList<String> locations = this.extractUrls(fontFaceRule);
            if (locations != null && locations.size() > 0) {
                fontUrls.add(locations);
            }
        }
        return fontUrls;
    }

    /**
     * Takes the text inside url(...) and skips inline sources written as url('data:...'). It
     * strips one leading and one trailing quote and drops a single leading "../". For example,
     * url("../Fonts/a.ttf") becomes Fonts/a.ttf, which downloadResource resolves against the
     * content root.
     */
    private ArrayList<String> extractUrls(String style) {
        ArrayList<String> urls = new ArrayList<>();
        String pattern = "url\\s*\\(([^\\)]*)\\)";
        Pattern fontRegex = Pattern.compile(pattern);
        Matcher m = fontRegex.matcher(style);
        while (m.find()) {
            String url = m.group(1).trim();
            if (url.startsWith("'data:")) {
                continue;
            }
            url = url.replaceAll("^['\"]|['\"]$", "");
            if (url.startsWith("../")) {
                url = url.substring(3);
            }
            urls.add(url);
        }
        return urls;
    }

    private ArrayList<String> extractImportUrls(String style) {
        ArrayList<String> urls = new ArrayList<>();
        String pattern = "@import\\s*url\\s*\\((.*)\\);";
        Pattern fontRegex = Pattern.compile(pattern);
        Matcher m = fontRegex.matcher(style);
        while (m.find()) {
            String url = m.group(1).trim();
            if (url.endsWith(".css")) {
                url = "Styles/" + url;
            }
            urls.add(url);
        }
        return urls;
    }

    /**
     * Parses the HTML with HtmlCleaner and collects img sources starting with "Images" and
     * stylesheet hrefs starting with "Styles". The result is free of duplicates and lists images
     * first, in document order.
     */
    private ArrayList<String> extractResourceLocations(String html) {
        Logger.debug(TAG, "retrieveResourceLocations luu");
        ArrayList<String> locations = new ArrayList<String>();
        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode doc = cleaner.clean(html);
        TagNode[] imageElements = doc.getElementsByName("img", true);
        for (int i = 0; i < imageElements.length; i++) {
            String imageName = imageElements[i].getAttributeByName("src");
            if (this.mode == MODE_FULL) {
                if (imageName != null && !imageName.equals("")) {
                    // the placeholder name is what gets collected and later swapped into the html
                    imageName = imageName + ".___.svg";
                    String widthAvalue = imageElements[i].getAttributeByName("width");
                    String heightAvalue = imageElements[i].getAttributeByName("height");
                    // Defaults are used when the tag has no width or height. A value that is not a
                    // plain integer, such as "50%", makes parseInt throw and the default is kept.
                    int width = 480;
                    int height = 800;

                    try {
                        if (widthAvalue != null && !widthAvalue.equals("")) {
                            width = Integer.parseInt(widthAvalue);
                        }
                    } catch (NumberFormatException e) {
                        width = 480;
                    }
                    try {
                        if (heightAvalue != null && !heightAvalue.equals("")) {
                            height = Integer.parseInt(heightAvalue);
                        }
                    } catch (NumberFormatException e) {
                        height = 800;
                    }
                    // The containment check keeps a src such as "../../x" from creating a
                    // placeholder outside the content folder.
                    String placeholderPath = this.config.path + "/" + imageName;
                    if (this.isInsideContentFolder(placeholderPath)) {
                        this.writePlaceholderImage(placeholderPath, width, height);
                    }
                }
            }

            // In full mode this is the placeholder name, and its file already exists.
            // downloadResource therefore returns true for it without any network request.
            if (imageName != null) {
                if (imageName.startsWith("Images") && !locations.contains(imageName)) {
                    locations.add(imageName);
                }
            }
        }

        // The recursive search compares the rel value case-insensitively, so rel="Stylesheet" also
        // matches.
        TagNode[] stylesheetElements = doc.getElementsByAttValue("rel", "stylesheet", true, false);
        for (int i = 0; i < stylesheetElements.length; i++) {
            String stylesheetName = stylesheetElements[i].getAttributeByName("href");
            if (stylesheetName != null) {
                if (stylesheetName.startsWith("Styles") && !locations.contains(stylesheetName)) {
                    locations.add(stylesheetName);
                }
            }
        }

        return locations;
    }

    /**
     * Leaves 0.01 for the final notifyProgress(1.0f) in run(). With 3 locations each adds 0.33, so
     * the base goes 0.1, 0.43, 0.76, 1.09, and the last value is clamped to 1.0. With zero
     * locations the weight is never applied, because there is nothing to loop over.
     */
    private void computeProgressWeight(int locationCount) {
        if (locationCount == 0) {
            this.progressWeight = 0.99f;
        } else {
            this.progressWeight = 0.99f / locationCount;
        }
    }

    /**
     * Canonicalizing resolves "..", and adding the trailing separator stops a sibling such as
     * "/data/book2" from passing as inside "/data/book". The root folder itself does not count as
     * inside, and any IOException counts as outside.
     */
    private boolean isInsideContentFolder(String filePath) {
        try {
            String basePath = new File(this.config.path + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(filePath).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An existing file is kept as is. Otherwise it writes a half-transparent grey rectangle at the
     * tag's size, so the page layout matches before the real image arrives.
     */
    private boolean writePlaceholderImage(String filePath, int width, int height) {
        if (FileStreams.isFile(filePath)) {
            return true;
        }
        String svgString = String.format("<svg width=\"%d\" height=\"%d\" xmlns=\"http://www.w3.org/2000/svg\"><g><rect width=\"%d\" height=\"%d\" fill=\"#e6e6e6\" fill-opacity=\"0.5\"/></g></svg>", width, height, width, height);
        return ContentStore.writeFakeImage(filePath, svgString);
    }

    /**
     * A resource that fails does not advance progressBase, but its location is still returned, so
     * replaceSvgPlaceholders sees the full list.
     */
    private ArrayList<String> downloadResources(String html) {
        Logger.debug(TAG, "Downloading all resource required by content");
        ArrayList<String> locations = this.extractResourceLocations(html);
        this.resourceCount = locations.size();
        this.computeProgressWeight(locations.size());
        for (String location : locations) {
            if (!this.downloadResource(location)) {
                continue;
            }
            this.progressBase += this.progressWeight;
            this.notifyProgress(this.progressBase);
        }
        return locations;
    }

    /**
     * The encrypted file is written last. Because downloadStandardSection skips sections whose
     * file already exists, a run that fails before this point is tried again next time.
     */
    private void downloadAndSave(String contentUrl, String filename) {
        Logger.debug(TAG, "Download and save all needed content to local: " + contentUrl);
        try {
            String html = this.fetchHtml(contentUrl);
            if (html == null) {
                this.saveFailed = true;
                return;
            }
            this.progressBase = 0.1f;
            this.notifyProgress(0.1f);
            ArrayList<String> locations = this.downloadResources(html);
            Logger.debug(TAG, "Required resources downloaded, saving content");
            // The key comes from the isbn, so the content can only be read back with the same
            // device secret.
            String secret = DeviceCrypto.buildDeviceSecret(this.config.isbn);
            html = replaceSvgPlaceholders(html, locations);
            this.fileStore.saveEncryptedContent(html, filename, secret);
        } catch (IOException e) {
            e.printStackTrace();
            this.saveFailed = true;
        }
    }

    /**
     * A malformed URL is only logged. It does not set saveFailed, so run() can still report
     * success.
     */
    private void downloadFile(String contentUrl, String filename) {
        try {
            URL url = new URL(contentUrl);
            this.fileStore.decryptDownloadToFile(this.config.isbn, filename, url, null);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private boolean downloadStylesheetResources(String css) {
        ArrayList<String> importUrls = this.extractImportUrls(css);

        boolean allDone = true;
        for (String url : importUrls) {
            boolean result = this.downloadResource(url);
            if (result == false) {
                allDone = false;
            }
        }

        ArrayList<ArrayList<String>> fontUrls = this.extractFontUrls(css);
        for (ArrayList<String> locations : fontUrls) {
            boolean found = false;
            for (String location : locations) {
                boolean result = this.downloadResource(location);
                if (result) {
                    found = true;
                }
            }
            if (found == false) {
                allDone = false;
            }
        }

        return allDone;
    }

    /**
     * The stylesheet's imports and fonts are attempted before the CSS is written. It returns false
     * on a non-2xx response or an IOException.
     */
    private boolean downloadStylesheet(String contentUrl, String filename) {
        try {
            Request request = new Request.Builder()
                    .url(contentUrl)
                    .build();
            Response response = this.httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String css = response.body().string();
                this.downloadStylesheetResources(css);
                return ContentStore.writeStringToFile(filename, css);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The callback scales the download's own fraction by progressWeight and adds it to
     * progressBase. For example, with weight 0.33, base 0.43 and a callback value of 0.5,
     * progressLimit becomes 0.595 and that value is reported.
     */
    private boolean downloadWithProgress(String contentUrl, String filename) {
        if (FileStreams.isFile(filename)) {
            return true;
        }
        return ContentStore.downloadWithProgress(filename, contentUrl, new ContentStore.ProgressListener() {
            @Override
            public void onProgress(float percent) {
                percent = percent * progressWeight;
                progressLimit = progressBase + percent;
                notifyProgress(progressLimit);
            }
        });
    }

    /**
     * Public sections fetch hero and media directly. Private ones require refreshPermission()
     * above zero, and each resolves the url built from config.url plus its own path.
     */
    private void downloadSectionFiles(ContentSection section) throws ParseException2, NetworkException {
        // This URL is built before the type check and is used only for the hero. Media builds its
        // own URL below.
        String contentUrl = this.config.url + section.hero;
        // Public hero and media still go through downloadResource. Names that do not start with
        // Fonts, Images or Styles, or that already exist, are not downloaded. A type that is
        // neither public nor private downloads nothing.
        if (section.type.equalsIgnoreCase("public")) {
            if (section.hero != null && section.hero.trim().length() > 0) {
                this.downloadResource(section.hero);
            }
            if (section.media != null && section.media.trim().length() > 0) {
                this.downloadResource(section.media);
            }
        } else if (section.type.equalsIgnoreCase("private")) {
            // This requires a positive value, while hasDownloadPermission accepts any nonzero
            // value.
            if (this.config.refreshPermission() > 0) {
                if (section.hero != null && section.hero.trim().length() > 0) {
                    this.resolveAndDownload(section.hero, contentUrl);
                }
                if (section.media != null && section.media.trim().length() > 0) {
                    this.resolveAndDownload(section.media, this.config.url + section.media);
                }
            }
        }
    }

    /**
     * Skips paths outside the folder and files already present. Resolver errors are ignored and do
     * not set saveFailed.
     */
    private void resolveAndDownload(String resource, String contentUrl) {
        final String filePath = this.config.path + "/" + resource;
        if (!this.isInsideContentFolder(filePath)) {
            return;
        }
        if (FileStreams.isFile(filePath)) {
            return;
        }
        this.urlResolver.resolve(contentUrl, new DownloadCallback() {
            public void onSuccess(String url) {
                downloadFile(url, filePath);
            }
            public void onError(String message) {
            }
        });
    }

    /**
     * Returns true for a file already present and false for a path outside the folder or an
     * unrecognized prefix. For example, "Images/a.png" in basic mode goes to downloadWithProgress.
     * In full mode, Images are fetched only when the section has a visual cover; otherwise the
     * name is the placeholder, whose file already exists.
     */
    private boolean downloadResource(String remoteLocation) {
        Logger.debug(TAG, "Downloading resource: " + remoteLocation);
        String filename = this.config.path + "/" + remoteLocation;
        if (!this.isInsideContentFolder(filename)) {
            return false;
        }
        if (FileStreams.isFile(filename)) {
            return true;
        }
        String contentUrl = this.config.url + remoteLocation;
        if (this.mode == MODE_FULL) {
            if (remoteLocation.startsWith("Fonts")) {
                return this.downloadWithProgress(contentUrl, filename);
            }
            if (this.section.hasVisualCover() && remoteLocation.startsWith("Images")) {
                return this.downloadWithProgress(contentUrl, filename);
            }
            if (remoteLocation.startsWith("Styles")) {
                return this.downloadStylesheet(contentUrl, filename);
            }
        } else if (this.mode == MODE_BASIC) {
            if (remoteLocation.startsWith("Fonts")) {
                return this.downloadWithProgress(contentUrl, filename);
            }
            if (remoteLocation.startsWith("Images")) {
                return this.downloadWithProgress(contentUrl, filename);
            }
            if (remoteLocation.startsWith("Styles")) {
                return this.downloadStylesheet(contentUrl, filename);
            }
        }
        return false;
    }

    /**
     * Sections with a visual cover get only their hero and media files. All others are fetched as
     * HTML with their linked resources.
     */
    private void downloadSection(ContentSection section) throws ParseException2, NetworkException {
        Logger.debug(TAG, "Downloading section: " + section.name);

        if (!section.hasVisualCover()) {
            this.downloadStandardSection(section);
        } else {
            this.downloadSectionFiles(section);
        }
    }

    /**
     * section.name is both the local file name and the remote path suffix. The private check here
     * is case-sensitive, so a type of "Private" takes the public branch. A resolved path of null
     * downloads nothing.
     */
    private void downloadStandardSection(ContentSection section) throws ParseException2, NetworkException {
        final String filePath = this.config.path + "/" + section.name;
        if (!this.isInsideContentFolder(filePath)) {
            return;
        }
        if (FileStreams.fileExists(filePath)) {
            return;
        }
        Logger.debug(TAG, "Downloading standard section: " + section.name);
        Logger.debug(TAG, "Finding section download url");
        String contentUrl = this.config.url + section.name;
        if (section.type.equals("private")) {
            if (this.hasDownloadPermission(this.config)) {
                this.urlResolver.resolve(contentUrl, new DownloadCallback() {
                    public void onSuccess(String path) {
                        if (path != null) {
                            downloadAndSave(path, filePath);
                        }
                    }
                    public void onError(String message) {
                    }
                });
            } else {
                Logger.debug(TAG, "User have no permission to download");
            }
        } else if (contentUrl != null) {
            this.downloadAndSave(contentUrl, filePath);
        }
    }

    /**
     * Returns null for a non-200 status, and for a missing "url", since optString then returns an
     * empty string that fails the "http" check. A JSON error also leaves the result null.
     */
    private String requestDownloadUrl(String remoteLocation) throws ParseException2, NetworkException {
        HttpResult result = ApiClient.getInstance().getPrivateContent(this.config, remoteLocation);
        if (result.statusCode != HttpURLConnection.HTTP_OK) {
            return null;
        }
        String downloadUrl = null;
        try {
            JSONObject response = new JSONObject(result.readContent());
            downloadUrl = response.optString("url");
            if (downloadUrl == null || downloadUrl.startsWith("http") == false) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    /**
     * Follows the same steps and return rules as requestDownloadUrl.
     */
    private String requestFileUrl(String remoteLocation) throws ParseException2, NetworkException {
        HttpResult result = ApiClient.getInstance().getPrivateContent(this.config, remoteLocation);
        if (result.statusCode != HttpURLConnection.HTTP_OK) {
            return null;
        }
        String downloadUrl = null;
        try {
            JSONObject response = new JSONObject(result.readContent());
            downloadUrl = response.optString("url");
            if (downloadUrl == null || downloadUrl.startsWith("http") == false) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    /**
     * Any nonzero value from refreshPermission counts as permission.
     */
    private boolean hasDownloadPermission(Lane lane) {
        int permission = lane.refreshPermission();
        return permission != 0;
    }

    private void initialize() {
        this.httpClient = new OkHttpClient();
        this.fileStore = new ContentStore(this.context);
        this.listeners = new ArrayList<>();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setConcurrency(Integer concurrency) {
        this.concurrency = concurrency;
    }

    /**
     * Uses the same lock as notification, so adding or removing waits while callbacks are being
     * delivered.
     */
    public void addListener(ProgressListener listener) {
        synchronized(this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        synchronized(this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Reports running and 0.0, then downloads, then either onError or 1.0 followed by STATE_DONE.
     * Only ParseException2 and NetworkException are turned into onError here. saveFailed is never
     * reset, so running the same instance again after a failed save reports onError again.
     */
    public void run() {
        try {
            this.notifyStateChanged(STATE_RUNNING);
            this.notifyProgress(0.0f);

            this.downloadSection(this.section);
            if (this.saveFailed) {
                this.notifyError();
                return;
            }
            this.notifyProgress(1.0f);

            this.notifyStateChanged(STATE_DONE);

        } catch(ParseException2 e) {
            this.notifyError();
        } catch (NetworkException e) {
            this.notifyError();
        }

    }

    public String getTitle() {
        return this.title;
    }

    public Integer getConcurrency() {
        return this.concurrency;
    }

}
