/*
 * Third callback in the sign-up chain: when the profile request succeeds, it asks the register
 * dialog to fetch user info with the wrapper's access token. The reply goes to a
 * LoginResultListener that holds this listener and the profile. On failure it only dismisses the
 * shared progressDialog.
 */
package melnevex.libv3.ui.base.dialog;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;

class UserInfoListener implements ResultCallback<ResourceRequest> {

    final RegisterResponseListener responseListener;
    final AuthorInfoResultWrapper wrapper;

    UserInfoListener(RegisterResponseListener _listener, AuthorInfoResultWrapper _wrapper) {
        responseListener = _listener;
        wrapper = _wrapper;
    }

    @Override
    public void onRequestFailure(ErrorData errorData) {
        responseListener.registerDialog.progressDialog.dismiss();
    }

    @Override
    public void onRequestSuccess(final ResourceRequest request) {
        responseListener.registerDialog.executeRequest(
                wrapper,
                request,
                new LoginResultListener(this, request)
        );
    }
}
