/*
 * Turns touch streams into swipe callbacks and decides what the rest of the view tree sees of each
 * touch event. The owner enables the instance and passes each event to handleTouch. handleTouch
 * feeds the event to a GestureDetector bound to this object, and the detector calls back onFling,
 * which reports only upward flings to the OnSwipeListener. After detection, the current mode
 * decides whether the event is rewritten to a cancel, an up or a down before the caller dispatches
 * it further.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_UP = 2;
    public static final int SWIPE_RIGHT = 3;
    public static final int SWIPE_DOWN = 4;
    public static final int SWIPE_CANCEL = 5;
    public static final int MODE_OFF = 0;
    public static final int MODE_CANCEL = 1;
    public static final int MODE_INTERCEPT = 2;
    public static final int DEFAULT_MIN_DISTANCE = 100;
    public static final int DEFAULT_DISTANCE_THRESHOLD = 100;
    private static final int ACTION_SKIP = -13;
    private int distanceThreshold = 100;
    private int maxOffset = 600;
    private int minDistance = 300;
    private Context context;
    private OnSwipeListener listener;
    private Activity activity;
    private GestureDetector detector;
    private int mode = MODE_INTERCEPT;
    private boolean enabled = false;
    private boolean pendingRelease = false;

    public SwipeGestureListener(Activity activity, OnSwipeListener listener) {
        this.activity = activity;
        // The detector calls back into this instance, so the onFling override below is what drives
        // swipe detection.
        this.detector = new GestureDetector(activity, this);
        this.listener = listener;
    }

    public SwipeGestureListener(Context context, OnSwipeListener listener) {
        this.context = context;
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public int getDistanceThreshold() {
        return distanceThreshold;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public void handleTouch(MotionEvent ev) {
        if (!enabled) {
            return;
        }

        // Detection runs first so the checks below act on the detector's verdict for this same
        // event; consumed is true when a callback such as onFling returned true.
        final boolean consumed = detector.onTouchEvent(ev);

        // MODE_CANCEL rewrites every event to ACTION_CANCEL once the detector has seen it, so
        // views below never complete a gesture.
        if (mode == MODE_CANCEL) ev.setAction(MotionEvent.ACTION_CANCEL);
        else if (mode == MODE_INTERCEPT) {
            if (ev.getAction() == ACTION_SKIP) ev.setAction(MotionEvent.ACTION_UP);
            else if (consumed) {
                // A recognised swipe turns the event into a cancel, so views below drop the touch
                // instead of treating it as a tap or release.
                ev.setAction(MotionEvent.ACTION_CANCEL);

            } else if (pendingRelease) {
                ev.setAction(MotionEvent.ACTION_DOWN);
                pendingRelease = false;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // A release that no swipe claimed is reported to the listener as SWIPE_CANCEL.
                listener.onSwipe(SWIPE_CANCEL);
            }
        }
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setDistanceThreshold(int distanceThreshold) {
        this.distanceThreshold = distanceThreshold;
    }

    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }

        float distanceX = Math.abs(e1.getX() - e2.getX());
        float distanceY = Math.abs(e1.getY() - e2.getY());

        // Rejects flings whose vertical travel exceeds maxOffset or whose horizontal drift exceeds
        // distanceThreshold. With the defaults (threshold 100, max 600), a start at y 800 and an
        // end at y 500 with 40 of x drift gives distanceY 300, which passes both checks.
        if (distanceY > maxOffset) {
            return false;
        }
        if (distanceX > distanceThreshold) {
            return false;
        }

        velocityY = Math.abs(velocityY);
        // Screen y grows downward, so a start below the end means the finger moved up; in the
        // example above, 300 > 100 reports SWIPE_UP.
        if (distanceY > distanceThreshold && e1.getY() > e2.getY()) {
            listener.onSwipe(SwipeGestureListener.SWIPE_UP);
            return true;
        }
        return false;
    }

    public interface OnSwipeListener {
        void onSwipe(int direction);
    }
}
