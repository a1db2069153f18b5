/*
 * Reports a changed range as a start position and an item count.
 */
package melnevex.lib.ui.progress;

public interface RangeListener {

    void onRangeChanged (int start, int count);

}
