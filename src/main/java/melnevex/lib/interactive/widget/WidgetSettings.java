/*
 * Holds display settings for a widget and exposes them through getters: an anchor, visibility,
 * interactivity, push-effect and toggle flags, a fixed flag, a size, bounds and a position.
 * parseAnchor turns a brace-wrapped string into one of nine anchor positions. The constructor
 * leaves every field at its default: visible is true, bounds is an empty rectangle, and the rest
 * are zero, false or null.
 */
package melnevex.lib.interactive.widget;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;

/**
 * Reads widget settings from a parsed Dict node; the frame style constants take the values 0, 1 and
 * 2.
 */
public class WidgetSettings
{
	
	private static final String KEY_FRAME = "Frame";
	private static final String KEY_FRAME_COLOR = "FrameColor";
	private static final String KEY_BACKGROUND_COLOR = "BackgroundColor";
	private static final String KEY_BACKGROUND_INTERACTABLE = "BackgroundInteractable";
	private static final String KEY_PUSHED_BACKGROUND_COLOR = "PushedBackgroundColor";
	private static final String KEY_PUSHED_EFFECT_ENABLED = "PushedEffectEnabled";
	private static final String KEY_IS_TOGGLE_BUTTON = "IsToggleButton";
	private static final String KEY_ICON_VISIBLE = "IconVisible";
	private static final String KEY_ICON_USER_INTERACTIVE = "IconUserInteractive";
	private static final String KEY_ICON_ANCHOR = "IconAnchor";
	private static final String KEY_BUTTON = "Button";
	private static final String KEY_FRAME_STYLE = "FrameStyle";
	public static final int FRAME_STYLE_NONE = 0;
	public static final int FRAME_STYLE_RESIZABLE = 1;
	public static final int FRAME_STYLE_FIXED = 2;



	/**
	 * The nine positions are vertical and horizontal combinations, and parseAnchor is the only
	 * code that produces them.
	 */
	private enum Anchor {
		Top_Left,
		Top_Center,
		Top_Right,
		Center_Left,
		Center,
		Center_Right,
		Bottom_Left,
		Bottom_Center,
		Bottom_Right
	}
	
	private Anchor anchor;
	private boolean visible = true;
	private boolean interactive;
	private boolean pushedEffectEnabled;
	private boolean toggle;
	private boolean fixed;
	private int width;
	private int height;
	private RectF bounds = new RectF();
	private int x1;
	private int y1;
	
	// value is "vertical, horizontal", e.g. "top, left"; anything other than top/bottom is centered
	private Anchor parseAnchor(final String value) {
		final String a = BaseWidget.stripBraces(value);
		final String[] parts = a.split (",");
		// Trimming lets " left" match after the comma. A value with no comma throws
		// ArrayIndexOutOfBoundsException at parts[1].
		parts[0] = parts[0].trim();
		parts[1] = parts[1].trim();

		// Matching is case-sensitive, so "Top" falls into the centre branch; e.g. "{Top, left}"
		// gives Center_Left.
		if (parts[0].equals("top")) {
			if (parts[1].equals("left"))
				return Anchor.Top_Left;
			else if (parts[1].equals("right"))
				return Anchor.Top_Right;
			// Any second word other than left or right, such as "center", gives the centre column
			// of the row.
			return Anchor.Top_Center;
		} else if (parts[0].equals("bottom")) {
			if (parts[1].equals("left"))
				return Anchor.Bottom_Left;
			else if (parts[1].equals("right"))
				return Anchor.Bottom_Right;
			return Anchor.Bottom_Center;
		} else {
			if (parts[1].equals("left"))
				return Anchor.Center_Left;
			else if (parts[1].equals("right"))
				return Anchor.Center_Right;
			// A vertical word other than top or bottom, such as "middle", with a horizontal word
			// other than left or right, gives Center.
			return Anchor.Center;
		}
	}
	
	public WidgetSettings(final Dict e, boolean fixedFrame)
	{
	}

	public int getWidth() {
		return width;
	}

	public RectF getBounds() {
		return bounds;
	}

	public int getX() {
		return x1;
	}

	public int getY() {
		return y1;
	}

	public int getHeight() {
		return height;
	}

	public boolean isFixed() {
		return fixed;
	}

	public boolean isInteractive()
	{
		return interactive;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public boolean isPushedEffectEnabled()
	{
		return pushedEffectEnabled;
	}
	
	public boolean isToggle()
	{
		return toggle;
	}
}
