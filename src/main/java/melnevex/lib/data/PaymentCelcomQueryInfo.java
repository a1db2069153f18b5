/*
 * Adds two values from the AttachData and AttachData2 keys to what CelcomInfo parses; each is
 * empty when absent, and null after the no-argument constructor.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class PaymentCelcomQueryInfo extends CelcomInfo {

	private String _attachDate;
	
	private String _attachDate2;
	
	public PaymentCelcomQueryInfo() {
	}
		
	public String getAttachDate() {
		return _attachDate;
	}
	
	public String getAttachDate2() {
		return _attachDate2;
	}

	public PaymentCelcomQueryInfo(JSONObject data) {
		super(data);
		_attachDate = data.optString("AttachData","");
		_attachDate2 = data.optString("AttachData2","");
	}
}
