/*
 * Single callback fired on each tick.
 */
package melnevex.lib.ui.progress;

public interface TickListener {

    void onTick();
}
