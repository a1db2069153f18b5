/*
 * Base listener whose onStateChanged does nothing until a subclass overrides it.
 */
package listener;

public abstract class StateListener {
    public void onStateChanged(int state, boolean enabled) {
    }
}
