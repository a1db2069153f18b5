/*
 * Parses a redeem response. IsSuccess, Message and ResultCode are required, and an optional
 * ProductCode array supplies one PurchaseProductInfo.
 */
package melnevex.lib.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemInfo {		
	private String _productCode;
	private String _message;
	private String _messageTH;
	private boolean _success;
	private int _resultCode;
	private PurchaseProductInfo _purchaseProductInfo;
	
	public static final String AIS_CDG = "AIS_CDG";
	public static final String AIS_F1 = "AIS_F1";
	public static final String AIS_F1_IMEI = "AIS_F1_IMEI";
	public static final String BOOK = "Book";
	public static final String PROMOTION = "Promotion";
	public static final String SUBSCRIBE = "Subscribe";	
	public static final String REDEEM = "Redeem";
	
	public RedeemInfo(JSONObject jso) throws JSONException {
		_success = jso.getBoolean("IsSuccess");		
		_message = jso.getString("Message");
		
		// Only element 0 is used. An empty array, or a first element without ProductCode, throws
		// JSONException, so no object is created.
		if(jso.has("ProductCode")) {	
			JSONArray jsonArrays = jso.getJSONArray("ProductCode");
			
			//+ Just take first product 
			_purchaseProductInfo = new PurchaseProductInfo(jsonArrays.getJSONObject(0));
		}
		
		// ResultCode is read last, so a failure above stops parsing before it is read.
		_resultCode = jso.getInt("ResultCode");
	}
	
	public int getResultCode() {
		return _resultCode;
	}
	
	public String getMessage() {
		return _message;
	}
	
	public String getProductCode() {
		return _productCode;
	}
	
	public PurchaseProductInfo getPurchaseProductInfo() {
		return _purchaseProductInfo;
	}

	public boolean isSuccess() {
		return _success;
	}
	
	/**
	 * Replaces the code parsed from the response.
	 */
	public void setResultCode(int resultCode) {
		_resultCode = resultCode;
	}
}
