package melnevex.lib.data;

/**
 * A text message to send: the recipient's number and the message body.
 */
public class SmsInfo {
	private String address;
	private String message;

	public SmsInfo(String address, String message) {
		this.address = address;
		this.message = message;
	}

	public String getAddress() {
		return address;
	}

	public String getMessage() {
		return message;
	}
}
