package app.recycler;

/**
 * Adapter that uses enum to determine view types
 *  Unlike EnumViewTypeAdapter, this is based on ListViewTypeAdapter
 *  and uses the order of enum as viewType
 *
 * @param <E> enum for viewType
 */
public abstract class EnumListViewTypeAdapter<E extends Enum<E>> extends ListViewTypeAdapter {

    /**
     * Get binder by using enum key to identify view type
     *
     * @param key E enum key
     * @return ViewBinder
     */
    public <T extends ViewBinder> T getBinder(E key) {
        // The ordinal is used as the list index, so binders must be added in enum declaration
        // order.
        return getBinder(key.ordinal());
    }

}
