/*
 * Callbacks for jumping to the first, previous, next or last position.
 */
package melnevex.lib.ui.progress;

public interface NavigationListener {

    void onFirst();
    void onPrevious();
    void onNext();
    void onLast();
}
