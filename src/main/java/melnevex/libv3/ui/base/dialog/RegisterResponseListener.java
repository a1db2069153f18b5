/*
 * Second callback in the sign-up chain: after the authorize request succeeds, it requests the
 * profile through the session's ApiServices using the returned token data. It then passes itself
 * and the wrapper on to a UserInfoListener. On failure it only dismisses the dialog's
 * progressDialog, which requestAuthToken sets before starting the request.
 */
package melnevex.libv3.ui.base.dialog;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;

class RegisterResponseListener implements ResultCallback<AuthorInfoResultWrapper> {

    final RegisterDialog registerDialog;
    final UserSession session;
    /**
     * User id returned by the identity registration; LoginResultListener reads it to build the
     * logged-in UserInfo.
     */
    final String userId;

    RegisterResponseListener(RegisterDialog _dialog, UserSession _session, String _userId) {
        registerDialog = _dialog;
        session = _session;
        userId = _userId;
    }

    @Override
    public void onRequestFailure(ErrorData errorData) {
        registerDialog.progressDialog.dismiss();
    }

    @Override
    public void onRequestSuccess(AuthorInfoResultWrapper wrapper) {
        SpringAndroidSpiceRequest infoRequest = ((ApiServices) session.getState())
                .getAuthApi()
                .getProfile(wrapper.getData());

        registerDialog.spiceManager.loadWithoutCache(infoRequest, new UserInfoListener(this, wrapper));
    }
}
