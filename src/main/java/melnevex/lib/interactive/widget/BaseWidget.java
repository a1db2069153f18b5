/*
 * Abstract base for widgets built from parsed property-list Dict nodes. Each subclass sets type in
 * its constructor and implements checkReady, which turns on the shared ready flag once the
 * widget's files are found for a page. The static helpers strip braces and split comma-separated
 * strings into colours and rectangles, and subclasses use them when reading frame and colour
 * attributes.
 */
package melnevex.lib.interactive.widget;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public abstract class BaseWidget {
	
	protected WidgetType2 type;
	protected WidgetSettings settings;
	protected boolean ready;

	public static final int Z_ORDER_BACKGROUND = 0;
	public static final int Z_ORDER_NORMAL = 1;
	public static final int Z_ORDER_FOREGROUND = 2;	
	public static final int Z_ORDER_NONE = -1;
	
	private static final String KEY_WIDGET_TYPE = "WidgetType";
	private static final String KEY_BUTTON = "Button";
	private static final String KEY_FRAME = "Frame";
	private static final String KEY_VISUAL_STYLE = "VisualStyle";
	
	public abstract void checkReady(PageInfo pageInfo);
	
	/**
	 * Never assigned in these classes, so it stays 0 (Z_ORDER_BACKGROUND) unless a subclass sets
	 * it.
	 */
	protected int zOrder;

	public WidgetSettings getSettings() {
		return settings;
	}
	
	public int getZOrder() {
		return zOrder;
	}		
	
	public WidgetType2 getType() {
		return type;
	}
	
	public boolean isReady() {
		return ready;
	}

	public BaseWidget() {
		
	}
	
	public BaseWidget(final Dict e) {
		
		// Throws ClassCastException if the Button attribute is present but is not a Dict.
		final Dict button = (Dict)e.getConfigurationObject(KEY_BUTTON);	
		
	}
	
	/**
	 * Removes every brace anywhere in the string, not only at the ends; e.g. "{1, 2}" becomes "1,
	 * 2".
	 */
	public static String stripBraces (final String s)
	{
		return s.replace("{", "").replace("}", "");
	}
	
	// "{r, g, b, a}" with components in 0..1
	public static int parseColor (final String s)
	{
		final String c = stripBraces(s);		
		final String[] parts = c.split(",");

		// Each component is scaled by 255 and truncated, so 0.5 gives 127 and 1.0 gives 255. Fewer
		// than four parts throws ArrayIndexOutOfBoundsException, and a non-number throws
		// NumberFormatException.
		final int r = (int)(Float.parseFloat(parts[0]) * 255.0f);
		final int g = (int)(Float.parseFloat(parts[1]) * 255.0f);
		final int b = (int)(Float.parseFloat(parts[2]) * 255.0f);
		final int a = (int)(Float.parseFloat(parts[3]) * 255.0f);		

		// Color.argb takes alpha first, unlike the r, g, b, a order of the input string.
		return Color.argb(a, r, g, b);
	}

	
	// "{x, y, width, height}"
	public static RectF parseRectF (final String s) {
		final String c = stripBraces(s);
		final String[] parts = c.split(",");
		
		final float left = Float.parseFloat(parts[0]);
		final float top = Float.parseFloat(parts[1]);
		// Width and height are added to the origin to get the far edges; e.g. "{10, 20, 100, 50}"
		// gives left 10, top 20, right 110, bottom 70.
		final float right = left + Float.parseFloat(parts[2]);			
		final float bottom = top + Float.parseFloat(parts[3]);
		
		return new RectF(left, top, right, bottom);		
	}
	
}
