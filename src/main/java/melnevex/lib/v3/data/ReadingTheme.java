/*
 * Holds the reading colors both as Android color ints and as CSS declaration strings, which
 * applyLightTheme and applyDarkTheme switch together. getInstance returns a shared instance that
 * starts in the light theme. The constructor is public, so separate instances can exist.
 */
package melnevex.lib.v3.data;

import android.graphics.Color;

public class ReadingTheme {

  public static final int 
    LIGHT_THEME = 0,
    DARK_THEME = 1;
  
  private static ReadingTheme instance = new ReadingTheme();
  
  private int mode;
  private int textColor;
  private int backgroundColor;
  
  private String textStyle;
  private String backgroundStyle;
  
  private int unusedFlag;
  
  public ReadingTheme() {
    applyLightTheme();
  }
  
  public static ReadingTheme getInstance() {
    return instance;
  }
  
  public int getBackgroundColor() {
    return backgroundColor;
  }
  public int getTextColor() {
    return textColor;
  }
  
  public String getTextStyle() {
    return backgroundStyle;
  }
  
  public String getBackgroundStyle() {
    return textStyle;
  }
  
  /**
   * True only after applyDarkTheme, because DARK_THEME is 1.
   */
  public boolean isNightMode() {
    return mode == 1;
  }
  
  public void applyLightTheme() {
    this.mode = LIGHT_THEME;
    this.textColor = Color.BLACK;
    this.textStyle = " color:#000000;";
    // The color int and the CSS hex hold the same RGB value, so native views and HTML show the
    // same background.
    this.backgroundColor = Color.rgb(0xF0, 0xE6, 0xD0);
    this.backgroundStyle = " background-color: #F0E6D0;";
  }
  
  public void applyDarkTheme() {
    this.mode = DARK_THEME;
    this.textColor = Color.WHITE;
    this.textStyle = " color:#ffffff; ";
    this.backgroundColor = Color.BLACK;
    this.backgroundStyle = " background-color: #000000;";
  }
}
