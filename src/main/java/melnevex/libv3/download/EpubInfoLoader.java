/*
 * Restores cached EPUB metadata for an issue and builds the task that fetches the EPUB files.
 * createSource returns a holder only when two files exist: the encrypted epInfo.ob in the user's
 * Epub format directory and base/book.ob in the issue's EPUB directory. Otherwise it returns null.
 * createRequest wraps the given holder in an EpubFileTask for the same issue.
 */
package melnevex.libv3.download;

import melnevex.lib.download.AppContext;

import java.io.File;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.download.EpubInfoProvider;
import melnevex.lib.download.Task;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.storage.LibraryFileUtils;

public class EpubInfoLoader extends EpubInfoProvider {

    private IssueInfo issueInfo;

    public EpubInfoLoader(IssueInfo issueInfo) {
        super(issueInfo);
        this.issueInfo = issueInfo;
    }

    @Override
    public Task<EpubInfo> createRequest(ValueHolder<EpubInfo> value) {
        return new EpubFileTask(value, issueInfo);
    }

    @Override
    protected ValueHolder<EpubInfo> createSource() {

        ContentFormat2 format = ContentFormat2.Epub;
        File saveDir = LibraryFileUtils.getOrCreateFormatDir(format, issueInfo
                        .getIssueCode(),
                AppContext.getInstance().getApiRequest().getUsername());

        File epInfoFile = new File(saveDir, "epInfo.ob");

        if (epInfoFile.exists()) {
            // Metadata alone is not enough; without the book file the cache is treated as absent
            // and null is returned.
            File bookFile = new File(BookFileStorage.ensureEpubDir(issueInfo.getIssueCode()), "base/book.ob");

            if (!bookFile.exists()) {
                return null;
            }

            byte[] data = ShareAndFileUtils.readFileDecrypted(epInfoFile, false);

            // Decoded with the platform default charset, unlike the explicit UTF-8 used for page
            // lists, and then parsed by the EpubInfo constructor.
            String json = new String(data);

            EpubInfo epInfo = new EpubInfo(json);

            return new ValueHolder<>(epInfo);
        }

        return null;
    }
}
