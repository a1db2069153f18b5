package melnevex.lib.ui;

/**
 * Whether the reader currently blocks page scrolling or all touches, for example while a widget
 * on the page has the gesture.
 */
public class TouchInterceptState {
    private static TouchInterceptState instance;

    private boolean scrollLocked;
    private boolean touchLocked;

    public static synchronized TouchInterceptState getInstance() {
        if (instance == null) {
            instance = new TouchInterceptState();
        }
        return instance;
    }

    public boolean isScrollLocked() {
        return scrollLocked;
    }

    public boolean isTouchLocked() {
        return touchLocked;
    }
}
