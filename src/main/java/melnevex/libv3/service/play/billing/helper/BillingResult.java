package melnevex.libv3.service.play.billing.helper;

/**
 * Outcome of a Play billing call: the service's response code (0 is OK) and a message.
 */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		if (message == null || message.trim().length() == 0) {
			this.message = PlayBillingClient.getResponseDesc(response);
		} else {
			this.message = message + " (response: " + PlayBillingClient.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == PlayBillingClient.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message;
	}
}
