/*
 * Exchanges an authorize code and a transaction id for a token: the constructor stores both, and
 * loadDataFromNetwork posts them as "authorizeCode" and "transactionId" and parses the reply as
 * SmartPaymentAccessTokenCore.
 */
package melnevex.libv3.service.shop.payment;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class SmartPaymentAccessTokenRequest extends BaseRestRequest<SmartPaymentAccessTokenCore> {

  private String mAuthorize;
  private String mTransaction;

  /**
   * Unlike the Google Play request, this constructor sets no authorize token or token version.
   */
  public SmartPaymentAccessTokenRequest(String apiUrl, String tag, String authorize, String transaction) {
    super(apiUrl, SmartPaymentAccessTokenCore.class, tag);
    mAuthorize = authorize;
    mTransaction = transaction;
  }

  @Override
  public SmartPaymentAccessTokenCore loadDataFromNetwork() throws Exception {
    Map<String, String> map = new HashMap<>();
    map.put("authorizeCode", mAuthorize);
    map.put("transactionId", mTransaction);

    return getCustomHeaderRest().postForObject(getUrl(), map, SmartPaymentAccessTokenCore.class);
  }
}
