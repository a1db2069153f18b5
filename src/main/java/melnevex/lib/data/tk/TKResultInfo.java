/*
 * Holds a result code, a message and two attachment strings parsed from a JSON response.
 */
package melnevex.lib.data.tk;

import org.json.JSONException;
import org.json.JSONObject;

public class TKResultInfo {
	private String _resultCode;
	private String _message;
	private String _attachData1;
	private String _attachData2;
	
	/**
	 * All four keys must be present, and parsing stops quietly at the first missing one, so a
	 * response lacking AttachData2 still yields the code, the message and the first attachment.
	 */
	public TKResultInfo(JSONObject obj) {
		try {
			_resultCode = obj.getString("ResultCode");
			_message = obj.getString("Message");
			// The first attachment comes from the key AttachData, which has no numeric suffix.
			_attachData1 = obj.getString("AttachData");
			_attachData2 = obj.getString("AttachData2");
		} catch(JSONException e) {
			
		}
	}

	public String getAttachData1() {
		return _attachData1;
	}

	public String getAttachData2() {
		return _attachData2;
	}

	public String getMessage() {
		return _message;
	}

	public String getResultCode() {
		return _resultCode;
	}
}
