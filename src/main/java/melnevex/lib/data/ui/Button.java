/*
 * Reads a button's layout and appearance from a plist dictionary in one of two formats, chosen by
 * the legacy flag, and exposes the results through getters. The legacy format supplies only a
 * frame and icon visibility. The newer format adds frame style and colour, background and pushed
 * colours, interaction flags and an icon anchor. Every value is fixed in the constructor.
 */
package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.Integer;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

public class Button {
	private static final String ISTOGGLEBUTTON = "IsToggleButton";
	private static final String BUTTON = "Button";
	private static final String ICONUSERINTERACTIVE = "IconUserInteractive";
	private static final String ICONANCHOR = "IconAnchor";
	private static final String FRAMESTYLE = "FrameStyle";
	/**
	 * Values of FrameStyle; the constructor treats only UNDERLINE specially, giving it a fixed
	 * cyan frame colour.
	 */
	public static final int FRAME_STYLE_UNDERLINE = 0;
	public static final int FRAME_STYLE_NO_BORDER = 1;
	public static final int FRAME_STYLE_REDIANBORDER = 2;
	private static final String FRAME = "Frame";
	private static final String ICONVISIBLE = "IconVisible";
	private static final String BACKGROUNDINTERACTABLE = "BackgroundInteractable";
	private static final String BACKGROUND_COLOR = "BackgroundColor";
	private static final String FRAME_COLOR ="FrameColor" ;
	private static final String PUSHEDEFFECTENABLED = "PushedEffectEnabled";
	private static final String PUSHBACKGROUNDCOLOR = "PushedBackgroundColor";
	/**
	 * Starts as an empty rectangle and stays empty when the Frame entry is missing or cannot be
	 * parsed.
	 */
	private RectF _frame = new RectF();
	private int _frameStyle;
	private int _frameColor;
	private int _backgroundColor;
	private boolean _backgroundInteractable;
	private int _pushBackgroundColor;
	private boolean _iconvisible = true;
	private boolean _pushEffectEnabled;
	private boolean _isToggleButton;
	private boolean _iconUserInteractive;
	/**
	 * Nine-way icon placement, built by stringToGravity from a vertical and a horizontal keyword.
	 */
	private enum AnchorGravity {
		Top_Left, Top_Center, Top_Right,
		Center_Left, Center, Center_Right,
		Bottom_Left, Bottom_Center, Bottom_Right
	}
	private AnchorGravity _anchorGravity;

