/*
 * Maps a content format to the loader that opens it: PDF and Epub each get a loader and any other
 * format gets null. Both methods decide on the format alone.
 */
package melnevex.libv3.download;

import android.app.Activity;

import melnevex.lib.BaseLoader;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.app.AppConfig;

public class ReaderFactory {
    public BaseLoader createReader(Activity activity, ReadableIssueInfo content, ContentType contentType, ContentFormat2 format, ReaderCallback callback) {
        if (format == ContentFormat2.PDF) {
            // PDF loaders take the PDF option from the network configuration and false as their
            // last argument.
            return new PdfViewerController(activity, content, AppConfig.getInstance().getNetworkConfig().getPdfOption(), callback, false);
        }else if(format == ContentFormat2.Epub){
            return new EpubLoader(activity, content, callback);
        }
        return null;
    }

    public BaseLoader createPdfViewer(Activity activity, ReadableIssueInfo content, ContentType contentType, ContentFormat2 format, ReaderCallback callback) {
        if (format == ContentFormat2.PDF) {
            // Unlike createReader, this method returns a loader only for PDF; Epub and every other
            // format give null, which callers must check for.
            return new PdfIssueLoader(activity, content, AppConfig.getInstance().getNetworkConfig().getPdfOption(), callback, false);
        } else if (format == ContentFormat2.Epub) {
        }
        return null;
    }

}
