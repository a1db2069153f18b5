/*
 * Background task that fetches the cover image of every section of an issue into the location's
 * folder. doInBackground builds each URL and local path by appending the cover's relative name to
 * location.url and to location.path. It skips empty covers, paths that resolve outside the folder
 * and files already present, and downloads the rest. The task is started through startDownload.
 */
package app.article.media;

import android.os.AsyncTask;
import android.os.Build;

import app.database.ContentStore;
import app.library.model.ContentSection;
import app.library.model.Issue;
import app.library.model.Lane;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadAssetsTask extends AsyncTask<Void, Void, Void> {

    private Lane location;
    private Issue pages;

    public DownloadAssetsTask(Lane location, Issue pages) {
        this.location = location;
        this.pages = pages;
    }

    /**
     * Uses the same canonical-prefix test as the other loaders, so a cover such as ../x resolves
     * outside location.path and is skipped.
     */
    private static boolean staysInside(String base, String target) {
        try {
            String dir = new File(base + "/").getCanonicalPath();
            String path = new File(target).getCanonicalPath();
            return path.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {


        if (pages == null || pages.sections == null) {
            return null;
        }

        for (ContentSection page : pages.sections) {
            if (page.cover == null || page.cover.trim().length() == 0) {
                continue;
            }
            String url = location.url + page.cover;
            String path = location.path + "/" + page.cover;

            if (!staysInside(location.path, path)) {
                continue;
            }

            if (new File(path).isFile()) {
                continue;
            }

            // A failed download is not retried here; a later run tries it again because the file
            // is still missing.
            try {
                ContentStore.downloadToFile(path, new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool executor lets
     * this task run alongside other tasks.
     */
    public void startDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            super.execute();
    }


}
