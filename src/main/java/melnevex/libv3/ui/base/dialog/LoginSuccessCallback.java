/*
 * Completes the login-token sign-in chain once user test info is fetched. It logs the user into
 * UserSessionManager with the resource request's email as name, refreshes the token expiry and
 * stores the profile. If the earlier resource request succeeded, it also stores the profile detail
 * and stores and verifies the user id through SignInDialog. When a retry is pending, it then
 * replays the saved password and callback data to onLoginError. Otherwise it toasts that request's
 * error. A failed test info fetch only closes the loading dialog.
 */
package melnevex.libv3.ui.base.dialog;

import android.widget.Toast;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;

class LoginSuccessCallback implements ResultCallback<ProfileRequest>
{
    final LoginTokenCallback loginTokenCallback;
    /**
     * Result of the user info request, passed on from LoginTokenCallback; its data becomes the
     * session profile.
     */
    final UserInfoRequest userInfoRequest;

    LoginSuccessCallback(LoginTokenCallback loginTokenCallback, UserInfoRequest userInfoRequest)
    {
        this.loginTokenCallback = loginTokenCallback;
        this.userInfoRequest = userInfoRequest;
    }

    @Override
    public void onRequestFailure(final ErrorData errorData)
    {
        loginTokenCallback.profileRequestCallback.signInDialog.dismissDialog(loginTokenCallback.profileRequestCallback.signInDialog.loadingDialog);
    }

    @Override
    public void onRequestSuccess(final ProfileRequest profileRequest)
    {
        // Set on the wrapped result before loginInternal, so the session is created with the flag.
        if (profileRequest.getData().isFlagged())
        {
            loginTokenCallback.profileRequestCallback.resultWrapper.getData().setFlagged();
        }

        //Login client.
        final String name = loginTokenCallback.request.getData().getEmail();
        final UserInfo userInfo = new UserInfo(name);

        // Login happens even when the resource request failed, so the session exists in both
        // branches below; only profile detail, verification and retry depend on success.
        UserSessionManager.getInstance().loginInternal(userInfo, loginTokenCallback.profileRequestCallback.resultWrapper.getData(), true, false);
        UserSessionManager.getInstance().getUserSession().getAccount().getToken().updateExpireTime();
        UserSessionManager.getInstance().getUserSession().getAccount().setProfile(userInfoRequest.getData());

        if (loginTokenCallback.request.isSuccess())
        {
            //Set fetched user info.
            UserSessionManager.getInstance().getUserSession().getAccount().setProfileDetail(loginTokenCallback.request.getData());
            loginTokenCallback.profileRequestCallback.signInDialog.storeUserId();
            loginTokenCallback.profileRequestCallback.signInDialog.verifyAccount(loginTokenCallback.profileRequestCallback.signInDialog.getContext(), loginTokenCallback.profileRequestCallback.resultWrapper);

            //Trigger retry callback.
            if (loginTokenCallback.profileRequestCallback.signInDialog.pendingRetry)
            {
                loginTokenCallback.profileRequestCallback.signInDialog.loginCallback.onLoginError(loginTokenCallback.profileRequestCallback.signInDialog.pendingPassword, loginTokenCallback.profileRequestCallback.signInDialog.pendingCallbackData);
            }
        }
        else
        {
            Toast.makeText(loginTokenCallback.profileRequestCallback.signInDialog.getContext(), loginTokenCallback.request.getError().getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
