/*
 * Holds one subscription offer read from a JSON object and writes it back under the same keys
 * through parseToJson. The JSON constructor throws JSONException when code, description or issue
 * amount is missing. Deal amount and promotion name are optional. The setters and the no-argument
 * constructor let callers fill the object by hand instead.
 */
package melnevex.lib.data;

import java.util.List;

import melnevex.lib.download.JsonConvertException;
import melnevex.lib.download.JsonConverter;
import melnevex.lib.download.PriceInfoParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the class contain subscription information will include:<br>
 * 
 * <ul>
 * <li>subscription code</li>
 * <li>prices list</li>
 * <li>description</li>
 * <li>number of magazine in subscription</li>
 * <li>deal amount.</li>
 * <li>promotion name.</li>
 * </ul>
 * 
 * @see PricesList
 * 
 */
public class SubscriptionInfo {

	/**
	 * These keys are shared by the JSON constructor and parseToJson, so a value written by one is
	 * read back by the other.
	 */
	private static final String CODE = "Code";
	private static final String PRICES = "Prices";
	private static final String DESCRIPTION = "Description";
	private static final String ISSUEAMOUNT = "IssueAmount";
	private static final String DEALAMOUNT = "PromoIssueAmount";
	private static final String PROMOTION_NAME = "PromotionString";
	private static final String PRICEINFO = "PriceInfo";

	private int _dealAmount;
	private String _code;
	private PricesList _prices;
	private String _description;
	private int _issueAmount;
	private String _promotionName;

	/* Constructor */
	public SubscriptionInfo() {
	}

	public SubscriptionInfo(JSONObject json) throws JSONException {
		_code = json.getString(CODE);
		// The price list stays null without the Prices key or when parsing throws
		// JsonConvertException. In that case getPrices returns null and parseToJson writes an
		// empty array.
		if (json.has(PRICES)) {
			JsonConverter<PriceInfo> converter = new PriceInfoParser();
			try {
				// The parser gets the whole object as text, plus the key that names the array
				// inside it.
				_prices = new PricesList(converter.parseArray(json.toString(), PRICES));
			} catch (JsonConvertException e) {
				e.printStackTrace();
			}
		}
		_description = json.getString(DESCRIPTION);
		_issueAmount = json.getInt(ISSUEAMOUNT);
		// A missing deal amount reads as 0 and a missing promotion name as empty text, rather than
		// throwing.
		_dealAmount = json.optInt(DEALAMOUNT);
		_promotionName = json.optString(PROMOTION_NAME);
	}

	/* Methods */

	public int getDealAmount() {
		return _dealAmount;
	}

	public String getDescription() {
		return _description;
	}

	public int getIssueAmount() {
		return _issueAmount;
	}

	public PricesList getPrices() {
		return _prices;
	}

	public String getSubScriptionCode() {
		return _code;
	}

	public JSONObject parseToJson() {
		JSONObject json = new JSONObject();
		try {

			json.put(CODE, _code);

			// The array is written even when _prices is null, so the output always carries a
			// Prices key.
			JSONArray jsonPricesInfo = new JSONArray();
			if (_prices != null) {
				List<PriceInfo> pricesList = _prices.getAllPrice();
				int size = pricesList.size();
				for (int i = 0; i < size; i++) {
					// Entries keep the order given by getAllPrice.
					jsonPricesInfo.put(pricesList.get(i).parseToJson());
				}
			}

			json.put(PRICES, jsonPricesInfo);
			json.put(DESCRIPTION, _description);
			json.put(ISSUEAMOUNT, _issueAmount);
			json.put(DEALAMOUNT, _dealAmount);
			json.put(PROMOTION_NAME, _promotionName);
		} catch (JSONException e) {
		}
		return json;
	}

	public void setCode(String code) {
		_code = code;
	}

	public void setDealAmount(int dealAmount) {
		_dealAmount = dealAmount;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setIssueAmout(int amount) {
		_issueAmount = amount;
	}

	public void setPromotionName(String promotionName) {
		_promotionName = promotionName;
	}
}
