/*
 * Posts a body holding only redirectUrl to the given URL, with the caller's token and token
 * version 2, and parses the reply into OMISEPaymentCore, the same response type
 * OMISEPaymentRequest uses. Unlike that request, its constructor takes no price, items or discount
 * codes.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class OMISELocalPaymentRequest extends BaseRestRequest<OMISEPaymentCore> {

    private String redirectUrl;
    private String mAppcode;
    private String mAmountPrice;
    private List<PayItemInfo> listItem;
    private String url;
    private List<String> discountcodes;

    public OMISELocalPaymentRequest(String appCode, String url, String token, String redirectUrl) {
        super(url, OMISEPaymentCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
        this.redirectUrl = redirectUrl;
        this.url = url;
        this.mAppcode = appCode;
    }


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

    /**
     * Builds a one-entry map and posts it through the custom-header client. The reply is returned
     * as OMISEPaymentCore, and its data holds the invoice number, success flag, message and url.
     */
    @Override
    public OMISEPaymentCore loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("redirectUrl", redirectUrl);

        return getCustomHeaderRest().postForObject(url, params, OMISEPaymentCore.class);
    }
}
