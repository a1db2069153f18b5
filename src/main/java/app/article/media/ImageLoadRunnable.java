/*
 * Loads one lazily shown image for an article page on a worker thread. run maps the placeholder
 * name to the real file by dropping the .___.svg suffix. If that file is already under
 * location.path, run only asks ArticlePlaceholderHandler to swap the image in. Otherwise it shows
 * a progress wheel, downloads with progress updates, and then requests the swap. All UI work goes
 * through handler messages, so run may execute off the main thread.
 */
package app.article.media;

import android.content.Context;

import app.database.ContentStore;
import app.library.model.ContentSection;
import app.library.model.Issue;
import app.library.model.Lane;
import app.library.model.ReaderSettings;
import app.storage.DeviceCrypto;
import app.util.FileStreams;

import com.ixvavel.gapp.ui.views.ArticleWebView;

import com.android.volley.Response;

import java.io.File;
import java.io.IOException;

public class ImageLoadRunnable implements Runnable {

    Lane location;
    Issue pages;
    int pageIndex;
    String bookKey;
    ReaderSettings item;


    Context context;
    ArticleWebView webView;

    public ImageLoadRunnable(Lane location, Issue pages, String bookKey, int printablePage, Context context, ArticleWebView webView, ReaderSettings ev) {
        this.location = location;
        this.pages = pages;
        this.pageIndex = printablePage;
        this.context = context;
        this.webView = webView;
        this.bookKey = bookKey;
        this.item = ev;
    }



    /**
     * Rejects any target whose canonical path does not begin with the folder plus a separator, so
     * names containing .. cannot write outside location.path.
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

	private void notifyCached(String target) {
		ContentStore.deleteFile(target);
    }

    private void fetchAndFixSvg() {
        ContentSection page = pages.sections.get(pageIndex);
        final String target = location.path + "/" + page.name;
        if(staysInside(location.path, target) && FileStreams.fileExists(target)) {
            final String secretKey = DeviceCrypto.buildDeviceSecret(location.isbn);
			new ContentStore(context).decryptAsync(target, secretKey, new Response.Listener<String>() {
                @Override
                public void onResponse(String content) {
                    String fixContent = fixSvgReferences(content, item);
                    if (fixContent == null || fixContent.equals("")) {
                        return;
                    }
					new ContentStore(context).saveEncryptedContent(fixContent, target, secretKey);

                }
            });
        }
    }

    private String fixSvgReferences(String content, ReaderSettings item) {
        if(content == null) {
            return "";
        }
        if(item.getSrc().contains(".___.svg")) {
            String nameReplacement = item.getSrc().replace(".___.svg", "");

            if (content.contains(item.getSrc())) {
                content = content.replace(item.getSrc(), nameReplacement);
            }
        }
        return content;
    }

    @Override
    public void run() {

        // Example: src Images/p1.jpg.___.svg gives the target location.path + /Images/p1.jpg.
        String target = location.path + "/" + item.getSrc().replace(".___.svg", "");

        if (!staysInside(location.path, target)) {
            return;
        }

        if (FileStreams.isFile(target)) {
            // The handler binds to the main looper, so creating it here on a worker thread is
            // allowed.
            final ArticlePlaceholderHandler handler = new ArticlePlaceholderHandler(context, webView);
            handler.obtainMessage(ArticlePlaceholderHandler.MSG_REPLACE_IMAGE, item).sendToTarget();
            return;
        }

        String url = location.url + item.getSrc().replace(".___.svg", "");
        final ArticlePlaceholderHandler handler = new ArticlePlaceholderHandler(context, webView);
        handler.obtainMessage(ArticlePlaceholderHandler.MSG_ADD_PROGRESS, item).sendToTarget();

        ContentStore.downloadWithProgress(target, url, new ContentStore.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // progress is a fraction, and multiplying by 360 gives the wheel's degree scale:
                // 0.25 becomes 90, and 1.0 becomes 360, which removes the wheel.
                handler.obtainMessage(ArticlePlaceholderHandler.MSG_SET_PROGRESS, (int) (progress * 360 / 1), -1, item).sendToTarget();
            }

        });

        // Sent after downloadWithProgress returns, whether or not it succeeded. It is queued
        // behind every progress message, because all of them go in order to the same main-thread
        // queue.
        handler.obtainMessage(ArticlePlaceholderHandler.MSG_REPLACE_IMAGE, item).sendToTarget();
    }
}
