/*
 * Holds the reader's colour theme in two forms: Android colour ints and CSS declaration strings. A
 * shared instance is available through getInstance and starts in the light theme, because the
 * constructor calls applyLight. applyLight and applyDark each overwrite the same five fields:
 * mode, both colours and both style strings.
 */
package melnevex.lib.unzip;

import android.graphics.Color;

public class ReaderTheme {
	public static final int THEME_LIGHT = 0;
	public static final int THEME_DARK = 1;

	private static ReaderTheme INSTANCE = new ReaderTheme();

	private int mode;
	private int textColor;
	private String textStyle;
	private int backgroundColor;
	private String backgroundStyle;
	private int accentColor;

	public ReaderTheme() {
		applyLight();
	}

	public static ReaderTheme getInstance() {
		return INSTANCE;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public String getBackgroundStyle() {
		return backgroundStyle;
	}

	public String getTextStyle() {
		return textStyle;
	}

	public boolean isDark() {
		if (mode == THEME_DARK)
			return true;
		else
			return false;
	}

	public void applyLight() {
		mode = THEME_LIGHT;
		textColor = Color.BLACK;
		textStyle = " color:#000000;";
		int r = 0xf0;
		int g = 0xe6;
		int b = 0xd0;
		backgroundColor = Color.rgb(r, g, b);
		// Builds "#F0E6D0" from r, g and b; each component must be at least 0x10 so that
		// toHexString yields two digits.
		backgroundStyle = " background-color: #" + Integer.toHexString(r).toUpperCase() + Integer.toHexString(g).toUpperCase() + Integer.toHexString(b).toUpperCase() + ";";
	}

	public void applyDark() {
		mode = THEME_DARK;
		textColor = Color.WHITE;
		textStyle = " color:#ffffff; ";

		backgroundColor = Color.BLACK;
		backgroundStyle = " background-color: #000000;";
	}
}
