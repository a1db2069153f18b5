/*
 * Converts two fixed dp sizes, 80 and 160, into pixels using the display density, and caches the
 * results in static fields for the whole process.
 */
package melnevex.lib.device;

import android.content.Context;

public class ScreenDensity {
    private static int smallSizePx;
    private static int largeSizePx;
    private static Context appContext;

    public static int getLargeSize() {
        return largeSizePx;
    }

    public static int getSmallSize() {
        return smallSizePx;
    }

    /**
     * Must run before getSmallSize or getLargeSize, which return 0 until then; for example,
     * density 2.0 gives 160 and 320 px, with the int cast dropping any fraction.
     */
    public static void initialize(Context context) {
        appContext = context;
        smallSizePx = (int) dpToPx(80.0F);
        largeSizePx = (int) dpToPx(160.0F);
    }

    private static float dpToPx(float dpValue) {
        return dpValue * appContext.getResources().getDisplayMetrics().density;
    }
}
