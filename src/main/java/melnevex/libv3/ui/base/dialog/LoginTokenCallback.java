/*
 * Handles the user info request in the login-token chain started by ProfileRequestCallback. On
 * success it copies getMelnevexMeUserId onto the wrapped result and asks SignInDialog to fetch
 * user test info, continuing in LoginSuccessCallback with the user info request. On failure it
 * shows a toast and closes the loading dialog.
 */
package melnevex.libv3.ui.base.dialog;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;

class LoginTokenCallback implements ResultCallback<UserInfoRequest>
{
    final ProfileRequestCallback profileRequestCallback;
    /**
     * The resource request this chain began with; LoginSuccessCallback reads its email, success
     * flag and error.
     */
    final ResourceRequest request;

    LoginTokenCallback(ProfileRequestCallback profileRequestCallback, ResourceRequest request)
    {
        this.profileRequestCallback = profileRequestCallback;
        this.request = request;
    }

    @Override
    public void onRequestFailure(final ErrorData errorData)
    {
        // Generic fallback text; only error code 991 replaces it with the account error string
        // from resources.
        String errorMessage = "Error";

        if (errorData.getCode() == 991)
        {
            errorMessage = profileRequestCallback.signInDialog.activity.getResources().getString(ResourceIds.StringIds.accountErrorMessage);
        }

        DialogUtils.showToast(profileRequestCallback.signInDialog.activity, errorMessage, 1);
        profileRequestCallback.signInDialog.dismissDialog(profileRequestCallback.signInDialog.loadingDialog);
    }

    @Override
    public void onRequestSuccess(final UserInfoRequest requestedUserInfo)
    {
        //Set user id
        profileRequestCallback.resultWrapper.getData().setUserId(requestedUserInfo.getData().getMelnevexMeUserId());

        profileRequestCallback.signInDialog.fetchUserTestInfo(profileRequestCallback.resultWrapper, new LoginSuccessCallback(LoginTokenCallback.this, requestedUserInfo));
    }
}
