/*
 * Abstract base for widgets read from a plist dictionary: the constructor chooses the table that
 * builds the Button, then reads the visual and button styles, using defaults when they are
 * missing. Static helpers turn brace-wrapped, comma-separated strings into colours and rectangles.
 * Subclasses set _widgetType and implement verifyWidget, which sets the isComplete flag that
 * isReady reports; isShowing is a separate flag set by callers.
 */
package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.Integer;

import melnevex.lib.data.PageInfo;

public abstract class WidgetInfo {
	private static final String VISTUALSTYLE = "VisualStyle";
	public static final String BUTTON_STYLE = "ButtonStyle";
	private static final String WIDGET_TYPE = "WidgetType";
	private static final String BUTTON = "Button";
	private static final String FRAME = "Frame";
	public static final int VIRTUAL_STYLE_NONE = -1;
	public static final int VIRTUAL_STYLE_UNDERLINE = 0;
	public static final int VIRTUAL_STYLE_NO_BORDER = 1;
	public static final int VIRTUAL_STYLE_REDIANBORDER = 2;
	

	protected WidgetType _widgetType;
	protected boolean isComplete;
	private boolean isShowing=false;
	protected Button _button;
	protected int _virtualStyle;
	protected int _buttonStyle;
	
	

	/**
	 * Removes every brace and so flattens nesting: "{{10, 20}, {100, 50}}" becomes "10, 20, 100,
	 * 50".
	 */
	public static String removeBucket(String arrayString) {
		return arrayString.replace("{", "").replace("}", "");
	}

	/**
	 * Expects four parts in red, green, blue, alpha order, each from 0 to 1, scaled by 255 and
	 * truncated; "{1, 0.5, 0, 1}" gives alpha 255, red 255, green 127, blue 0.
	 */
	public static int stringToIntColor(String colorString) {
		String[] buffer = removeBucket(colorString).split(",");
		int red = (int) (Float.parseFloat(buffer[0]) * 255);
		int green = (int) (Float.parseFloat(buffer[1]) * 255);
		int blue = (int) (Float.parseFloat(buffer[2]) * 255);
		int alpha = (int) (Float.parseFloat(buffer[3]) * 255);
		return Color.argb(alpha, red, green, blue);

	}

	/**
	 * Reads the origin and then the size, so "{{10, 20}, {100, 50}}" gives left 10, top 20, right
	 * 110, bottom 70.
	 */
	public static RectF stringToRectF(String rectFString) {
		String[] buffer = removeBucket(rectFString).split(",");
		float x = Float.parseFloat(buffer[0]);
		float y = Float.parseFloat(buffer[1]);
		float width = Float.parseFloat(buffer[2]);
		float height = Float.parseFloat(buffer[3]);
		return new RectF(x, y, x + width, y + height);
	}

	public Button getButtonProterty() {
		return _button;
	}

	public int getButtonStyle() {
		return _buttonStyle;
	}

	public abstract void verifyWidget(PageInfo pagetohtml);

	public int getVirtualStyle() {
		return _virtualStyle;
	}

	public WidgetType getWidgetType() {
		return _widgetType;
	}

	public boolean isReady() {
		return isComplete;
	}

	public WidgetInfo() {

	}

	public WidgetInfo(Dict propertyTable) {
		Dict buttonTable = (Dict) propertyTable.getConfigurationObject(BUTTON);

		com.longevitysoft.android.xml.plist.domain.String l_frame = (com.longevitysoft.android.xml.plist.domain.String)propertyTable.getConfiguration(FRAME);
		// The widget's own table, with the flag true, is used when there is no Button subtable or
		// when the widget has its own Frame; only in other cases is the subtable used, with the
		// flag false.
		if (buttonTable == null) {
			_button = new Button(propertyTable,true);
		} else if(l_frame!=null){// a frame on the widget itself wins over the button table
			_button = new Button(propertyTable,true);
		}
		else {
			_button = new Button(buttonTable,false);
		}
		Integer visualStyle = propertyTable.getConfigurationInteger(VISTUALSTYLE);
		if (visualStyle != null) {
			_virtualStyle = visualStyle.getValue();

		} else {
			_virtualStyle = VIRTUAL_STYLE_NONE;
		}
		Integer num = propertyTable.getConfigurationInteger(BUTTON_STYLE);
		if (num != null) {
			_buttonStyle = num.getValue();
		} else {
			_buttonStyle = 0;
		}
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}
}
