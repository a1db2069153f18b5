/*
 * Creates items of type V and binds data of type D to an item along with an action id.
 */
package melnevex.lib.ui.progress;

public interface ItemFactory<V, D> {

    V createItem ();

    V bindItem (V item, D data, int actionId);
}
