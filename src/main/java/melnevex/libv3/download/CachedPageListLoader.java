/*
 * Supplies an issue's page list from an encrypted cache file and builds the task that then fetches
 * the pages. createSource finds pagelist.ob in the PDF format directory for the issue code and
 * current username, decrypts it, and parses the UTF-8 JSON into PageInfo entries. A missing file
 * or any failure gives an empty list wrapped in a ValueHolder. createRequest hands that holder,
 * the issue, the inherited issueSource and the SpiceManager to a new PageLoader, with requests
 * enabled.
 */
package melnevex.libv3.download;

import melnevex.lib.download.AppContext;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.PageInfo;
import melnevex.lib.download.IssuePageSource;
import melnevex.lib.download.JsonConvertException;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.download.PageInfoParser;
import melnevex.lib.download.Task;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.storage.LibraryFileUtils;

public class CachedPageListLoader extends IssuePageSource {

    /**
     * Issue handed to each PageLoader; createSource takes its issue code from issueSource instead.
     */
    private IssueInfo issueInfo;

    private com.octo.android.robospice.SpiceManager spiceManager;


    public CachedPageListLoader(IssueInfo issueInfo, BufferPlistManager source, com.octo.android.robospice.SpiceManager spiceManager) {
        super(source);
        this.spiceManager = spiceManager;
        this.issueInfo = issueInfo;

    }

    @Override
    public Task<List<PageInfo>> createRequest(ValueHolder<List<PageInfo>> prevReq) {
        // A new loader per call, so no request state carries over from one task to the next.
        PageLoader task = new PageLoader(prevReq, issueInfo, issueSource, spiceManager);
        task.enableRequests();
        return task;
    }

    @Override
    public ValueHolder<List<PageInfo>> createSource() {

        // Without an issue source there is no issue code to locate the cache, so an empty list is
        // returned.
        if (issueSource == null) {
            return new ValueHolder(new ArrayList<PageInfo>());
        }

        issueSource.getPosition();

        // The cache directory is looked up by both the issue code and the logged-in username, so
        // the same issue is cached separately per user.
        File parentDir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, issueSource.getIssue().getIssueCode(),
                AppContext.getInstance().getApiRequest().getUsername());
        File file = new File(parentDir, "/pagelist.ob");
        List<PageInfo> pages = new ArrayList<>();
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);

                byte[] buf = ShareAndFileUtils.readAllBytes(fis);

                // A null read means no bytes were obtained, so the empty list is returned at once
                // instead of attempting decryption.
                if (buf == null) {
                    System.out.println(" cannot read cache");
                    return new ValueHolder<>(pages);
                }

                fis.close();

                // Decryption has to come before decoding, because the stored bytes are encrypted
                // JSON text.
                byte[] decrypted = ShareAndFileUtils.decryptBytes(buf, true);

                String s = new String(decrypted, "UTF-8");

                PageInfoParser parser = new PageInfoParser();
                // The parsed list replaces the empty one; if parsing throws, pages keeps the empty
                // list created above.
                pages = (List<PageInfo>) parser.listConverter().parse(s);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonConvertException e) {
                Log.e("JsonConvertException", "convert json error");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pages = new ArrayList<>();
        }

        return new ValueHolder<>(pages);
    }
}
