/*
 * Holds the outcome of a Paysbuy request: the success flag is fixed at construction, while the
 * reference code, approve code and error message are set afterwards and stay null until then.
 */
package melnevex.lib.data;

public class PaysbuyRequestInfo {
	
	private boolean _success;
	
	private String _referencCode;
	
	private String _approveCode;
	
	private String _errorMessage;

	/**
	 * Constructor 
	 */
	public PaysbuyRequestInfo(boolean isSuccess) {
		_success = isSuccess;
	}
	
	public String getApproveCode() {
		return _approveCode;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	/**
	 * Returns the reference code set through setReferrencCode.
	 */
	public String getRefString() {
		return _referencCode;
	}

	/**
	 * @return the _success
	 */
	public boolean isIssucess() {
		return _success;
	}
	
	/**
	 * @param approveCode 
	 */
	public void setApproveCode(String approveCode) {
		_approveCode = approveCode;
	}

	/**
	 * @param errorMessage
	 */
	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}
	
	/**
	 * @param referencCode
	 */
	public void setReferrencCode(String referencCode) {
		_referencCode = referencCode;
	}
}
