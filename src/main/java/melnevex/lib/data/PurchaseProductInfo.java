/*
 * Holds the ProductCode text of one JSON object; a missing key makes the constructor throw
 * JSONException.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseProductInfo {
	String _productCode;
	
	public PurchaseProductInfo(JSONObject jso) throws JSONException {
		
		_productCode = jso.getString("ProductCode");
	}
}
