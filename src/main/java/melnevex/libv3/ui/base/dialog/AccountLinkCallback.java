/*
 * Handles the user test info result in the profile-fetch sign-in chain. ProfileTokenCallback hands
 * it the user info request. On success it logs the user into UserSessionManager, then writes the
 * profile detail, effective app code and refreshed expiry onto the new session account. It then
 * starts a corporate user load whose result goes to AccountLinkResultCallback. On failure it only
 * closes the sign-in dialog's loading dialog, so no session is created. All shared state is
 * reached through the back references to ProfileFetchCallback and its SignInDialog, name and
 * result wrapper.
 */
package melnevex.libv3.ui.base.dialog;

import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.libv3.service.account.CorpUserLoader;

class AccountLinkCallback implements ResultCallback<ProfileRequest>
{
    /**
     * Back reference to the originating ProfileFetchCallback (dialog, name, wrapper) and to the
     * resource request whose data becomes the profile detail.
     */
    final ProfileTokenCallback profileTokenCallback;
    final UserInfoRequest userInfoRequest;

    AccountLinkCallback(ProfileTokenCallback profileTokenCallback, UserInfoRequest userInfoRequest)
    {
        this.profileTokenCallback = profileTokenCallback;
        this.userInfoRequest = userInfoRequest;
    }

    @Override
    public void onRequestFailure(final ErrorData errorData)
    {
        profileTokenCallback.profileFetchCallback.signInDialog.dismissDialog(profileTokenCallback.profileFetchCallback.signInDialog.loadingDialog);
    }

    @Override
    public void onRequestSuccess(final ProfileRequest profileRequest)
    {
        // The flag is copied onto the wrapped result before loginInternal consumes that data, so
        // the session is built with it.
        if (profileRequest.getData().isFlagged())
        {
            profileTokenCallback.profileFetchCallback.resultWrapper.getData().setFlagged();
        }

        final String effectiveCode = userInfoRequest.getData().getEffectiveAppCode();
        UserSessionManager.getInstance().loginInternal(new UserInfo(profileTokenCallback.profileFetchCallback.name), profileTokenCallback.profileFetchCallback.resultWrapper.getData(), true, false);
        // Profile, profile detail, app code and expiry are written to the session only after loginInternal has
        // created it.
        UserSessionManager.getInstance().getUserSession().getAccount().getToken().updateExpireTime();
        UserSessionManager.getInstance().getUserSession().getAccount().setProfileDetail(profileTokenCallback.request.getData());
        UserSessionManager.getInstance().getUserSession().getAccount().setEffectiveAppCode(effectiveCode);
        UserSessionManager.getInstance().getUserSession().getAccount().setProfile(userInfoRequest.getData());

        // Uses the token of the session just created and the dialog's spice service; the listener
        // continues the chain toward account verification.
        CorpUserLoader.create().configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), profileTokenCallback.profileFetchCallback.signInDialog.spiceService)
                .setListener(new AccountLinkResultCallback(AccountLinkCallback.this))
                .load(profileTokenCallback.profileFetchCallback.signInDialog.getContext());
    }
}
