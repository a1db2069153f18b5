/*
 * Launches the freemium viewer screen for an issue when the inherited controller state allows it.
 * openReader proceeds only when the controller is not stopped, a read was requested and no launch
 * is under way. It clears the image loader's memory cache, starts FreemiumViewerMainView with the
 * sample or full request code, sets isLaunched, and reports the issue to resultCallback.
 */
package melnevex.libv3.download;

import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.libv3.ui.reader.FreemiumViewerMainView;

public class FreemiumViewerLauncher extends PdfViewerController implements Serializable, ProgressListener {

    public FreemiumViewerLauncher(Context context, ReadableIssueInfo pdfIssue, com.octo.android.robospice.SpiceManager downloadService, ReaderCallback callback, boolean isNeedToTrackPermission) {
        super(context, pdfIssue, downloadService, callback, isNeedToTrackPermission);

    }

    @Override
    public void openReader() {

        if (!stopped && isReadRequested()) {
            if (!isLaunching) {
                // Set before anything that can throw, so a failed launch still blocks later
                // openReader calls.
                isLaunching = true;

                // The shared image memory cache is emptied before the viewer opens, releasing
                // bitmaps cached by earlier screens.
                ImageLoader.getInstance().clearMemoryCache();

                Intent intent = new Intent(activity, FreemiumViewerMainView.class);

                intent.putExtra("buffet", false);

                intent.putExtra("isForceRTL", consumeForceRtl());


                try {
                    // Request code 68 is used for samples and 91 otherwise, so the result handling
                    // can distinguish them.
                    if (issueInfo.isSample())
                        activity.startActivityForResult(intent, 68);
                    else
                        activity.startActivityForResult(intent, 91);

                    // Skipped when the launch throws, though isLaunching stays true, so no retry
                    // happens.
                    isLaunched = true;

                    if (resultCallback != null) {
                        resultCallback.onResult(issueInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

}
