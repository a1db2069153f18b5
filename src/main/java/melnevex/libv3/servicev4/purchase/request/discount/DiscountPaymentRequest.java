/*
 * Sends discount codes, a price and the items being bought as one POST, and reads the reply into a
 * response envelope that holds DiscountInfo. The constructor copies the inputs into the request's
 * own lists, and loadDataFromNetwork builds the body map when it runs.
 */
package melnevex.libv3.servicev4.purchase.request.discount;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.purchase.model.discount.DiscountPurchaseItemInfo;

public class DiscountPaymentRequest extends BaseRestRequest<DiscountPaymentRespondResult> {

    private List<DiscountPurchaseItemInfo> mDiscountPurchaseItemInfos = new ArrayList<>();
    private List<String> mCodesList = new ArrayList<>();
    private float priceWithTax;

    /**
     * Copies both lists with addAll, so later changes to the caller's lists don't reach the
     * request; a null list throws NullPointerException here.
     */
    public DiscountPaymentRequest(String url, String cacheKey, List<String> codes, List<DiscountPurchaseItemInfo> discountPurchaseItemInfos, float priceWithTax) {
        super(url, DiscountPaymentRespondResult.class, cacheKey);
        mCodesList.addAll(codes);
        mDiscountPurchaseItemInfos.addAll(discountPurchaseItemInfos);
        this.priceWithTax = priceWithTax;
    }

    @Override
    public DiscountPaymentRespondResult loadDataFromNetwork() throws Exception {
        // Hashtable rejects null values, but every value put below is non-null: the lists always
        // exist and the float is boxed.
        Map<String, Object> data = new Hashtable<>();
        data.put("codes", mCodesList);
        // The price is sent under the key price, even though the field holds the price with tax.
        data.put("price", priceWithTax);
        data.put("purchaseItems", mDiscountPurchaseItemInfos.toArray());
        // The map is written as the JSON body; for example codes ["A"], price 99.0 and one item
        // give {"codes":["A"],"price":99.0,"purchaseItems":[{...}]}, with keys in no fixed order.
        return getCustomHeaderRest().postForObject(getUrl(), data, DiscountPaymentRespondResult.class);
    }
}
