/*
 * Models one way to pay for an item: currency, numeric price, display text, method, purchase code,
 * card rewards and a test flag. It is built either field by field through setters or from a server
 * JSON object. It can be written back with toJson using the same keys, and a class-wide flag can
 * round small positive prices up at parse time.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOption {

	private int currency;
	private String method;
	private String priceText;
	private String purchaseCode;
	private int cardRewards;
	private boolean test;
	/**
	 * Shared by every instance and read only in the JSON constructor, so enabling it affects
	 * options parsed afterwards, not ones already built.
	 */
	private static boolean minimumPriceEnabled;

	private double price;

	private static final String CURRENCY_KEY = "Currency";
	private static final String PRICE_KEY = "Price";
	private static final String PRICE_TEXT_KEY = "PriceText";
	private static final String METHOD_KEY = "Method";
	private static final String PURCHASE_CODE_KEY = "PurchaseCode";
	private static final String CARD_REWARDS_KEY = "The1CardRewards";
	private static final String IS_TEST_KEY = "IsTest";

	/**
	 * Leaves every field at its default (0, null or false), so the method stays null until
	 * setMethod is called.
	 */
	public PurchaseOption() {

	}

	/**
	 * There is no way to switch this back off once it is on.
	 */
	public static void enableMinimumPrice() {
		minimumPriceEnabled = true;
	}

	public boolean isTest() {
		return test;
	}

	public int getCurrency() {
		return currency;
	}

	public String getMethod() {
		return method;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * A price of exactly 0 always shows as Free, whatever the price text says; any other price
	 * shows the stored text unchanged.
	 */
	public String getDisplayPrice() {

		if (price == 0) {
			return "Free";
		}
		return priceText;
	}

	public String getPurchaseCode() {
		return purchaseCode;
	}

	public int getCardRewards() {
		return cardRewards;
	}

	/**
	 * Writes the same seven keys that the JSON constructor reads, so the output can be parsed
	 * back. After rounding, the written price is the adjusted one, such as 1 and $1.00. A
	 * JSONException is swallowed and the partly filled object is returned.
	 */
	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put(CURRENCY_KEY, currency);
			o.put(PRICE_KEY, price);
			o.put(PRICE_TEXT_KEY, priceText);
			o.put(METHOD_KEY, method);
			o.put(PURCHASE_CODE_KEY, purchaseCode);
			o.put(CARD_REWARDS_KEY, cardRewards);
			o.put(IS_TEST_KEY, test);
		}
		catch (JSONException e) {

		}
		return o;
	}

	public void setCurrency(int aCurrency) {
		currency = aCurrency;
	}

	public void setTest(boolean isTest) {
		test = isTest;
	}

	public void setMethod(String aMethod) {
		method = aMethod;
	}

	public void setPrice(double aPrice) {
		price = aPrice;
	}

	public void setPriceText(String aPriceText) {
		priceText = aPriceText;
	}

	public void setPurchaseCode(String aCode) {
		purchaseCode = aCode;
	}

	public void setCardRewards(int aNumber) {
		cardRewards = aNumber;
	}

	/**
	 * Currency, Price, PriceText, Method and PurchaseCode are required and throw if absent. The
	 * card rewards default to 0 and the test flag to false.
	 */
	public PurchaseOption(JSONObject o) throws JSONException {
		currency = o.getInt(CURRENCY_KEY);
		price = o.getDouble(PRICE_KEY);
		priceText = o.getString(PRICE_TEXT_KEY);

		// With the flag on, a price of 0.5 becomes 1 with the text $1.00. A price of 0 stays 0, so
		// it still shows as Free, and 1.5 is left as it is.
		if (minimumPriceEnabled) {
			if (price < 1 && price > 0) {
				price = 1;
				priceText = "$1.00";
			}
		}

		method = o.getString(METHOD_KEY);
		purchaseCode = o.getString(PURCHASE_CODE_KEY);
		cardRewards = o.optInt(CARD_REWARDS_KEY);
		test = o.optBoolean(IS_TEST_KEY, false);
	}
}
