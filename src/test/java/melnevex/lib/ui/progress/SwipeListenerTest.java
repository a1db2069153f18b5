package melnevex.lib.ui.progress;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeListenerTest {

    /** A fast downward fling of 400 px reports a swipe down, an upward one a swipe up. */
    @Test
    public void verticalFlingsReportTheirDirection() {
        StringBuilder swipes = new StringBuilder();
        SwipeListener listener = new SwipeListener(RuntimeEnvironment.getApplication()) {
            @Override public void onSwipeUp() { swipes.append("up "); }
            @Override public void onSwipeDown() { swipes.append("down "); }
        };
        fling(listener, 100, 500);
        fling(listener, 500, 100);
        assertEquals("down up ", swipes.toString());
    }

    private static void fling(SwipeListener listener, float fromY, float toY) {
        View view = new View(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, toY, 0));
    }
}
