/*
 * Final callback of the sign-up chain, installed by UserSaveCallback as the license load's
 * listener. It walks back up the held callbacks to reach SignUpCallback's dialog, connector, token
 * and user id. Success hands every collected result to completeFacebookLogin, and failure closes
 * the dialog and reports RESULT_CANCELLED.
 */
package melnevex.libv3.catalog;

import android.widget.Toast;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;

class FacebookLoginCallback implements ResultCallback<ResourceRequest> {
    final UserSaveCallback userSaveCallback;

    FacebookLoginCallback(UserSaveCallback userSaveCallback) {
        this.userSaveCallback = userSaveCallback;
    }

    @Override
    public void onRequestFailure(ErrorData errorData) {
        userSaveCallback.melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback.loadingDialog.dismissDialog();
        userSaveCallback.melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback.connector.notifyListener(false, FacebookConnector.RESULT_CANCELLED);
        // A 503 is reported to the listener without a toast; any other code also shows the server
        // message.
        if (errorData.getCode() != 503) {
            Toast.makeText(userSaveCallback.melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback.connector.getActivity(), errorData.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestSuccess(ResourceRequest resourceRequest) {
        userSaveCallback.melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback.loadingDialog.dismissDialog();
        SignUpCallback signUpCallback = userSaveCallback.melnevexUserBindCallback.userIdCallback.userCheckCallback.signUpCallback;
        signUpCallback.connector.completeFacebookLogin(resourceRequest, userSaveCallback.settings, signUpCallback.token,
                signUpCallback.userId, userSaveCallback.melnevexUserBindCallback.userIdCallback.resource);
    }
}
