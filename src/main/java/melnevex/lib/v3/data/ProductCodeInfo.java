/*
 * Reads the ProductCode value, throwing JSONException if the key is missing.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCodeInfo {

	String productCode;

	public ProductCodeInfo(JSONObject json) throws JSONException {
		productCode = json.getString("ProductCode");
	}

}
