/*
 * Checked exception that wraps a BillingResult and takes its message from it; every constructor
 * funnels into the result-and-cause one.
 */
package melnevex.libv3.service.play.billing.helper;

public class BillingResultException extends Exception {
	BillingResult result;

	public BillingResultException(BillingResult r) {
		this(r, null);
	}

	public BillingResult getResult() {
		return result;
	}

	public BillingResultException(int response, String message) {
		this(new BillingResult(response, message));
	}

	/**
	 * r must be non-null, since its message is read before result is stored.
	 */
	public BillingResultException(BillingResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	public BillingResultException(int response, String message, Exception cause) {
		this(new BillingResult(response, message), cause);
	}
}
