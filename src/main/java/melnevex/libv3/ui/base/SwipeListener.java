/*
 * Turns touches on a view into callbacks for press, scroll and four fling directions. onTouch
 * feeds each event to a GestureDetector whose listener reports every down as a press and
 * classifies each fling by its larger axis; subclasses implement all six callbacks.
 */
package melnevex.libv3.ui.base;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeListener(Context ctx) {
        detector = new GestureDetector(ctx, new FlingDetector());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    abstract public void onPress(MotionEvent event);

    abstract public void onSwipeLeft();

    abstract public void onSwipeRight();

    abstract public void onSwipeUp();

    abstract public void onSwipeDown();

    abstract public void onScrollEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    private final class FlingDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance is in the pixel coordinates MotionEvent reports and velocity in the pixels per
         * second GestureDetector reports.
         */
        private static final int MIN_DISTANCE = 100;
        private static final int MIN_VELOCITY = 100;

        /**
         * Returning true on down lets the detector go on to report scroll and fling for the same
         * gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            onPress(e);
            return true;
        }

        /**
         * Example: dX -150, dY 30 and velocityX -800 give a left swipe; dX 80 fires nothing
         * because it is under 100. Equal distances count as vertical. Returns true even when no
         * callback fired, and false only when an exception was caught.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                float dY = e2.getY() - e1.getY();
                float dX = e2.getX() - e1.getX();
                if (Math.abs(dX) > Math.abs(dY)) {
                    if ((Math.abs(dX) > MIN_DISTANCE)
                            && Math.abs(velocityX) > MIN_VELOCITY) {
                        if (dX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if ((Math.abs(dY) > MIN_DISTANCE)
                            && Math.abs(velocityY) > MIN_VELOCITY) {
                        if (dY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Forwards every scroll step to the subclass, then returns the base listener's result.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            onScrollEvent(e1, e2, distanceX, distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }
}
