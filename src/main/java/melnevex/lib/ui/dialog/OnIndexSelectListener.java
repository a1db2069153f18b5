/*
 * Callback interface that passes a chosen int index to onSelect.
 */
package melnevex.lib.ui.dialog;

public interface OnIndexSelectListener {
    void onSelect(int index);
}
