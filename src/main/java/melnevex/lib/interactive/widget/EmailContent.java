/*
 * Holds an email's recipient, subject and body; body starts empty, the other two null.
 */
package melnevex.lib.interactive.widget;

public class EmailContent
{
	private String recipient;
	private String subject;
	private String body = "";

	private static final String KEY_RECIPIENT = "Recipient";
	private static final String KEY_SUBJECT = "Subject";
	private static final String KEY_BODY = "Body";
}
