package melnevex.lib.interactive.widget;

import android.graphics.RectF;

import com.longevitysoft.android.b.a.g.d_2;
import com.longevitysoft.android.b.a.g.g_2;
import com.longevitysoft.android.b.a.g.i_2;
import com.longevitysoft.android.b.a.g.j_2;
import com.longevitysoft.android.b.a.g.l_2;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;

/**
 * Scroll container; it becomes ready only once every image subwidget and every other widget
 * reports ready.
 */
public class ScrollWidget extends BaseWidget {
	
	private static final String KEY_FRAME = "Frame";
	private static final String KEY_OPAQUE = "Opaque";
	private static final String KEY_SCROLL_DIRECTION = "ScrollDirection";
	private static final String KEY_SUBWIDGETS = "Subwidgets";
	private static final String KEY_WIDGET_TYPE = "WidgetType";
	private static final String KEY_PAGING_ENABLED = "PagingEnabled";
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
			// Stops at the first subwidget that is not ready, so later ones are not checked on
			// this pass.
			for (final  ImageWidget2 iw : subwidgets) {
				iw.checkReady(pi);
				if (!iw.ready)
					return;
			}
			
			// These widgets are only read, not asked to check, so their ready flags must be
			// updated elsewhere.
			for (final BaseWidget w2 : widgets) {
				if (!w2.ready)
					return;
			}
			ready = true;
		}
	}

	public ScrollWidget(final d_2 e) {
		super(e);
		type = WidgetType2.ImageScrollWidget;

		try {
			final l_2 attr = e.t(KEY_FRAME);
			frame = parseRectF(attr.getValue());


		} catch (final Exception ex) {
			// TODO - handle case where attr could not be parsed				
		}
				
		{
			final i_2 attr = e.z(KEY_OPAQUE);
			// When the Opaque attribute is absent the scroll view is treated as opaque.
			if (attr == null)
				opaque = true;
			else
				opaque = attr.a() == j_2.TRUE;
		}
		
		try {
			// Any failure leaves the direction at 0, which is SCROLL_HORIZONTAL.
			final g_2 attr = e.w(KEY_SCROLL_DIRECTION);
			scrollDirection = attr.getValue();

		} catch (final Exception ex) {
			// TODO - handle case where attr could not be parsed				
		}
		
		{
			final i_2 attr = e.z(KEY_PAGING_ENABLED);
			if (attr == null)
				pagingEnabled = false;
			else
				pagingEnabled = attr.a() == j_2.TRUE;
		}
		
	}
	
	public void applyStyle (final i_2 style)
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
