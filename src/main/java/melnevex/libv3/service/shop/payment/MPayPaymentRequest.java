/*
 * Sends an MPay payment. The constructor stores the token, redirect URL, price, items and discount
 * codes. loadDataFromNetwork turns them into a map body, flattens the items through
 * convertToArrayHashmap, and posts to the given URL. The JSON reply is parsed into
 * MPayPaymentCore.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class MPayPaymentRequest extends BaseRestRequest<MPayPaymentCore> {

    private String redirectUrl;
    private String mAppcode;
    private String mAmountPrice;
    private List<PayItemInfo> listItem;
    private String url;
    private List<String> discountcodes;

    public MPayPaymentRequest(String appCode, String url, String token, String redirectUrl, String mAmountPrice, List<PayItemInfo> list, List<String> discountcodes) {
        super(url, MPayPaymentCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
        this.redirectUrl = redirectUrl;
        this.mAmountPrice = mAmountPrice;
        // Copies the item list, so later changes to the caller's list are not sent; a null list
        // throws here. The discount code list is kept by reference.
        this.listItem = new ArrayList<>(list);
        this.url = url;
        this.mAppcode = appCode;
        this.discountcodes = discountcodes;
    }

    /**
     * Turns each item into a map of code, productType and Unit, all strings: product type 1 with
     * issue count 3 gives productType 1 and Unit 3. An empty list gives an empty array.
     */
    private ArrayList<HashMap<String, String>> convertToArrayHashmap(List<PayItemInfo> list) {
        ArrayList<HashMap<String, String>> newlist = new ArrayList<>();
        for (PayItemInfo item : list) {
            HashMap<String, String> map = new HashMap<>();
            map.put("code", item.getPurchaseCode());
            map.put("productType", String.valueOf(item.getProductType()));
            map.put("Unit", String.valueOf(item.getIssueCount()));
            newlist.add(map);
        }

        return newlist;
    }

    @Override
    public MPayPaymentCore loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("appCode", mAppcode);
        // The amount goes under the key price here, whereas OMISEPaymentRequest sends it as
        // amount.
        params.put("price", mAmountPrice);
        params.put("redirectUrl", redirectUrl);
        params.put("discountcodes", discountcodes);
        params.put("items", convertToArrayHashmap(listItem));

        return getCustomHeaderRest().postForObject(url, params, MPayPaymentCore.class);
    }
}
