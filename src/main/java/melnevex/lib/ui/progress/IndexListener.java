/*
 * Single callback receiving an integer index from its caller.
 */
package melnevex.lib.ui.progress;

public interface IndexListener {

    void onIndex (int index);
}
