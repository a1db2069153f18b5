/*
 * Finishes the profile-fetch sign-in chain after the corporate user load. On success it stores the
 * returned corporate info on the session account and fires a corp data update request when that
 * info is non-null. It then sets the token's user id, stores the user id and verifies the account
 * through SignInDialog. On failure it skips the corporate steps and the user id assignment but
 * still stores the user id and verifies, so a failed corporate lookup does not stop sign-in.
 */
package melnevex.libv3.ui.base.dialog;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;

class AccountLinkResultCallback implements ResultCallback<AuthorInfoResponse>
{
    final AccountLinkCallback accountLinkCallback;

    AccountLinkResultCallback(AccountLinkCallback accountLinkCallback)
    {
        this.accountLinkCallback = accountLinkCallback;
    }

    @Override
    public void onRequestFailure(final ErrorData errorData)
    {
        accountLinkCallback.profileTokenCallback.profileFetchCallback.signInDialog.storeUserId();
        accountLinkCallback.profileTokenCallback.profileFetchCallback.signInDialog.verifyAccount(accountLinkCallback.profileTokenCallback.profileFetchCallback.signInDialog.getContext(), accountLinkCallback.profileTokenCallback.profileFetchCallback.resultWrapper);
    }

    @Override
    public void onRequestSuccess(final AuthorInfoResponse authorInfoResponse)
    {
        //Update corporate info
        UserSessionManager.getInstance().getUserSession().getAccount().setCorporateInfo(authorInfoResponse.getData());

        // Corporate info is written even when the data is null; only the follow-up update request
        // is limited to non-null data.
        if (authorInfoResponse.getData() != null)
        {
            //Request corp data update
            SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance().getUserClient().getAuthApi2().createCorpDataRequest();
            // Not awaited: CorpDataUpdateListener only logs, and the verification below runs
            // without waiting for this request.
            accountLinkCallback.profileTokenCallback.profileFetchCallback.signInDialog.spiceService.execute(spiceRequest, new CorpDataUpdateListener(AccountLinkResultCallback.this));
        }

        // The user id must be set on the token before storeUserId so the stored id is the MelnevexMe
        // one from the user info request.
        UserSessionManager.getInstance().getUserSession().getAccount().getToken().setUserId(accountLinkCallback.userInfoRequest.getData().getMelnevexMeUserId());
        accountLinkCallback.profileTokenCallback.profileFetchCallback.signInDialog.storeUserId();
        accountLinkCallback.profileTokenCallback.profileFetchCallback.signInDialog.verifyAccount(accountLinkCallback.profileTokenCallback.profileFetchCallback.signInDialog.getContext(), accountLinkCallback.profileTokenCallback.profileFetchCallback.resultWrapper);
    }
}
