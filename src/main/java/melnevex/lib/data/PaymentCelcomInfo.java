/*
 * Adds a reference id, read from RefId, to the fields CelcomInfo parses; it is empty when absent.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class PaymentCelcomInfo extends CelcomInfo {

	private String _refId = "";
	
	public PaymentCelcomInfo() {
	}
	
	public String getRefId() {
		return _refId;
	}

	public PaymentCelcomInfo(JSONObject data) {
		super(data);
		
		_refId = data.optString("RefId","");
	}
	
}
