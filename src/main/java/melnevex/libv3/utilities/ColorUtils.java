/*
 * Derives related colors by scaling the HSV value, and picks dark gray or white text for a
 * background from its weighted brightness.
 */
package melnevex.libv3.utilities;

import android.graphics.Color;

public class ColorUtils {

    public static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    public static int lighten(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Dividing undoes darken, so a value of 0.8 becomes 1.0. HSVToColor pins results above 1
        // back into range.
        hsv[2] /= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    public static int contrastingTextColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // perceived brightness: dark text on light colors, white text on dark ones
        double brightness = red * 0.299 + green * 0.587 + blue * 0.114;
        // For example, white sums to 255 and gets dark gray, while pure red gives about 76 and
        // gets white. Alpha is ignored.
        return brightness > 186 ? Color.DKGRAY : Color.WHITE;
    }

}
