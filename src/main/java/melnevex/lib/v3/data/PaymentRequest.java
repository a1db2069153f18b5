/*
 * Holds a payment's description, reference and token together with a sandbox flag that is fixed
 * when the object is built; the other three values are set afterwards.
 */
package melnevex.lib.v3.data;

public class PaymentRequest {

	/**
	 * The static block sets these codes to CC and CS when the class loads. Because they are public
	 * and non-final, any code can reassign them.
	 */
	public static String CODE_CS;
	public static String CODE_CC;
	private String description;
	private String reference;
	private String token;
	private boolean sandbox;

	public String getReference() {
		return reference;
	}

	public String getDescription() {
		return description;
	}

	public String getToken() {
		return token;
	}

	public boolean isSandbox() { return sandbox; }

	public void setReference(String paramString) {
		reference = paramString;
	}

	public void setDescription(String paramString) {
		description = paramString;
	}

	public void setToken(String paramString) {
		token = paramString;
	}

	static {
		CODE_CC = "CC";
		CODE_CS = "CS";
	}

	public PaymentRequest(boolean iSandbox) {
		sandbox = iSandbox;
	}
}
