/*
 * Runs when the profile check answers. It signs the user in with the login data built up so far,
 * then fills the session account with profile detail, app code and profile. Last, it loads
 * corporate user data and hands the answer to a CorpDataCallback. Each setter fetches the session
 * again after loginInternal, so it works on the account that sign-in left in place.
 */
package melnevex.libv3.ui.base;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.account2.ProfileRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.libv3.service.account.CorpUserLoader;

class ShopCallback implements ResultCallback<ProfileRequest> {
  final ProfileCallback profileCallback;
  final UserInfoRequest userProfile;

  ShopCallback(ProfileCallback profileCallback, UserInfoRequest userProfile) {
    this.profileCallback = profileCallback;
    this.userProfile = userProfile;
  }

  @Override public void onRequestSuccess(ProfileRequest profileInfo) {
    // The flag is only ever set here, never cleared.
    if (profileInfo.getData().isFlagged()) {
      profileCallback.configCallback.wrapper.getData().setFlagged();
    }
    // Read before sign-in and applied to the account after it.
    String appCodeEffective = userProfile.getData().getEffectiveAppCode();
    // The login data already carries the user id from ProfileCallback and any tester or flagged
    // marks set earlier.
    UserSessionManager.getInstance()
        .loginInternal(new UserInfo(profileCallback.configCallback.username),
            profileCallback.configCallback.wrapper.getData(), true, false);

    UserSessionManager.getInstance().getUserSession().getAccount().getToken().refreshExpiry();
    UserSessionManager.getInstance()
        .getUserSession()
        .getAccount()
        .setProfileDetail((ProfileDetailInfo) profileCallback.resourceRequest.getData());

    UserSessionManager.getInstance()
        .getUserSession()
        .getAccount()
        .setEffectiveAppCode(appCodeEffective);
    UserSessionManager.getInstance().getUserSession().getAccount().setProfile(userProfile.getData());
    // The loader uses the new session's token and the splash screen's shared request manager.
    CorpUserLoader.create()
        .configure(UserSessionManager.getInstance()
            .getUserSession()
            .getAccount()
            .getToken(), profileCallback.configCallback.splashscreen.spiceManager)
        .setListener(new CorpDataCallback(this))
        .load(profileCallback.configCallback.splashscreen.getApplicationContext());
  }

  /**
   * Failures are dropped, so no sign-in happens.
   */
  @Override public void onRequestFailure(ErrorData error) {

  }
}
