/*
 * Downloads the media files an article references into the book's local folder, then fetches the
 * article's main document encrypted. The constructor copies the key list and creates a
 * ContentStore. run walks every key URL under item.url and maps it to a relative path below
 * item.path. It skips anything already on disk or resolving outside that folder, and downloads the
 * rest through downloadFile. Only when every attempted asset download succeeded is the main url
 * stored with downloadEncrypted.
 */
package app.article.media;

import android.content.Context;

import app.database.ContentStore;
import app.library.model.Lane;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ArticleAssetSync implements Runnable {

    private Context context = null;

    private String url = "";
    private ArrayList<String> keys = null;
    private Lane item = null;
    private ContentStore downloader = null;

    public ArticleAssetSync(Context context, Lane item, String url, ArrayList<String> keys) {
        super();
        this.context = context;
        this.item = item;
        this.url = url;
        this.keys = new ArrayList<>(keys);
        downloader = new ContentStore(context);
    }

    /**
     * Canonicalizes both paths so that .., . and symlinks are resolved, then requires the target
     * to start with the base plus a separator. For example, base /b with target /b/../x becomes /b
     * and /x, which fails. A sibling such as /bx is also rejected because the prefix checked is
     * /b/. Any IOException counts as outside.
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

    private boolean downloadFile(String target, String fromUrl) {
        try {
            // Names ending in .private go through the instance ContentStore with item.isbn; every
            // other name uses the static plain download.
            if (target.endsWith(".private")) {
                return downloader.decryptDownloadToFile(item.isbn, target, new URL(fromUrl), null);
            }
            return ContentStore.downloadToFile(target, new URL(fromUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void run() {
        boolean assetsReady = true;

        for (String keyUrl : keys) {
            // The main url is left for the final step, and keys outside item.url cannot be turned
            // into a relative path.
            if (keyUrl.equals(url) || !keyUrl.startsWith(item.url))
                continue;

            String filename = keyUrl.substring(item.url.length());
            int i = filename.indexOf(".private?");
            // For a/clip.private?0=1, i points at .private? and the cut keeps a/clip.private.
            // Requiring i > 0 leaves a match at index 0 alone.
            if (i > 0) {
                //Avoiding http://media.private?0=1 cases
                i = i + ".private".length();
                filename = filename.substring(0, i);
            }
            if (!AppUtils.isMediaFile(filename))
                continue;

            String target = item.path + "/" + filename;

            if (!staysInside(item.path, target))
                continue;

            if (new File(target).isFile())
                continue;

            // A failed asset does not stop the loop, but it blocks the main download below.
            if (downloadFile(target, keyUrl) == false) {
                assetsReady = false;
            }
        }
        if (null == url)
            return;


        if (assetsReady == true && url.startsWith(item.url)) {
            String filename = url.substring(item.url.length());
            int i = filename.indexOf(".private?");
            // Unlike the loop above, this cut also drops .private, so page.private?v=2 becomes
            // page.
            if (i > 0) {
                //Avoiding http://media.private?0=1 cases
                filename = filename.substring(0, i);
            }
            String target = item.path + "/" + filename;
            if (!staysInside(item.path, target))
                return;
            try {
                downloader.downloadEncrypted(item.isbn, target, new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }
}
