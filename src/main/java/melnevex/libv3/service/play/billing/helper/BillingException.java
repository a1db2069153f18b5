/*
 * Checked exception carrying only an optional message, with no billing result.
 */
package melnevex.libv3.service.play.billing.helper;

public class BillingException extends Exception {
	private static final long serialVersionUID = 1L;

	public BillingException() {
	}

	public BillingException(String string) {
		super(string);
	}

}
