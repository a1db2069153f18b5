/*
 * Page-list source that reads the same encrypted cache as CachedPageListLoader but fetches pages
 * with a MagazineSampleRequest. createSource locates pagelist.ob from the issue code and username,
 * decrypts and parses it, and falls back to an empty list when the file is missing or an error
 * occurs. createRequest wraps the resulting holder in a sample request with requests enabled.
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
import melnevex.lib.download.JsonConvertException;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.download.PageInfoParser;
import melnevex.lib.download.Task;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.storage.LibraryFileUtils;

public class OfflinePageListLoader extends CachedPageListLoader {

    /**
     * Kept here as well because the parent's copies are private and createRequest needs them.
     */
    private IssueInfo issueInfo;
    private com.octo.android.robospice.SpiceManager spiceManager;

    public OfflinePageListLoader(IssueInfo issueInfo, BufferPlistManager manager, com.octo.android.robospice.SpiceManager spiceManager) {
        super(issueInfo, manager, spiceManager);

        this.spiceManager = spiceManager;
        this.issueInfo = issueInfo;
    }

    @Override
    public Task<List<PageInfo>> createRequest(ValueHolder<List<PageInfo>> prev) {
        // A MagazineSampleRequest replaces the parent's PageLoader, so this task loads sample
        // pages into the sample directory.
        PageLoader request = new MagazineSampleRequest(prev, issueInfo, issueSource, spiceManager);
        request.enableRequests();
        return request;
    }

    @Override
    public ValueHolder<List<PageInfo>> createSource() {


        // Without an issue source there is no issue code to locate the cache, so an empty list is
        // returned.
        if (issueSource == null) {
            return new ValueHolder(new ArrayList<PageInfo>());
        }

        // Same per-user, per-issue PDF directory as the parent; unlike the parent, getPosition is
        // not called first.
        File parentDir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, issueSource.getIssue().getIssueCode(),
                AppContext.getInstance().getApiRequest().getUsername());
        File file = new File(parentDir, "/pagelist.ob");
        List<PageInfo> pages = new ArrayList<>();
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);

                byte[] buf = ShareAndFileUtils.readAllBytes(fis);

                // A null read returns the empty list at once instead of attempting decryption.
                if (buf == null) {
                    System.out.println(" cannot read cache");
                    return new ValueHolder<>(pages);
                }

                fis.close();

                // Decrypted first, then decoded as UTF-8 JSON for the parser.
                byte[] decrypted = ShareAndFileUtils.decryptBytes(buf, true);

                String s = new String(decrypted, "UTF-8");

                PageInfoParser parser = new PageInfoParser();
                // If parsing throws, pages keeps the empty list created above.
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
