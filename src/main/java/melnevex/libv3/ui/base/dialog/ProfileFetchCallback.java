/*
 * Starts the profile-fetch sign-in chain from a resource request result. On success it requests
 * user info through SignInDialog with a ProfileTokenCallback that holds this callback and the
 * resource request. On failure it closes the loading dialog and toasts the error message, unless
 * the code is 503.
 */
package melnevex.libv3.ui.base.dialog;

import android.widget.Toast;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;

class ProfileFetchCallback implements ResultCallback<ResourceRequest>
{
    final SignInDialog signInDialog;
    final AuthorInfoResultWrapper resultWrapper;
    /**
     * Display name later used to build the UserInfo for login in AccountLinkCallback.
     */
    final String name;

    ProfileFetchCallback(SignInDialog signInDialog, final AuthorInfoResultWrapper resultWrapper, final String name)
    {
        this.signInDialog = signInDialog;
        this.resultWrapper = resultWrapper;
        this.name = name;
    }

    @Override
    public void onRequestFailure(final ErrorData errorData)
    {
        signInDialog.dismissDialog(signInDialog.loadingDialog);

        if (errorData.getCode() != 503)
        {
            Toast.makeText(signInDialog.getContext(), errorData.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestSuccess(final ResourceRequest resourceRequest)
    {
        signInDialog.requestUserInfo(resultWrapper, resourceRequest, new ProfileTokenCallback(ProfileFetchCallback.this, resourceRequest));
    }
}
