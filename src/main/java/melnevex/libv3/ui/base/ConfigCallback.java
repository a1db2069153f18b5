/*
 * Runs once the user-data request after sign-in succeeds: it asks the splash screen to request
 * resource data with the login data, and passes on a ProfileCallback that carries this callback
 * and the result. The username is kept for the sign-in ShopCallback performs later.
 */
package melnevex.libv3.ui.base;

import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;

class ConfigCallback implements ResultCallback<ResourceRequest> {
  final Splashscreen splashscreen;
  final AuthorInfoResultWrapper wrapper;
  final String username;

  ConfigCallback(Splashscreen splashscreen, AuthorInfoResultWrapper wrapper, String username) {
    this.splashscreen = splashscreen;
    this.wrapper = wrapper;
    this.username = username;
  }

  @Override
  public void onRequestSuccess(ResourceRequest resourceRequest) {
    splashscreen.loadConfig(wrapper, resourceRequest, new ProfileCallback(this, resourceRequest));
  }

  /**
   * Failures are dropped, so the login chain stops here without a message.
   */
  @Override
  public void onRequestFailure(ErrorData error) {

  }
}
