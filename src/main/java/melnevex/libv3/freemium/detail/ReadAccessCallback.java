/*
 * Reacts to the three-way read prompt shown for an issue on HeaderDetailFragment. The primary
 * action requests storage permission through the current activity and passes itself to
 * ReadPermissionCallback, which later opens the content with the stored libraryInfo and flag. The
 * secondary action starts a free back issue or opens the purchase flow, and dismissing the prompt
 * shows the login prompt.
 */
package melnevex.libv3.freemium.detail;

import android.util.Log;

import melnevex.lib.R;
import melnevex.lib.app.AppConfig;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.listener.TripleActionListener;
import melnevex.libv3.service.session.PermissionRequester;

class ReadAccessCallback implements TripleActionListener {
    final HeaderDetailFragment headerDetailFragment;
    final UserLibraryInfo libraryInfo;
    final boolean flag;

    /**
     * The fragment, library info and flag are kept only so the permission callback can pass them
     * on to readContent.
     */
    ReadAccessCallback(HeaderDetailFragment headerDetailFragment, UserLibraryInfo libraryInfo, boolean flag) {
        this.headerDetailFragment = headerDetailFragment;
        this.libraryInfo = libraryInfo;
        this.flag = flag;
    }

    @Override
    public void onPrimaryAction() {
        Log.d("20210424", "HeaderDetailFragment callReadContent canAccess");
        // Without a current activity no permission request is made and reading does not start;
        // only a log line is written.
        if (AppConfig.getInstance().getCurrentActivity() != null) {
            new PermissionRequester()
                    .setContext(AppConfig.getInstance().getCurrentActivity())
                    .setPermissions(PermissionRequest.STORAGE_PERMISSIONS)
                    .setRationale(AppConfig.getInstance().getCurrentActivity().getString(R.string.reader_storage_permission_time))
                    .setCallback(new ReadPermissionCallback(this))
                    .build()
                    .request();
        } else {
            Log.d("20210424", "HeaderDetailFragment callReadContent canAccess else");
        }
    }

    @Override
    public void onSecondaryAction() {
        // Free back issues go to the free reading path; everything else goes through the
        // fragment's purchase handling.
        if (headerDetailFragment.issueData.isBackIssueFree()) {
            Log.d("20210424", "HeaderDetailFragment cannotAccess cannotAccess startReadAsFreeBackIssue");
            headerDetailFragment.startFreeBackIssue();
        } else {
            Log.d("20210424", "HeaderDetailFragment cannotAccess cannotAccess showViewPriceDialog");
            headerDetailFragment.onPurchaseClicked();
        }
    }

    @Override
    public void onDismiss() {
        headerDetailFragment.showLoginPrompt();
    }
}
