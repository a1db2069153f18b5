/*
 * Posts an iPay payment body of amount, redirect URL and an items list to the API URL with the
 * caller's access token, parsing the reply as iPayPaymentCore. The constructor copies the item
 * list, and loadDataFromNetwork turns each item into a string map at send time.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class iPayPaymentRequest extends BaseRestRequest<iPayPaymentCore> {

  private String url;
  private List<PayItemInfo> listItem;
  private String decimalPrice;
  private String redirectUrl;

  // Unlike the other requests, the tag comes before the URL here.
  public iPayPaymentRequest(String tag, String apiUrl, String accessToken, String urlCallback
      , String priceItem, List<PayItemInfo> listInput) {
    super(apiUrl, iPayPaymentCore.class, tag);
    setAuthorzieToken(accessToken);
    setTokenVersion(2);

    redirectUrl = urlCallback;
    decimalPrice = priceItem;
    // Copying means later changes to the caller's list do not alter this request; a null list
    // throws a NullPointerException here.
    listItem = new ArrayList<>(listInput);
    url = apiUrl;
  }

  /**
   * Every value becomes a string, so an issue count of 3 is sent as "3"; the purchase code goes
   * under "code", not "purchaseCode" as in the Smart requests.
   */
  private ArrayList<HashMap<String, String>> convertToArrayHashmap(List<PayItemInfo> listItem) {
    ArrayList<HashMap<String, String>> listMap = new ArrayList<>();
    for (PayItemInfo item : listItem) {
      HashMap<String, String> mapData = new HashMap<>();
      mapData.put("code", item.getPurchaseCode());
      mapData.put("issueCount", String.valueOf(item.getIssueCount()));
      mapData.put("productType", item.getProductType());

      listMap.add(mapData);
    }
    return listMap;
  }

  @Override
  public iPayPaymentCore loadDataFromNetwork() throws Exception {
    Map<String, Object> dataMap = new HashMap<>();
    dataMap.put("amount", decimalPrice);
    dataMap.put("redirectUrl", redirectUrl);
    dataMap.put("items", convertToArrayHashmap(listItem));

    // The stored url is the same apiUrl that was passed to the superclass constructor.
    return getCustomHeaderRest().postForObject(url, dataMap, iPayPaymentCore.class);
  }
}
