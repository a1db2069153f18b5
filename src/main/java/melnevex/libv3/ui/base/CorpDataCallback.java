/*
 * Runs when CorpUserLoader returns the author info. It stores the corporate info on the signed-in
 * account, and asks for a corporate data update when that info exists. It then copies the account
 * user id onto the token, saves the session and starts the profile sync. The splash screen, its
 * request manager and the login data are all reached back through shopCallback, profileCallback
 * and configCallback.
 */
package melnevex.libv3.ui.base;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.account2.permission.CorpDataResponse;

class CorpDataCallback implements ResultCallback<AuthorInfoResponse> {
  final ShopCallback shopCallback;

  CorpDataCallback(ShopCallback shopCallback) {

    this.shopCallback = shopCallback;
  }

  @Override public void onRequestSuccess(
      AuthorInfoResponse authorInfoResponse) {
    // The data is set even when null; only the update request below depends on it being present.
    UserSessionManager.getInstance()
        .getUserSession()
        .getAccount()
        .setCorporateInfo(authorInfoResponse.getData());
    // request a corporate data update when corporate info is present
    if (authorInfoResponse.getData()!=null){
      // Sent without waiting: the steps below run before CorpUpdateCallback answers.
      SpringAndroidSpiceRequest<CorpDataResponse> spiceManager= UserSessionManager.getInstance().getUserClient().getAuthApi2().requestCorpData();
      shopCallback.profileCallback.configCallback.splashscreen.spiceManager.
              execute(spiceManager,new CorpUpdateCallback(this));
    }
    // The user id comes from the profile answer that ShopCallback kept, not from the corporate
    // data.
    UserSessionManager.getInstance()
        .getUserSession()
        .getAccount()
        .getToken()
        .setUserId(shopCallback.userProfile.getData().getAccountUserId());
    // Saving after the user id is set means the stored JSON carries it.
    shopCallback.profileCallback.configCallback.splashscreen.saveSessionInfo();
    shopCallback.profileCallback.configCallback.splashscreen.syncUserProfile(
        shopCallback.profileCallback.configCallback.splashscreen.getApplicationContext(),
        shopCallback.profileCallback.configCallback.wrapper);
  }

  @Override public void onRequestFailure(ErrorData error) {

  }
}
