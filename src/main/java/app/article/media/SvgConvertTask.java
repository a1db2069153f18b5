/*
 * AsyncTask that downloads the real files behind a page's lazy placeholders, shows a progress
 * wheel for each, and reports each processed item to a ProgressListener on the UI thread. Each
 * entry's src names a placeholder ending in .___.svg, and the download goes to that name with the
 * suffix removed. After a success, the placeholder path is passed to recordCached. After the loop,
 * downloadPage writes the bookKey string, encrypted with the device secret for location.isbn, to
 * the current section's file.
 */
package app.article.media;

import android.content.Context;
import android.os.AsyncTask;

import app.database.ContentStore;
import app.library.model.ContentSection;
import app.library.model.Issue;
import app.library.model.Lane;
import app.library.model.ReaderSettings;
import app.storage.DeviceCrypto;
import app.util.FileStreams;

import com.ixvavel.gapp.ui.views.ArticleWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SvgConvertTask extends AsyncTask<ArrayList<ReaderSettings>, String, ArrayList<String>> {

    Lane location;
    Issue pages;
    int pageIndex;
    String bookKey;

    Context context;
    ArticleWebView webView;


    ProgressListener downloadTask = null;

    /**
     * Called on the UI thread once per downloaded entry with its src, whether the download
     * succeeded or not.
     */
    public static interface ProgressListener {
        void onItemProgress(String urls);
    }


    public SvgConvertTask(ProgressListener taskListener, Lane location, Issue pages, String bookKey, int printablePage, Context context, ArticleWebView webView) {
        this.downloadTask = taskListener;
        this.location = location;
        this.pages = pages;
        this.pageIndex = printablePage;
        this.context = context;
        this.webView = webView;
        this.bookKey = bookKey;
    }

    private static boolean staysInside(String base, String target) {
        try {
            String dir = new File(base + "/").getCanonicalPath();
            String path = new File(target).getCanonicalPath();
            return path.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hands the placeholder path to ContentStore.deleteFile once the real file has been
     * downloaded.
     */
    private void recordCached(String target) {
        ContentStore.deleteFile(target);
    }

    private void downloadPage() {
        ContentSection page = pages.sections.get(pageIndex);
        String target = location.path + "/" + page.name;
        if (!staysInside(location.path, target)) {
            return;
        }
        new ContentStore(context).saveEncryptedContent(bookKey, target,
                DeviceCrypto.buildDeviceSecret(location.isbn));
    }

    @Override
    protected ArrayList<String> doInBackground(ArrayList<ReaderSettings>... params) {
        ArrayList<String> loadedUrls = new ArrayList<>();

        // Only the first argument list is used; any further lists passed to execute are ignored.
        for (ReaderSettings ev : params[0]) {
            String src = ev.getSrc();
            String target = location.path + "/" + src.replace(".___.svg", "");

            // The placeholder path is checked as well, because recordCached acts on it after the
            // download.
            if (!staysInside(location.path, target)
                    || !staysInside(location.path, location.path + "/" + src)) {
                continue;
            }

            // Entries whose file already exists are skipped without publishing progress.
            if (FileStreams.isFile(target)) {
                continue;
            }

            String url = location.url + src.replace(".___.svg", "");
            final ArticlePlaceholderHandler handler = new ArticlePlaceholderHandler(context, webView);
            handler.obtainMessage(ArticlePlaceholderHandler.MSG_ADD_PROGRESS, ev).sendToTarget();

            // Runs synchronously on the task thread, and progress fractions are turned into 0..360
            // degrees for the wheel.
            boolean result = ContentStore.downloadWithProgress(target, url, new ContentStore.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    handler.obtainMessage(ArticlePlaceholderHandler.MSG_SET_PROGRESS, (int) (progress * 360 / 1), -1, ev).sendToTarget();
                }

            });

            // Only successfully downloaded sources go into the returned list.
            if(result) {
                loadedUrls.add(ev.getSrc());
                recordCached(location.path + "/" + ev.getSrc());
            }
            // Delivered through onProgressUpdate, which forwards it to the listener on the UI
            // thread.
            publishProgress(ev.getSrc());
        }
        downloadPage();
        return loadedUrls;
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);

    }


    @Override
    protected void onProgressUpdate(String... currentItem) {
        super.onProgressUpdate(currentItem);


        if (downloadTask != null) {
            downloadTask.onItemProgress(currentItem[0]);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

}