	/**
	 * In legacy mode only the frame, icon visibility and frame colour are set; the frame style
	 * stays 0, both colours stay 0, the flags stay false and the anchor stays null.
	 */
	public Button(Dict widget, boolean legacy) {
		PListObject p = null;
		if (legacy) {
			try {
				_frame = WidgetInfo
						.stringToRectF(widget.getConfiguration(FRAME).getValue());
			} catch (Exception e) {
			}
			p = widget
					.getConfigurationObject(ICONVISIBLE);
			if (p != null)
				_iconvisible = p.getType() == PListObjectType.TRUE;

			//get the button widget - get iconVisible too
			Dict buttonWidget = (Dict) widget
					.getConfigurationObject(BUTTON);
			if (buttonWidget != null) {
				p = buttonWidget.getConfigurationObject(ICONVISIBLE);
				if (p != null)
					_iconvisible = p.getType() == PListObjectType.TRUE;
			}

			// Legacy buttons always get a cyan frame.
			_frameColor = Color.CYAN;
		} else {
			try {
				_frame = WidgetInfo
						.stringToRectF(widget.getConfiguration(FRAME).getValue());
			} catch (Exception e) {
			}

			// An absent FrameStyle means 0, the underline style.
			Integer frameStyle = widget
					.getConfigurationInteger(FRAMESTYLE);
			if (frameStyle != null)
				_frameStyle = frameStyle.getValue();
			else
				_frameStyle = 0;

			// Only non-underline styles read FrameColor; the underline style always draws cyan.
			if (_frameStyle != Button.FRAME_STYLE_UNDERLINE)
				_frameColor = WidgetInfo
						.stringToIntColor(widget.getConfiguration(FRAME_COLOR).getValue());
			else
				_frameColor = Color.CYAN;

			com.longevitysoft.android.xml.plist.domain.String backgroundColor = widget
					.getConfiguration(BACKGROUND_COLOR);
			// No BackgroundColor means fully transparent (alpha 0).
			if (backgroundColor == null) {
				_backgroundColor = Color.argb(0, 0, 0, 0);
			} else {
				_backgroundColor = WidgetInfo
						.stringToIntColor(backgroundColor.getValue());
			}

			// Background interaction stays off unless the entry is a TRUE node.
			p = widget
					.getConfigurationObject(BACKGROUNDINTERACTABLE);
			if (p == null) {
				_backgroundInteractable = false;
			} else {
				_backgroundInteractable = p.getType() == PListObjectType.TRUE;
			}

			com.longevitysoft.android.xml.plist.domain.String pushBackgroundColor = widget
			 .getConfiguration(PUSHBACKGROUNDCOLOR);
			if (pushBackgroundColor == null) {
				// Without a configured pushed colour, opaque yellow (red and green at 0xff, blue
				// 0) is used.
				_pushBackgroundColor = Color.rgb(0xff, 0xff, 0);
			}else {
				_pushBackgroundColor = WidgetInfo.stringToIntColor(pushBackgroundColor.getValue());
			}
			

			// Icon visibility keeps its true default when the entry is absent.
			p = widget.getConfigurationObject(ICONVISIBLE);
			if (p != null)
				_iconvisible = p.getType() == PListObjectType.TRUE;

			// The pushed effect and toggle behaviour below are both off unless their entry is
			// explicitly TRUE.
			p = widget
					.getConfigurationObject(PUSHEDEFFECTENABLED);
			if (p == null) {
				_pushEffectEnabled = false;
			} else {
				_pushEffectEnabled = p.getType() == PListObjectType.TRUE;
			}

			p = widget
					.getConfigurationObject(ISTOGGLEBUTTON);
			if (p == null) {
				_isToggleButton = false;
			} else {
				_isToggleButton = p.getType() == PListObjectType.TRUE;
			}

			// Unlike the other flags, icon interaction defaults to true when its entry is absent.
			p = widget
					.getConfigurationObject(ICONUSERINTERACTIVE);
			if (p == null) {
				_iconUserInteractive = true;
			} else {
				_iconUserInteractive = p.getType() == PListObjectType.TRUE;
			}

			com.longevitysoft.android.xml.plist.domain.String anchor = widget
					.getConfiguration(ICONANCHOR);
			// No IconAnchor means the icon is centred.
			if (anchor == null) {
				_anchorGravity = AnchorGravity.Center;
			} else {
				_anchorGravity = stringToGravity(anchor.getValue());
			}

		}
	}

	/**
	 * Splits "vertical, horizontal" at the comma and trims both parts, so "top, left" yields
	 * Top_Left and "bottom, middle" yields Bottom_Center. Matching is exact and case-sensitive:
	 * any first part other than top or bottom selects the centre row, and any second part other
	 * than left or right selects the centre column. Input with fewer than two parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private AnchorGravity stringToGravity(String stringValue) {
		WidgetInfo.removeBucket(stringValue);
		String[] splits = stringValue.split(",");
		splits[0] = splits[0].trim();
		splits[1] = splits[1].trim();
		
		if (splits[0].equals("top")) {
			if (splits[1].equals("left")) {
				return AnchorGravity.Top_Left;
			}else if (splits[1].equals("right")) {
				return AnchorGravity.Top_Right;
			}else {
				return AnchorGravity.Top_Center;
			}
		}else if (splits[0].equals("bottom")) {
			if (splits[1].equals("left")) {
				return AnchorGravity.Bottom_Left;
			}else if (splits[1].equals("right")) {
				return AnchorGravity.Bottom_Right;
			}else {
				return AnchorGravity.Bottom_Center;
			}
		}else {
			if (splits[1].equals("left")) {
				return AnchorGravity.Center_Left;
			}else if (splits[1].equals("right")) {
				return AnchorGravity.Center_Right;
			}else {
				return AnchorGravity.Center;
			}
		}
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}

	public RectF getFrame() {
		return _frame;
	}

	public int getFrameColor() {
		return _frameColor;
	}

	public int getFrameStyle() {
		return _frameStyle;
	}

	public int getPushBackgroundColor() {
		return _pushBackgroundColor;
	}

	public boolean isBackgroundInteractable() {
		return _backgroundInteractable;
	}
	
	public boolean isIconUserInteract() {
		return _iconUserInteractive;
	}

	public boolean isIconVisible() {
		return _iconvisible;
	}

	public boolean isPushEffectEnabled() {
		return _pushEffectEnabled;
	}
	
	public boolean isToggleButton() {
		return _isToggleButton;
	}
}
