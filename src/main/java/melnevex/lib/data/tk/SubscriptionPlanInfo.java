/*
 * Builds a subscription plan from JSON, turning the Prices array into a PricesList and copying the
 * names, texts and integer amounts; getters expose the results unchanged.
 */
package melnevex.lib.data.tk;

import melnevex.lib.data.PricesList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPlanInfo {
	private String _code;
	private PricesList _prices;
	private String _planName;
	private String _description;
	private int _issueAmount;
	private int _autoRenewalPeriod;
	private int _promoIssueAmount;
	private String _promotionString;
	private int _dayCount;
	/**
	 * All keys are required and read in order. On the first failure the stack trace is printed and
	 * the remaining fields stay null or 0, so a missing Prices array leaves the prices and every
	 * later field unset while Code is already filled.
	 */
	public SubscriptionPlanInfo(JSONObject obj) {
		try {
			_code = obj.getString("Code");
			_prices = new PricesList(obj.getJSONArray("Prices"));
			_planName = obj.getString("PlanName");
			_description = obj.getString("Description");
			_issueAmount = obj.getInt("IssueAmount");
			_autoRenewalPeriod = obj.getInt("AutoRenewalPeriod");
			_promoIssueAmount = obj.getInt("PromoIssueAmount");
			_promotionString = obj.getString("PromotionString");
			_dayCount = obj.getInt("DayCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public int getAutoRenewalPeriod() {
		return _autoRenewalPeriod;
	}
	public String getCode() {
		return _code;
	}
	public int getDayCount() {
		return _dayCount;
	}
	public String getDescription() {
		return _description;
	}
	public int getIssueAmount() {
		return _issueAmount;
	}
	public String getPlanName() {
		return _planName;
	}
	public PricesList getPrices() {
		return _prices;
	}
	public int getPromoIssueAmount() {
		return _promoIssueAmount;
	}
	/**
	 * Returns the value read from the PromotionString key.
	 */
	public String getPromotionText() {
		return _promotionString;
	}
	
}
