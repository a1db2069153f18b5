/*
 * Final callback in the sign-up chain: it receives the user info fetched with the new access
 * token, logs the session in, fills in the account's token and profile, saves the account, and
 * hands control back to the dialog. It reaches the dialog and the earlier results only through the
 * UserInfoListener it was built with. That listener holds the RegisterResponseListener, which
 * carries the dialog, the user id and the authorize wrapper. The progress dialog that
 * requestAuthToken showed is dismissed on both outcomes.
 */
package melnevex.libv3.ui.base.dialog;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;

class LoginResultListener implements ResultCallback<UserInfoRequest> {

    final UserInfoListener userInfoListener;
    /**
     * Profile resource from the previous step; it is cast to ProfileDetailInfo when it is stored
     * on the account.
     */
    final ResourceRequest request;

    LoginResultListener(UserInfoListener _listener, ResourceRequest _request) {
        userInfoListener = _listener;
        request = _request;
    }

    @Override
    public void onRequestFailure(ErrorData errorData) {
        userInfoListener
                .responseListener
                .registerDialog
                .progressDialog
                .dismiss();
        // The failure is passed to the dialog's registerListener, which dismisses the progress
        // dialog again and shows a toast chosen by error code.
        userInfoListener.responseListener.registerDialog.registerListener.onRequestFailure(errorData);
    }

    @Override
    public void onRequestSuccess(UserInfoRequest userInfoRequest) {
        userInfoListener.responseListener.registerDialog.progressDialog.dismiss();

        // Logs in with the user id from the authorize step and the AuthorizeInfo inside the
        // wrapper; the calls below then update the session manager's current account.
        UserSessionManager.getInstance().loginInternal(new UserInfo(
                userInfoListener.responseListener.userId), (AuthorizeInfo) userInfoListener.wrapper.getData(), true, false);

        ((AuthorizeInfo) userInfoListener.wrapper.getData()).setUserId(userInfoRequest.getData().getUserId());
        UserSessionManager
                .getInstance()
                .getUserSession()
                .getAccount()
                .getToken()
                .setMelnevexMeNumberId(userInfoRequest.getData().getUserId());

        UserSessionManager.getInstance().getUserSession().getAccount().getToken().updateExpireTime();
        UserSessionManager.getInstance().getUserSession().getAccount().setProfileDetail((ProfileDetailInfo) request.getData());
        UserSessionManager.getInstance().getUserSession().getAccount().setProfile(userInfoRequest.getData());
        userInfoListener.responseListener.registerDialog.saveUserId();


        // Reporting success dismisses the register dialog and notifies the login callback; account
        // linking runs after that with the same AuthorizeInfo.
        userInfoListener.responseListener.registerDialog.registerListener.onRequestSuccess(userInfoListener.wrapper);
        userInfoListener.responseListener.registerDialog.linkAccount((AuthorizeInfo) userInfoListener.wrapper.getData());
    }
}
