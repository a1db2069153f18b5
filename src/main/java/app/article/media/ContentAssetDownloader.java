/*
 * Downloads a lane's stylesheets, the stylesheets they import, the fonts their @font-face rules
 * name, and finally the lane's hero image. run() drives the sequence. downloadArchiveResources
 * reads archive.html from baseUrl and feeds its stylesheet links to downloadResource.
 * downloadResource picks downloadFont or downloadCss by the path's leading folder, and downloadCss
 * loops back through downloadCssResources into downloadResource for nested files. Stylesheets and
 * fonts are fetched from lane.url and stored under lane.path, while archive.html and the hero
 * image use baseUrl. Failures are printed or ignored, and run ends quietly on any exception.
 */
package app.article.media;

import android.content.Context;

import app.library.model.Issue;
import app.library.model.Lane;
import app.database.ContentStore;
import app.util.AppUtils;
import app.util.FileStreams;
import app.util.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class ContentAssetDownloader implements Runnable {

    private static final String TAG = Logger.tagFor(ContentAssetDownloader.class);
    private Lane lane;
    private String baseUrl;
    private boolean useSecureHost;
    private Context context;
    private Issue laneIndex;

    public ContentAssetDownloader(Context context, String baseUrl, boolean useSecureHost, Lane lane, Issue laneIndex) {
        this.baseUrl = baseUrl;
        this.lane = lane;
        this.useSecureHost = useSecureHost;

        // lanes from this host are saved under the "@preview" directory
        if (this.useSecureHost == false) {
            if (baseUrl != null && baseUrl.startsWith("http://s.content.example/")) {
                this.useSecureHost = true;
            }
        }
        this.context = context;
        this.laneIndex = laneIndex;
    }

    /**
     * An import that fails makes the whole result false. A font face, however, counts as satisfied
     * if any one of its url() sources downloads. For example, a face listing a woff and a ttf
     * source where only the woff arrives still leaves result true.
     */
    private boolean downloadCssResources(String cssContent) {
        boolean result = true;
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
            if (rc == false) {
                result = false;
            }
        }
        return result;
    }


    /**
     * Dependencies are fetched before the stylesheet text itself is written. The return value
     * reflects only the fetch and the write: it is false when fetchDocument returns null or
     * reading the body throws IOException.
     */
    private boolean downloadCss(String url, String destinationPath) {
        boolean result = false;
        String cssContent = null;
        try {
            Response stylesheetResponse = AppUtils.fetchDocument(url);
            if (stylesheetResponse != null) {
                cssContent = stylesheetResponse.body().string();

                downloadCssResources(cssContent);

                result = ContentStore.writeStringToFile(destinationPath, cssContent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The hero path comes from the index meta and is skipped when blank or when it holds a ".."
     * segment. The URL is baseUrl plus the hero path, and the file is saved at destinationPath
     * plus "/" plus the same path. So "Images/hero.jpg" ends up at <dir>/Images/hero.jpg. A URL
     * that doesn't parse throws MalformedURLException up to run.
     */
    private void downloadHeroImage(Issue laneIndex, String destinationPath) throws MalformedURLException {
        if (laneIndex.meta.hero != null && laneIndex.meta.hero.trim().length() > 0
                && isWithinLaneFolder(laneIndex.meta.hero)) {
            String url = baseUrl + laneIndex.meta.hero;
            Logger.debug(TAG, "download lane hero url: " + url);

            ContentStore.downloadToFile(destinationPath + "/" + laneIndex.meta.hero, new URL(url));
        }
    }

    /**
     * An existing file counts as success, so repeated runs don't fetch the same font again. No
     * progress callback is passed.
     */
    private boolean downloadFont(String url, String destinationPath) {
        if (FileStreams.isFile(destinationPath)) {
            return true;
        }

        return ContentStore.downloadWithProgress(destinationPath, url, null);
    }

    /**
     * Each stylesheet's individual result is ignored, and a null response skips the step entirely.
     * An IOException while reading the body propagates to run, which then skips the hero image.
     */
    private void downloadArchiveResources() throws IOException {
        OkHttpClient httpClient = new OkHttpClient();
        Response response = AppUtils.fetchDocument(baseUrl + "archive.html");

        if (response != null) {
            String archiveContent = response.body().string();

            Logger.debug(TAG, "downloadAndSaveResourceFromArchieve: ");
            ArrayList<String> stylesheets = extractStylesheets(archiveContent);
            for (String stylesheet : stylesheets) {
                downloadResource(stylesheet);
            }
        }
    }


    /**
     * Paths with a ".." segment are rejected, and a file already on disk short-circuits to true.
     * Only paths starting with "Fonts" or "Styles" lead to a download. Anything else, such as
     * "Images/a.png", returns false without a network call.
     */
    private boolean downloadResource(String path) {
        Logger.debug(TAG, "Downloading resource: " + path);
        String relativePath = path;
        if (!isWithinLaneFolder(relativePath)) {
            return false;
        }
        String destinationPath = lane.path + "/" + relativePath;

        if (FileStreams.isFile(destinationPath)) {
            return true;
        }

        boolean result = false;

        // The URL is joined with no separator, so lane.url must supply its own trailing slash for
        // "Styles/main.css" to resolve under it.
        String url = lane.url + relativePath;

        if (relativePath.startsWith("Fonts")) {
            result = downloadFont(url, destinationPath);
        } else if (relativePath.startsWith("Styles")) {
            result = downloadCss(url, destinationPath);
        }

        return result;
    }

    /**
     * Splits on both forward and back slashes and rejects any segment that is exactly "..". For
     * example, "Styles/../x" returns false, but "a..b/c" passes because only whole segments are
     * compared. An empty path yields one empty segment and returns true.
     */
    private static boolean isWithinLaneFolder(String relativePath) {
        for (String part : relativePath.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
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
     * Faces with no usable url() are dropped here, so downloadCssResources never counts them as
     * failed fonts.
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
     * Values starting with "'data:" are skipped. One leading and one trailing quote are stripped,
     * and a leading "../" is removed. For example, url("../Fonts/a.woff") becomes Fonts/a.woff, a
     * path relative to the lane root.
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
     * HtmlCleaner tolerates malformed markup. Elements with rel="stylesheet" are searched
     * recursively and matched case-insensitively. Only hrefs under "Styles" are kept, without
     * duplicates and in document order.
     */
    private ArrayList<String> extractStylesheets(String html) {
        ArrayList<String> results = new ArrayList<String>();

        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode root = cleaner.clean(html);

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
     * Archive resources come first, then the hero image. If the archive step throws, the catch
     * below skips the hero download as well.
     */
    @Override
    public void run() {
        try {
            Logger.debug(TAG, "Loading information content css and font");

            downloadArchiveResources();

            String lanePath = new ContentStore(context).getLaneDirectory(lane.isbn);

            String destinationPath = lanePath;
            if (useSecureHost) {
                // The suffix is appended to the directory name itself, with no slash. For example,
                // ".../123" becomes ".../123@preview".
                destinationPath += "@preview";
            }

            downloadHeroImage(laneIndex, destinationPath);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
