package app.library.model;

/**
 * Reader display preferences. Fields without an initializer start at 0 or null; scroll speed
 * defaults to 10 and night mode to off.
 */
public class ReaderSettings {
    private String fontFamily;
    private int fontSize;
    private int lineHeight;
    private int brightness;
    private int pageMargin;
    private int textWidth;
    private int scrollSpeed = 10;
    boolean nightMode = false;

    public int getPageMargin() {
        return pageMargin;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public boolean isNightMode() {
        return nightMode;
    }
    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }
}
