/*
 * Callback for an item picked by index or by name, and for a changed name.
 */
package melnevex.libv3.ui.base;

public interface ItemCallback {
    void onIndexSelected(int index);

    void onNameSelected(String selectedName);

    void onNameChanged(String changedName);
}
