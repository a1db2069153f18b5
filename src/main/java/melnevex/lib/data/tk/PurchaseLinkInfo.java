/*
 * Wraps the outcome of a purchase request, parsed from JSON, into a success flag plus reference,
 * approval and error strings.
 */
package melnevex.lib.data.tk;

import org.json.JSONObject;

public class PurchaseLinkInfo {
	/**
	 * JSON key names read by the JSON constructor.
	 */
	private static final String SUCCESS = "Success";
	private static final String REFERRENCE_CODE = "ReferencCode";
	private static final String APPROVE_CODE = "ApproveCode";
	private static final String ERROR_MESSAGE = "ErrorMessage";
	
	private boolean _isSuccess;
	private String _referenceCode;
	private String _approveCode;
	private String _errorMessage;
	
	/**
	 * The no-argument constructor leaves the flag false and all three strings null.
	 */
	public PurchaseLinkInfo() {}
	
	public String getApproveCode() {
		return _approveCode;
	}
	
	public String getErrorMessage() {
		return _errorMessage;
	}
	
	public String getReferrenceCode() {
		return _referenceCode;
	}
	
	public boolean isSuccess() {
		return _isSuccess;
	}
	
	/**
	 * Every key is read with opt methods, so absent keys never throw: a missing Success becomes
	 * false and missing strings become "".
	 */
	public PurchaseLinkInfo(JSONObject obj) {
		this._isSuccess = obj.optBoolean(SUCCESS);
		this._referenceCode = obj.optString(REFERRENCE_CODE);
		this._approveCode = obj.optString(APPROVE_CODE);
		this._errorMessage = obj.optString(ERROR_MESSAGE);
	}
}
