/*
 * Contract for an interaction that can be started, stopped and queried for activity.
 */
package melnevex.lib.ui.interactive.listener;

public interface InteractiveController {

    void start();
    void stop();

    boolean isActive();
}
