/*
 * Posts a token and a transaction id, as "token" and "transactionId", to the given URL and parses
 * the reply as SmartClaimCore; the constructor only stores the values.
 */
package melnevex.libv3.service.shop.payment;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class SmartPaymentClaimRequest extends BaseRestRequest<SmartClaimCore> {

  private String mToken;
  private String mTransaction;

  public SmartPaymentClaimRequest(String url, String tag, String token, String transaction)
  {
    super(url, SmartClaimCore.class, tag);
    mToken = token;
    mTransaction = transaction;
  }

  @Override
  public SmartClaimCore loadDataFromNetwork() throws Exception {
    Map<String, String> map = new HashMap<>();
    map.put("token", mToken);
    map.put("transactionId", mTransaction);

    return getCustomHeaderRest().postForObject(getUrl(), map, SmartClaimCore.class);
  }
}
