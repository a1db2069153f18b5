/*
 * Holds a result code and message read from a JSON reply, and maps the code to a coarse outcome.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class CelcomInfo {

	public enum ResultType {
		Success, WaitServer, Fail, NULL
	}

	private int _resultCode;

	private String _message;

	public CelcomInfo() {

	}

	public CelcomInfo(JSONObject aData) {
		_message = aData.optString("Message");
		// A missing ResultCode becomes -1, which isSucces maps to Fail.
		_resultCode = aData.optInt("ResultCode", -1);
	}

	public String getMessage() {
		return _message;
	}

	public int getResultCode() {
		return _resultCode;
	}

	/**
	 * Maps 0 to Success, 111 to NULL and 200 to WaitServer, and any other code to Fail. The
	 * no-argument constructor leaves the code at 0, so it reports Success.
	 */
	public ResultType isSucces() {
		switch (_resultCode) {
		case 0:
			return ResultType.Success;
		case 111:
			return ResultType.NULL;
		case 200:
			return ResultType.WaitServer;
		default:
			return ResultType.Fail;
		}
	}
}
