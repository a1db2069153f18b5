/*
 * Link widget that holds a target URL read from the plist, empty when the key is absent; it is
 * ready from construction and reports opening in an external app for every instance.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public class UrlLink extends WidgetInfo {

	private static final String TARGETURL = "TargetURL";
	private String _targetUrl = "";
	private static final String OPENEXTERNALAPP = "OpenInExternalApp";
	private boolean _openexternalApp;

	public String getTargetUrl() {
		return _targetUrl;
	}

	public boolean isOpenExternalApp() {
		return _openexternalApp;
	}

	public UrlLink(Dict propertyTable) {
		super(propertyTable);
		_widgetType = WidgetType.UrlLink;
		com.longevitysoft.android.xml.plist.domain.String pro = propertyTable.getConfiguration(TARGETURL);
		if (pro != null) {
			_targetUrl = pro.getValue();
		}
		// Set to true in every case; no configuration key is read for it.
		_openexternalApp = true;
		// No file check is needed for this widget, so readiness is fixed here.
		isComplete = true;

	}

	@Override
	public void verifyWidget(PageInfo pagetohtml) {
		//already true;
	}

}
