package melnevex.lib.v3.sms;

/**
 * A text message to send: the recipient's number and the message body.
 */
public class SmsRequest {
    private final String phoneNumber;
    private final String text;

    public SmsRequest(String phoneNumber, String text) {
        this.phoneNumber = phoneNumber;
        this.text = text;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getText() {
        return text;
    }
}
