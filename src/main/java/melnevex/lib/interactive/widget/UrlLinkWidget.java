/*
 * Link widget holding a target URL taken from the TargetURL attribute. It always opens externally,
 * because the constructor sets the flag to true without reading OpenInExternalApp. It is ready on
 * construction, and checkReady does nothing.
 */
package melnevex.lib.interactive.widget;

import com.longevitysoft.android.xml.plist.domain.Dict;


import melnevex.lib.data.PageInfo;

public class UrlLinkWidget extends BaseWidget
{
	public UrlLinkWidget(final Dict e)
	{
		super(e);
		type = WidgetType2.UrlLink;
		final com.longevitysoft.android.xml.plist.domain.String attr = e.getConfiguration(KEY_TARGET_URL);
		if (attr != null)
			targetUrl = attr.getValue();
		openInExternalApp = true;
		
		ready = true;
	}

	/**
	 * Field initialisers run before the constructor body even though they appear after it, so an
	 * absent TargetURL leaves this empty.
	 */
	private String targetUrl = "";
	private boolean openInExternalApp;

	private static final String KEY_TARGET_URL = "TargetURL";
	private static final String KEY_OPEN_IN_EXTERNAL_APP = "OpenInExternalApp";

	public String getTargetUrl()
	{
		return targetUrl;
	}

	public boolean isOpenInExternalApp() {
		return openInExternalApp;
	}

	@Override
	public void checkReady(PageInfo pi) { }

}
