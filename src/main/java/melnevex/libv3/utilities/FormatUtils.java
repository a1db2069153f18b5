/*
 * Static helpers for showing numbers and for converting dp to pixels.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatUtils {

    public static String formatNumber(float num) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        return numberFormat.format(num);
    }

    public static String formatCompact(float num) {
        String longValue = "";
        // The pattern groups thousands and keeps at most one decimal place.
        DecimalFormat format = new DecimalFormat("#,###,###,###,###.#");
        if (num < 1000) {
            longValue = format.format(num);
        } else if (num < 1000 * 1000) {
            longValue = format.format(num / 1000) + "K";
        } else {
            longValue = format.format(num / (1000 * 1000)) + "M";
        }

        return longValue;

    }

    public static int dpToPx(Context context, float dp)
    {
        // Rounds up, so 1.5px becomes 2 and any positive fraction becomes at least 1.
        return (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
