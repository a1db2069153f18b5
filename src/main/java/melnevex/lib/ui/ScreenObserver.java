package melnevex.lib.ui;

/**
 * Told when the screen configuration (size or orientation) of a list has changed.
 */
public interface ScreenObserver {
    void onScreenChanged();
}
