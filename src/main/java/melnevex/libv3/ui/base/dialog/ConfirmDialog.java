/*
 * A LoadingDialog whose viewMagazine opens the issue through LibraryUtils with revision checking,
 * passing false then true as the last two flags, the reverse of InfoDialog.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.content.Context;

import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.libv3.utilities.LibraryUtils;

public class ConfirmDialog extends LoadingDialog {
  public ConfirmDialog(Context context) {
    super(context);
  }

  @Override protected void viewMagazine(Activity activity, ReadableIssueInfo readableIssueInfo) {
    LibraryUtils.getInstance2()
        .viewMagazineWithRevisionChecking(activity, beforeOpenViewerListener, readableIssueInfo, viewerListener, false,
            true);
  }
}
