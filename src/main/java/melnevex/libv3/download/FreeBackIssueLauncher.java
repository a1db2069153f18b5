/*
 * Opens the free back-issue viewer screen for an issue once the inherited controller state allows
 * it. openReader checks stopped, isReadRequested and isLaunching, then marks the launch as under
 * way. It starts FreeBackIssueViewerMainView with buffet set to false and the value from
 * consumeForceRtl, records isLaunched, and hands the issue to resultCallback.
 */
package melnevex.libv3.download;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.libv3.ui.reader.FreeBackIssueViewerMainView;

public class FreeBackIssueLauncher extends PdfViewerController implements Serializable, ProgressListener {

    public FreeBackIssueLauncher(Context context, ReadableIssueInfo pdfIssue, com.octo.android.robospice.SpiceManager downloadService, ReaderCallback callback, boolean isNeedToTrackPermission) {
        super(context, pdfIssue, downloadService, callback, isNeedToTrackPermission);
    }

    @Override
    public void openReader() {
        // isLaunching makes later calls no-ops, even if starting the activity throws.
        if (!stopped && isReadRequested() && !isLaunching) {
            isLaunching = true;

            Intent intent = new Intent(activity, FreeBackIssueViewerMainView.class);

            intent.putExtra("buffet", false);
            // Read only inside the guard, so no value is taken when the launch is skipped.
            intent.putExtra("isForceRTL", consumeForceRtl());

            try {
                // Sample issues and full issues use different request codes, 68 and 91, so the
                // activity's result handling can tell the two apart.
                if (issueInfo.isSample())
                    activity.startActivityForResult(intent, 68);
                else
                    activity.startActivityForResult(intent, 91);

                // Set only when startActivityForResult did not throw, so onOpened fires only for a
                // isLaunching viewer.
                isLaunched = true;
                if (resultCallback != null) {
                    // The callback gets the issue only after a launch that did not throw.
                    resultCallback.onResult(issueInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
