/*
 * Holds one purchasable price: currency code, amount, display text, method, purchase code, reward
 * points and a test flag. The JSON constructor and parseToJson use the same keys, so a parsed
 * price round-trips, with any minimum-price adjustment already applied.
 */
package melnevex.lib.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo implements Serializable {
        
	private static final String CURRENCY = "Currency";
	private static final String PRICES = "Price";
	private static final String PRICETEXT = "PriceText";
	private static final String METHOD = "Method";
	private static final String PURCHASECODE = "PurchaseCode";
	private static final String THE1CARDREWARDS = "The1CardRewards";
	private static final String ISTEST = "IsTest";
	
	private int _currency;
	private double _price;
	private String _priceText;
	private String _method;
	private String _purchaseCode;
	private int _the1cardRewards;
	private boolean _isTest;
	
	/**
	 * Process-wide switch; once enableMinPrice runs it stays on and affects every PriceInfo later
	 * built from JSON, not existing objects.
	 */
	private static boolean _fixMinPrice = false;
	public static void enableMinPrice() {
		_fixMinPrice = true;
	}
	
	public static boolean isFixPrice() {
		return _fixMinPrice;
	}
	
	public boolean IsTest() {
		return _isTest;
	}
	
	public PriceInfo(){
		
	}
	public int getCurrency() {
		return _currency;
	}

	public String getMethod() {
		return _method;
	}

	public double getPrice() {
		return _price;
	}
	
	public String getPriceText() {
		// A price of exactly 0 shows "Free" whatever text was stored.
		return _price == 0?"Free":_priceText;
	}
	
	public String getPurchaseCode() {
		return _purchaseCode;
	}

	public int getThe1CardReward() {
		return _the1cardRewards;
	}

	public JSONObject parseToJson() {
		
		JSONObject json = new JSONObject();
		   
		// Any JSONException is swallowed, returning whatever keys were put before it.
		try {
	            
			    json.put(CURRENCY, _currency);
			    json.put(PRICES, _price);
			    json.put(PRICETEXT, _priceText);
			    json.put(METHOD, _method);
			    json.put(PURCHASECODE, _purchaseCode);
			    json.put(THE1CARDREWARDS, _the1cardRewards);
			    json.put(ISTEST, _isTest);
	    
		    
		} catch (JSONException e) {
		} 
		
		return json;
	}
	
	public void setCurrency(int currency) {
		_currency = currency;
	}
	
	public void setIsTest(boolean isTest) {
		_isTest = isTest;
	}

	public void setMethod(String method) {
		_method = method;
	}

	public void setPrice(double price) {
		_price = price;
	}

	public void setPriceText(String priceText) {
		_priceText = priceText;
	}
	public void setPurchaseCode(String purchaseCode) { 
		_purchaseCode = purchaseCode;
	}

	public void setThe1CardReward(int the1cardRewards) {
		_the1cardRewards = the1cardRewards;
	}

	/**
	 * Currency, Price, PriceText, Method and PurchaseCode are required and a missing one throws to
	 * the caller; rewards default to 0 and IsTest to false.
	 */
	public PriceInfo(JSONObject json) throws JSONException {
		_currency = json.getInt(CURRENCY);
		_price = json.getDouble(PRICES);
		_priceText = json.getString(PRICETEXT);
		
		if(_fixMinPrice){
			// Only prices strictly between 0 and 1 are raised: 0.49 becomes 1 with text "$1.00",
			// while 0 stays free and 1.50 is unchanged.
			if(_price < 1 && _price > 0){
				_price = 1;
				_priceText = "$1.00";
			}

		}
		
		_method = json.getString(METHOD);
		_purchaseCode = json.getString(PURCHASECODE);
		_the1cardRewards = json.optInt(THE1CARDREWARDS);
		_isTest = json.optBoolean(ISTEST, false);
	}

}
