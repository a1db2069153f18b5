/*
 * Handles the user info request in the profile-fetch chain. On success it saves the effective app
 * code through AppConfig.saveLanguage and writes the user id into the wrapped result as both user
 * id and number id. It then fetches user test info with an AccountLinkCallback. On failure it
 * toasts the error message and closes the loading dialog.
 */
package melnevex.libv3.ui.base.dialog;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.lib.ui.dialog.DialogUtils;

class ProfileTokenCallback implements ResultCallback<UserInfoRequest>
{
    final ProfileFetchCallback profileFetchCallback;
    /**
     * Resource request from ProfileFetchCallback; AccountLinkCallback stores its data as the
     * profile detail.
     */
    final ResourceRequest request;

    ProfileTokenCallback(ProfileFetchCallback profileFetchCallback, ResourceRequest request)
    {
        this.profileFetchCallback = profileFetchCallback;
        this.request = request;
    }

    @Override
    public void onRequestFailure(final ErrorData errorData)
    {
        DialogUtils.showToast(profileFetchCallback.signInDialog.activity, errorData.getMessage(), 1);
        profileFetchCallback.signInDialog.dismissDialog(profileFetchCallback.signInDialog.loadingDialog);
    }

    @Override
    public void onRequestSuccess(final UserInfoRequest requestedUserInfo)
    {
        //Store app code
        AppConfig.getInstance().saveLanguage(requestedUserInfo.getData().getEffectiveAppCode());

        //Set user id
        profileFetchCallback.resultWrapper.getData().setUserId(requestedUserInfo.getData().getMelnevexMeUserId());
        // The same MelnevexMe user id is written as both user id and number id.
        profileFetchCallback.resultWrapper.getData().setMelnevexMeNumberId(requestedUserInfo.getData().getMelnevexMeUserId());

        // The ids have to be on the wrapper before this call, since the wrapper later feeds
        // loginInternal in AccountLinkCallback.
        profileFetchCallback.signInDialog.fetchUserTestInfo(profileFetchCallback.resultWrapper, new AccountLinkCallback(ProfileTokenCallback.this, requestedUserInfo));
    }
}
