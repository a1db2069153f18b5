/*
 * Handles the account settings fetch that UserIdCallback starts. On success it fetches the profile
 * for the same author info and hands the settings and this callback to UserSaveCallback. On
 * failure it closes the shared dialog, reports RESULT_CANCELLED and shows a fixed toast.
 */
package melnevex.libv3.catalog;

import android.widget.Toast;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.SettingsRequest;
import melnevex.libv3.service.session.ServiceManager;

class MelnevexUserBindCallback implements ResultCallback<SettingsRequest> {
    final UserIdCallback userIdCallback;
    /**
     * Kept so that UserSaveCallback can read the permission details from it.
     */
    final ServiceManager.SessionBundle sessionBundle;


    MelnevexUserBindCallback(UserIdCallback userIdCallback, ServiceManager.SessionBundle bundle) {
        this.userIdCallback = userIdCallback;
        this.sessionBundle = bundle;
    }

    @Override
    public void onRequestFailure(ErrorData errorData) {
        userIdCallback.userCheckCallback.signUpCallback.loadingDialog.dismissDialog();
        userIdCallback.userCheckCallback.signUpCallback.connector.notifyListener(false, FacebookConnector.RESULT_CANCELLED);
        Toast.makeText(userIdCallback.userCheckCallback.signUpCallback.connector.getActivity(), "error MelnevexUserId", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestSuccess(SettingsRequest settingsRequest) {
        userIdCallback.userCheckCallback.signUpCallback.connector.getServiceManager().fetchProfile(userIdCallback.userCheckCallback.authorInfo, new UserSaveCallback(this, settingsRequest));
    }
}
