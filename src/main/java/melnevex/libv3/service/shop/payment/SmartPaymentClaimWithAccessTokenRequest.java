/*
 * Builds a claim body from a price string and a list of pay items and posts it to the given URL,
 * parsing the reply as SmartClaimCore. Each item becomes a map of purchase code, issue count and
 * product type, and those maps are sent as an array under "items".
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class SmartPaymentClaimWithAccessTokenRequest extends BaseRestRequest<SmartClaimCore> {

  private String _amount;
  private List<PayItemInfo> _listpayItem;

  public SmartPaymentClaimWithAccessTokenRequest(String url, String tag, String amount, List<PayItemInfo> listItem)
  {
    super(url, SmartClaimCore.class, tag);
    _amount = amount;
    _listpayItem = listItem;
  }

  /**
   * The issue count is put in the map as returned, not converted to a string as the iPay request
   * does.
   */
  private Map<String, Object> makeItem(PayItemInfo item) {
    Map<String, Object> itemMap = new HashMap<>();
    itemMap.put("purchaseCode", item.getPurchaseCode());
    itemMap.put("issueCount", item.getIssueCount());
    itemMap.put("productType", item.getProductType());
    return itemMap;
  }

  @Override
  public SmartClaimCore loadDataFromNetwork() throws Exception {
    Map<String, Object> map = new HashMap<>();
    map.put("price", _amount);
    List<Map<String, Object>> itemMapList = new ArrayList<>();
    // A null list throws a NullPointerException here; an empty list sends an empty "items" array.
    for(PayItemInfo itemInfo : _listpayItem){
      itemMapList.add(makeItem(itemInfo));
    }
    // toArray yields an Object[] of maps, which is written as a JSON array of objects.
    map.put("items", itemMapList.toArray());

    return getCustomHeaderRest().postForObject(getUrl(), map, SmartClaimCore.class);
  }
}
