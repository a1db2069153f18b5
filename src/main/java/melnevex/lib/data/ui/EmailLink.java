/*
 * Reads an email link widget's recipient, subject and body from a plist dictionary, defaulting
 * each to "" when absent. It needs no resource file, so it marks itself complete at construction
 * and verifyWidget does nothing.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public class EmailLink extends WidgetInfo {
	private static final String RECIPIENT = "Recipient";
	private static final String SUBJECT = "Subject";
	private static final String BODY = "Body";
	private String _recipient = "";
	private String _subject;
	private String _body;

	public EmailLink(Dict widget) {
		//let widget get base info from widget info.
		super(widget);
		_widgetType = WidgetType.EmailLink;
		
		try {
			// A missing Recipient entry makes getValue throw NullPointerException, which is caught
			// so the "" initial value stays.
			_recipient = widget.getConfiguration(RECIPIENT).getValue();
		}catch(NullPointerException e) {}
		
		// Subject and body use explicit null checks instead of a catch, and reach the same ""
		// default.
		com.longevitysoft.android.xml.plist.domain.String string = widget
				.getConfiguration(SUBJECT);
		if (string != null)
			_subject = string.getValue();
		else
			_subject = "";

		string = widget
				.getConfiguration(BODY);
		if (string != null)
			_body = string.getValue();
		else
			_body = "";
		
		//There is no Resource in this widget.
		isComplete = true;
	}

	public String getBody() {
		return _body;
	}

	public String getReipient() {
		return _recipient;
	}

	public String getSubject() {
		return _subject;
	}

	@Override
	public void verifyWidget(PageInfo pageInfo) {
		//no resource -> no need to verify
	}

}
