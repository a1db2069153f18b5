/*
 * Turns touch events on a view into four-direction swipe callbacks. onTouch passes each event to a
 * GestureDetector whose inner fling listener compares the down and up positions, picks the
 * dominant axis, and calls one swipe hook when distance and velocity both clear 100. The hooks are
 * empty here; subclasses override the ones they need.
 */
package melnevex.lib.ui.progress;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new FlingListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's return value tells the view whether this event was consumed.
        return detector.onTouchEvent(event);
    }

    public void onSwipeUp() { }

    public void onSwipeLeft() { }

    public void onSwipeRight() { }

    public void onSwipeDown() { }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        private static final int MIN_DISTANCE = 100; // ระยะทางขั้นต่ำในการตรวจจับ swipe (พิกเซล)
        private static final int MIN_VELOCITY = 100; // ความเร็วขั้นต่ำในการตรวจจับ swipe (พิกเซล/วินาที)

        @Override
        public boolean onDown(MotionEvent e) {
            // Without true here, GestureDetector would not follow the gesture on to onFling.
            return true; // ให้ระบบรู้ว่าเรากำลังสนใจ touch event ทั้งหมด
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            boolean handled = false;
            try {

                float distanceY = upEvent.getY() - downEvent.getY();
                float distanceX = upEvent.getX() - downEvent.getX();

                // check if horizontal swipe
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // Example: down at (100,100) and up at (300,150) give distanceX 200 against
                    // distanceY 50, so the swipe is horizontal; with velocityX 500 both checks
                    // pass and the positive distance calls onSwipeRight.
                    if (Math.abs(distanceX) > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {
                        if (distanceX > 0) {
                            onSwipeRight();
                        }
                        else {
                            onSwipeLeft();
                        }
                    }
                }

                // check if vertical swipe
                else {
                    // Equal absolute distances land in this branch, so ties count as vertical; a
                    // positive distanceY means the finger moved down the screen.
                    if (Math.abs(distanceY) > MIN_DISTANCE && Math.abs(velocityY) > MIN_VELOCITY) {

                        if (distanceY > 0) {
                            onSwipeDown();
                        }
                        else {
                            onSwipeUp();
                        }
                    }
                }
                // Set even when a threshold fails and no hook runs; only an exception leaves it
                // false.
                handled = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            // นักพัฒนาจะระบุลงไปเองข้างนอก ว่าทำอะไรเมื่อเป็น swipe
            return handled;
        }
    }
}
