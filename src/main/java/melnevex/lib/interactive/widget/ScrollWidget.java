/*
 * Scrolling container widget read from a Dict: a frame, an Opaque flag that is true when absent,
 * an integer scroll direction and a PagingEnabled flag. It holds two lists, image subwidgets and
 * other widgets, and the constructor fills neither. checkReady asks each image subwidget to check
 * itself, then only reads the current ready flags of the other widgets, and becomes ready when all
 * of them pass.
 */
package melnevex.lib.interactive.widget;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;

import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;


import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;

public class ScrollWidget extends BaseWidget {
	
	private static final String KEY_FRAME = "Frame";
	private static final String KEY_OPAQUE = "Opaque";
	private static final String KEY_SCROLL_DIRECTION = "ScrollDirection";
	private static final String KEY_SUBWIDGETS = "Subwidgets";
	private static final String KEY_WIDGET_TYPE = "WidgetType";
	private static final String KEY_PAGING_ENABLED = "PagingEnabled";
	/**
	 * These are the expected scroll directions; the constructor stores whatever integer is given
	 * without checking it against them.
	 */
	public static final int SCROLL_HORIZONTAL = 0;
	public static final int SCROLL_VERTICAL = 1;
	
	private RectF frame = new RectF(0,0,0,0);
	private boolean opaque;
	public int scrollDirection = 0;
	private boolean pagingEnabled;
	private List<ImageWidget2> subwidgets = new ArrayList<ImageWidget2>();
	private List<BaseWidget> widgets = new ArrayList<BaseWidget>();

	@Override
	public void checkReady(PageInfo pi) {
		if (!ready) {
			for (final  ImageWidget2 iw : subwidgets) {
				iw.checkReady(pi);
				if (!iw.ready)
					return;
			}
			
			// checkReady is not called on these widgets here; only their current flags are read.
			for (final BaseWidget w2 : widgets) {
				if (!w2.ready)
					return;
			}
			ready = true;
		}
	}

	public ScrollWidget(final Dict e) {
		super(e);
		type = WidgetType2.ImageScrollWidget;

		try {
			final com.longevitysoft.android.xml.plist.domain.String attr = e.getConfiguration(KEY_FRAME);
			frame = parseRectF(attr.getValue());


		} catch (final Exception ex) {
			// TODO - handle case where attr could not be parsed				
		}
				
		{
			final PListObject attr = e.getConfigurationObject(KEY_OPAQUE);
			if (attr == null)
				opaque = true;
			else
				opaque = attr.getType() == PListObjectType.TRUE;
		}
		
		// Any failure keeps 0, which equals SCROLL_HORIZONTAL.
		try {
			final com.longevitysoft.android.xml.plist.domain.Integer attr = e.getConfigurationInteger(KEY_SCROLL_DIRECTION);
			scrollDirection = attr.getValue();

		} catch (final Exception ex) {
			// TODO - handle case where attr could not be parsed				
		}
		
		{
			// PagingEnabled is false when absent and true only for a plist true value.
			final PListObject attr = e.getConfigurationObject(KEY_PAGING_ENABLED);
			if (attr == null)
				pagingEnabled = false;
			else
				pagingEnabled = attr.getType() == PListObjectType.TRUE;
		}
		
	}
	
	public void applyStyle (final PListObject style)
	{
	}

	public RectF getFrame() {
		return frame;
	}
	
	public List<ImageWidget2> getSubwidgets() {
		return subwidgets;
	}
	
	public int getScrollDirection() {
		return scrollDirection;
	}
	
	public List<BaseWidget> getWidgets() {
		return widgets;
	}
	
	public boolean isOpaque() {
		return opaque;
	}
	

}
