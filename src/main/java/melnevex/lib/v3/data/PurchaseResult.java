/*
 * Reads the outcome of a purchase from a server JSON reply: a success flag, a message, an optional
 * product code and a result code. It also defines constant names for purchase types and channels.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResult {

	public static final String TYPE_SUBSCRIBE = "Subscribe";
	public static final String TYPE_BOOK = "Book";
	public static final String TYPE_PROMOTION = "Promotion";
	public static final String TYPE_REDEEM = "Redeem";
	
	public static final String CHANNEL_AIS_F1 = "AIS_F1";
	public static final String CHANNEL_AIS_F1_IMEI = "AIS_F1_IMEI";
	public static final String CHANNEL_AIS_CDG = "AIS_CDG";


	private boolean success;
	private String message;
	private String receiptCode;
	private String orderCode;
	private ProductCodeInfo product;
	private int resultCode;


	public String getMessage() {
		return message;
	}

	public String getReceiptCode() {
		return receiptCode;
	}

	public ProductCodeInfo getProduct() {
		return product;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * IsSuccess, Message and ResultCode are required and throw if absent. ProductCode is optional,
	 * but when present it must be an array, and only its first element is read, so an empty array
	 * throws.
	 */
	public PurchaseResult(JSONObject json) throws JSONException {
		success = json.getBoolean("IsSuccess");
		message = json.getString("Message");

		if (json.has("ProductCode")) {
			product = new ProductCodeInfo(json.getJSONArray("ProductCode").getJSONObject(0));
		}
		resultCode = json.getInt("ResultCode");
	}

}
