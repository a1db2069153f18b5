/*
 * Runs with the user info answer. It saves the effective app code as the language and copies the
 * account user id into the login data. It then asks the splash screen to load the profile with a
 * ShopCallback, which keeps this callback and the answer.
 */
package melnevex.libv3.ui.base;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;

class ProfileCallback implements ResultCallback<UserInfoRequest> {
  final ConfigCallback configCallback;
  final ResourceRequest resourceRequest;

  ProfileCallback(ConfigCallback configCallback, ResourceRequest resourceRequest) {
    this.configCallback = configCallback;
    this.resourceRequest = resourceRequest;
  }

  @Override public void onRequestSuccess(UserInfoRequest userProfile) {
    AppConfig.getInstance().saveLanguage(userProfile.getData().getEffectiveAppCode());
    // The same account user id fills both the user id and the account number id.
    configCallback.wrapper.getData().setUserId(userProfile.getData().getAccountUserId());
    configCallback.wrapper.getData().setAccountNumberId(userProfile.getData().getAccountUserId());
    configCallback.splashscreen.loadProfile(configCallback.wrapper, new ShopCallback(this, userProfile));
  }

  /**
   * Failures are dropped, so no profile load follows.
   */
  @Override public void onRequestFailure(ErrorData error) {

  }
}
