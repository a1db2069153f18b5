/*
 * Holds one reader colour theme: a mode constant, text and background colours as ARGB ints, and
 * matching CSS fragments. Each setTo method writes all five values together so the ints and the
 * CSS stay in step. The constructor starts in default mode. A shared instance is made when the
 * class loads and returned by getInstant, though the public constructor allows others.
 */
package melnevex.lib.data;

import android.graphics.Color;

public class EpubConfiguation {

	public static final int MODE_DEFUALT = 0;
	public static final int MODE_NIGHT = 1;
	public static final int MODE_SEPIA = 2;

	private static EpubConfiguation _instant = new EpubConfiguation();

	private int _mode;

	private int _color;

	private int _backgroundColor;

	/**
	 * Each CSS fragment starts with a space and ends with a semicolon.
	 */
	private String _txtColor;

	private String _txtBackgroundColor;

	private int _fontSize;

	public EpubConfiguation() {
		setToDefaultMode();
	}

	public static EpubConfiguation getInstant() {
		return _instant;
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}

	public int getColor() {
		return _color;
	}

	public String getCssBackgroundColor() {
		return _txtBackgroundColor;
	}

	public String getCssColor() {
		return _txtColor;
	}

	public boolean isNightMode() {
		return _mode == MODE_NIGHT;
	}

	public void setToDefaultMode() {
		_mode = MODE_DEFUALT;
		_color = 0xFF000000;
		_txtColor = " color:#000000;";
		_backgroundColor = 0xFFFFFFFF;
		_txtBackgroundColor = " background-color: #FFFFFF;";
	}

	public void setToNightMode() {
		_mode = MODE_NIGHT;
		_color = 0xFFffffff;
		_txtColor = " color:#ffffff; ";
		_backgroundColor = 0xFF000000;
		_txtBackgroundColor = " background-color: #000000;";
	}

	public void setToSepiaMode() {
		_mode = MODE_SEPIA;
		_color = 0xFF000000;
		_txtColor = " color:#000000; ";
		// Same colour as the CSS #F0E6D0: 240, 230 and 208 are F0, E6 and D0 in hex.
		_backgroundColor = Color.rgb(240, 230, 208);
		_txtBackgroundColor = " background-color: #F0E6D0;";
	}
}
