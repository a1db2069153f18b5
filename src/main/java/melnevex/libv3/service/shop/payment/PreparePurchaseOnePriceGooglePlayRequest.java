/*
 * Posts a Google Play product id and an issue code as a map body to the given URL, authenticated
 * with the current session's access token, and returns the reply parsed as ValueBooleanCore. The
 * constructor captures the token, and loadDataFromNetwork builds and sends the body.
 */
package melnevex.libv3.service.shop.payment;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class PreparePurchaseOnePriceGooglePlayRequest extends BaseRestRequest<ValueBooleanCore> {
  private final String googlePlayProductId;
  private final String issueCode;

  public PreparePurchaseOnePriceGooglePlayRequest(String apiUrl, String tag, String googlePlayProductId, String issueCode) {
    super(apiUrl, ValueBooleanCore.class, tag);
    this.googlePlayProductId = googlePlayProductId;
    this.issueCode = issueCode;
    setTokenVersion(2);
    // The token is read once, here, so the session must already hold an account with a token when
    // the request is built; a token refreshed later is not picked up.
    setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
  }

  @Override
  public ValueBooleanCore loadDataFromNetwork() throws Exception {
    Map<String, String> map = new HashMap<>();
    map.put("productId", googlePlayProductId);
    map.put("bookCode", issueCode);

    return getCustomHeaderRest().postForObject(getUrl(), map, ValueBooleanCore.class);
  }
}
