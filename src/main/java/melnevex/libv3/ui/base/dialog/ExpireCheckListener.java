/*
 * Handles the account expiry check that StartViewRequestListener sends in debug mode after the
 * permission check allows access, reading the activity, issue info and mature flag back from that
 * listener. A failed check and an unexpired account both continue to
 * LoadingDialog.startViewAfterCheck, so a network error does not block opening. An expired account
 * instead gets a two-button dialog whose Activate button runs ActivateCallback.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.res.Resources;
import android.util.Log;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account.ExpiryStatusResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.utilities.ResourceUtils;

class ExpireCheckListener implements ResultCallback<ExpiryStatusResponse> {
    /**
     * Holds the context of this open attempt; every field read below comes from it.
     */
    final StartViewRequestListener startViewListener;

    ExpireCheckListener(StartViewRequestListener startViewListener) {
        this.startViewListener = startViewListener;
    }

    @Override
    public void onRequestFailure(ErrorData errorData) {
        Log.d("20210424", "LoadingBeforeOpenViewer startView onRequestSuccess onRequestFail");
        startViewListener.loadingDialog.startViewAfterCheck(startViewListener.activity, startViewListener.info, startViewListener.isMatureContent);
    }

    @Override
    public void onRequestSuccess(ExpiryStatusResponse core) {
        Log.d("20210424", "LoadingBeforeOpenViewer startView onRequestSuccess onRequestSuccess");
        // Only the not-expired case resumes opening; the expired branch never calls
        // startViewAfterCheck.
        if (!core.getData().isExpired()) {
            Log.d("20210424", "LoadingBeforeOpenViewer startView onRequestSuccess !isExpire");
            startViewListener.loadingDialog.startViewAfterCheck(startViewListener.activity, startViewListener.info, startViewListener.isMatureContent);
        }else{

            Resources res = ResourceUtils.getResources(startViewListener.activity);
            // Only the Activate button gets a listener here; the cancel button is passed null, so
            // nothing in this class resumes or ends the open attempt from that button.
            DialogHelper.showTwoButtonDialog(startViewListener.activity, false,
                    "User account has expired",
                    "This user account has expired, please enter activate to continue",
                    "Activate", res.getString(ResourceIds.StringIds.cancel),
                    true, true, new ActivateCallback(ExpireCheckListener.this), null);
        }
    }
}
