/*
 * Callback interface through which a chosen integer index is reported to a listener.
 */
package melnevex.lib.ui;

public interface IndexSelectListener {
    public void onSelected(int index);
}
