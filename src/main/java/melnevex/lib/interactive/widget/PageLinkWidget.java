/*
 * Widget that links to a page by the name in its PageName attribute. It needs no files, so it is
 * ready as soon as it is built, and checkReady does nothing.
 */
package melnevex.lib.interactive.widget;

import com.longevitysoft.android.xml.plist.domain.Dict;


import melnevex.lib.data.PageInfo;

public class PageLinkWidget extends BaseWidget {
	private String pageName = "";

	private static final String KEY_PAGE_NAME = "PageName";

	public PageLinkWidget(final Dict e) {
		super(e);
		
		type = WidgetType2.PageLink;
		
		try {
			final com.longevitysoft.android.xml.plist.domain.String attr = e.getConfiguration(KEY_PAGE_NAME);
			// An absent PageName leaves the name empty.
			pageName = attr.getValue();
		
		} catch (final NullPointerException ex) {
			// ignore
		}
		
		ready = true;

	}

	public String getPageName() {
		return pageName;
	}
	@Override
	public void checkReady(PageInfo pi) {	}

}
