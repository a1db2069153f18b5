/*
 * Drops clicks that come too soon after the previous one and passes the rest to onSafeClick. The
 * gap defaults to 600 ms unless the constructor was given another interval.
 */
package melnevex.lib.ui.progress;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final long DEBOUNCE_MS = 600;

    /**
     * -404 marks that no interval was given; passing -404 to the constructor also selects the
     * default.
     */
    private long minIntervalMs = -404;

    private long lastClickTime = 0; // ค่าบอกเวลาคลิกครั้งล่าสุด

    public ThrottledClickListener() {
    }

    public ThrottledClickListener(long minIntervalMs) {
        this.minIntervalMs = minIntervalMs;
    }

    @Override
    public final void onClick(View view) {

        long currentMillis = SystemClock.uptimeMillis();
        long elapsedMillis = currentMillis - lastClickTime;
        // Updated even for ignored clicks, so with a 600 ms gap, taps at 1000, 1400 and 1800 ms
        // run only the first, since each 400 ms gap restarts the window.
        lastClickTime = currentMillis;

        long checkedValue = (minIntervalMs != -404) ? minIntervalMs : DEBOUNCE_MS;
        if (elapsedMillis <= checkedValue) return; // Ignore click if elapsed time since last click is not more than threshold

        onSafeClick(view); // ทำงานจริง
    }

    public abstract void onSafeClick(View v);
}
