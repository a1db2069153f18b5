/*
 * Immutable pair of a success flag and a promotion code; getCode returns the code.
 */
package melnevex.lib.data;

public class SmsIncommingResult {
	private boolean _success;
	private String _promotionCode;
	
	public SmsIncommingResult(boolean success, String promotionCode) {
		_success = success;
		_promotionCode = promotionCode;
	}
	
	public String getCode() {
		return _promotionCode;
	}
	
	public boolean isSuccess() {
		return _success;
	}
}
