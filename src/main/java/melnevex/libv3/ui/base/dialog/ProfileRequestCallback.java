/*
 * Entry of the login-token chain as a spice RequestListener. A received resource request triggers
 * a user info request whose result goes to LoginTokenCallback, while a spice failure just closes
 * the loading dialog without any message.
 */
package melnevex.libv3.ui.base.dialog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;

class ProfileRequestCallback implements RequestListener<ResourceRequest>
{
    final SignInDialog signInDialog;
    /**
     * Shared result wrapper that later callbacks fill with the user id and pass to loginInternal.
     */
    final AuthorInfoResultWrapper resultWrapper;

    ProfileRequestCallback(SignInDialog signInDialog, AuthorInfoResultWrapper resultWrapper)
    {
        this.signInDialog = signInDialog;
        this.resultWrapper = resultWrapper;
    }

    @Override
    public void onRequestSuccess(ResourceRequest request)
    {
        signInDialog.requestUserInfo(resultWrapper, request, new LoginTokenCallback(ProfileRequestCallback.this, request));
    }

    @Override
    public void onRequestFailure(SpiceException spiceException)
    {
        signInDialog.dismissDialog(signInDialog.loadingDialog);
    }
}
