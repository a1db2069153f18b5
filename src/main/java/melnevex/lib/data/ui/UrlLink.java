package melnevex.lib.data.ui;

import com.longevitysoft.android.b.a.g.d_2;
import com.longevitysoft.android.b.a.g.l_2;

import melnevex.lib.data.PageInfo;

/**
 * Widget that opens a web address; it needs no local file, so it is ready as soon as it is built.
 */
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

	public UrlLink(d_2 propertyTable) {
		super(propertyTable);
		_widgetType = WidgetType.UrlLink;
		l_2 pro = propertyTable.t(TARGETURL);
		if (pro != null) {
			_targetUrl = pro.getValue();
		}
		// Always set to true; the OpenInExternalApp entry is not read.
		_openexternalApp = true;
		isComplete = true;

	}

	@Override
	public void verifyWidget(PageInfo pagetohtml) {
		//already true;
	}

}
