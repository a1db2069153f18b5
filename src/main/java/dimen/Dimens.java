/*
 * Converts between dp, sp and pixels using the density and scaledDensity from ApplicationHolder's
 * display metrics. The float overloads return exact products or quotients, while the int overloads
 * add 0.5 before truncating.
 */
package dimen;

import static base.ApplicationHolder.getDisplayMetrics;

public class Dimens {

    protected Dimens() {
        // This class is not publicly instantiable.
    }

    public static float dpToPx(float dp) {
        return dp * getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // With density 2.625, dpToPx(10) gives 26.25 + 0.5 = 26.75, which truncates to 26.
        // Negative results round toward zero, since -26.25 + 0.5 truncates to -25.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(float px) {
        return px / getDisplayMetrics().density;
    }

    public static int pxToDp(int px) {
        return (int) (px / getDisplayMetrics().density + 0.5f);
    }

    public static float pxToSp(float px) {
        return px / getDisplayMetrics().scaledDensity;
    }

    public static int pxToSp(int px) {
        return (int) (px / getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float spToPx(float sp) {
        return sp * getDisplayMetrics().scaledDensity;
    }

    public static int spToPx(int sp) {
        return (int) (sp * getDisplayMetrics().scaledDensity + 0.5f);
    }

}
