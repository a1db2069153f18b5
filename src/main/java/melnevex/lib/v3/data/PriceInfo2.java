/*
 * Holds a price tier's description, issue count, promotional issue count and promotion text read
 * from JSON, and writes them back alongside a code and a Prices array.
 */
package melnevex.lib.v3.data;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo2 {

  private static final String

  CODE_KEY = "Code",
  PRICES_KEY = "Prices",
  PRICE_INFO_KEY = "PriceInfo",
  ISSUE_AMOUNT_KEY = "IssueAmount",
  DESCRIPTION_KEY = "Description",
  PROMO_ISSUE_AMOUNT_KEY = "PromoIssueAmount",
  PROMOTION_STRING_KEY = "PromotionString";

  private PurchaseOptions prices;
  private String description;
  private int issueAmount;
  private int promoIssueAmount;
  private String promotionString;

  private String code;

  /**
   * Description and IssueAmount are required, and a missing one throws to the caller.
   * PromoIssueAmount and PromotionString fall back to 0 and an empty string.
   */
  public PriceInfo2(JSONObject jsonObject) throws JSONException {

    description = jsonObject.getString(DESCRIPTION_KEY);
    issueAmount = jsonObject.getInt(ISSUE_AMOUNT_KEY);
    promoIssueAmount = jsonObject.optInt(PROMO_ISSUE_AMOUNT_KEY);
    promotionString = jsonObject.optString(PROMOTION_STRING_KEY);

  }

  public int getPromoIssueAmount() {
    return promoIssueAmount;
  }
  public String getDescription() {
    return description;
  }
  public int getIssueAmount() {
    return issueAmount;
  }
  public PurchaseOptions getPrices() {
    return prices;
  }
  public String getCode() {
    return code;
  }

  /**
   * Unlike the constructor, this method swallows errors, so the object is returned with whatever
   * keys were put before a failure.
   */
  public JSONObject toJson() {
    JSONObject obj = new JSONObject();

    try {
      obj.put(CODE_KEY, code);
      JSONArray pricesArray =new JSONArray();

      // The array stays empty when prices is null. Otherwise it holds one element per option, in
      // list order, each built by that option's toJson.
      if(prices != null) {
        List<PurchaseOption> options = prices.getOptions();
        int size = options.size();
        for (int i = 0; i < size; i++) {
          pricesArray.put(options.get(i).toJson());
        }
      }

      obj.put(PRICES_KEY, pricesArray);
      obj.put(DESCRIPTION_KEY, description);
      obj.put(ISSUE_AMOUNT_KEY, issueAmount);
      obj.put(PROMO_ISSUE_AMOUNT_KEY, promoIssueAmount);
      obj.put(PROMOTION_STRING_KEY , promotionString);

    } catch (JSONException e) {
    }

    return obj;
  }
}
