/*
 * Describes a link to another page by name, and marks itself complete when it is built because it
 * has no media file to check.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public class PageLink extends WidgetInfo {
	private static final String PAGENAME = "PageName";
	private String _pageName = "";
	public PageLink(Dict rootNode) {
		super(rootNode);
		_widgetType = WidgetType.PageLink;
        try{
        	_pageName=rootNode.getConfiguration(PAGENAME).getValue();
		}catch(NullPointerException ex){}
        
        // Set here because verifyWidget does nothing, so this widget never holds back the
        // completion of a parent container.
        isComplete = true;
	}
	
	public String getPageName() {
		return _pageName;
	}

	@Override
	public void verifyWidget(PageInfo info) {
		
		
	}

}
