/*
 * Creates a payment transaction by posting a price, a redirect URL and an "items" array, then
 * parsing the reply as SmartPaymentTransactionCore. One constructor takes a single item as code,
 * issue count and product type; the other takes a list of PayItemInfo. Whether _listpayItem is
 * null decides, in loadDataFromNetwork, which form the "items" array is built from.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class SmartPaymentTransactionRequest extends BaseRestRequest<SmartPaymentTransactionCore> {

  private String _code;
  private String _productType;
  private int _issueCount;
  private double _amount;
  private String _callbackUrl;
  /**
   * Stays null under the single-item constructor; that null is what loadDataFromNetwork checks to
   * choose the single-item body.
   */
  private List<PayItemInfo> _listpayItem = null;

  public SmartPaymentTransactionRequest(String url, String tag
    , String code, int issueCount, String productType
    , double amount, String callbackUrl)
  {
    super(url, SmartPaymentTransactionCore.class, tag);
    _code = code;
    _issueCount = issueCount;
    _productType = productType;
    _amount = amount;
    _callbackUrl = callbackUrl;
  }

  /**
   * Passing a null list here makes the request fall back to the single-item body built from unset
   * fields: null code and product type, and issue count 0.
   */
  public SmartPaymentTransactionRequest(String url, String tag
    , double amount, String callbackUrl, List<PayItemInfo> listitem)
  {
    super(url, SmartPaymentTransactionCore.class, tag);
    _amount = amount;
    _callbackUrl = callbackUrl;
    _listpayItem = listitem;
  }

  private Map<String, Object> makeItem(PayItemInfo item) {
    Map<String, Object> itemMap = new HashMap<>();
    itemMap.put("purchaseCode", item.getPurchaseCode());
    itemMap.put("issueCount", item.getIssueCount());
    itemMap.put("productType", item.getProductType());
    return itemMap;
  }

  private Map<String, Object> makeItem() {
    Map<String, Object> itemMap = new HashMap<>();
    itemMap.put("purchaseCode", _code);
    itemMap.put("issueCount", _issueCount);
    itemMap.put("productType", _productType);
    return itemMap;
  }

  @Override
  public SmartPaymentTransactionCore loadDataFromNetwork() throws Exception {
    Map<String, Object> map = new HashMap<>();
    // The price is sent as a number, so an amount of 99 goes out as 99.0, rather than as a string
    // as in SmartPaymentClaimWithAccessTokenRequest.
    map.put("price", _amount);

    if (_listpayItem == null) {
      List<Map<String, Object>> itemMapList = new ArrayList<>();
      itemMapList.add(makeItem());
      map.put("items", itemMapList.toArray());
    } else {
      List<Map<String, Object>> itemMapList = new ArrayList<>();
      for (PayItemInfo itemInfo : _listpayItem) {
        itemMapList.add(makeItem(itemInfo));
      }
      map.put("items", itemMapList.toArray());
    }

    map.put("redirectUrl", _callbackUrl);

    return getCustomHeaderRest().postForObject(getUrl(), map, SmartPaymentTransactionCore.class);
  }
}
