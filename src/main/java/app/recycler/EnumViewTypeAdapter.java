package app.recycler;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter that uses enum to determine view types
 *
 * @param <E> enum for viewType
 */
public abstract class EnumViewTypeAdapter<E extends Enum<E>> extends ViewTypeAdapter {

    /** List of enum to data binder */
    private Map<E, ViewBinder> binders = new HashMap<>();

    /**
     * Return the enum mapped by this enum
     *
     * @param position int position
     * @return enum object
     */
    public abstract E getEnumAt(final int position);

    /** @return The enum key of the binder for the given view type */
    public abstract E getBinderKey(final int position);

    /** {@inheritDoc} */
    @Override
    public int getLocalPosition(final int position) {
        // The local position is the number of earlier items that share this item's enum. Example:
        // with A, B, A, A, position 3 gives 2.
        final E targetKey = getEnumAt(position);

        int localPos = -1;
        for (int i = 0; i <= position; i++) {
            if (targetKey == getEnumAt(i)) {
                localPos += 1;
            }
        }
        // Stays -1 only when nothing matched, for example with a negative position.
        if(localPos == -1)
            throw new IllegalArgumentException("Invalid Argument");

        return localPos;
    }

    /** {@inheritDoc} */
    @Override
    public <T extends ViewBinder> T getBinder(final int viewType) {
        // The view type is first mapped to an enum key and then looked up in the map; an
        // unregistered key yields null.
        return getBinder(getBinderKey(viewType));
    }

    /** {@inheritDoc} */
    @Override
    public int getGlobalPosition(final ViewBinder binder, final int localPosition) {
        int relativePosition = localPosition;
        final E key = getKeyOf(binder);

        // Finds the item that holds the localPosition-th occurrence of the binder's key. Example:
        // with A, B, A, local 1 for A gives 2.
        for(int i = 0; i < getItemCount(); i++) {
            if(key == getEnumAt(i)) {
                relativePosition--;
                if (relativePosition < 0) {
                    return i;
                }
            }
        }

        // Falls back to the item count when no such occurrence exists.
        return getItemCount();
    }

    /** {@inheritDoc} */
    @Override
    public void notifyBinderRangeInserted(final ViewBinder binder, int positionStart, final int itemCount) {
        for (int i=positionStart; i<positionStart+itemCount; i++) {
            notifyItemInserted(getGlobalPosition(binder, i));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void notifyBinderRangeChanged(final ViewBinder binder, int positionStart, final int itemCount) {
        for (int i=positionStart; i<positionStart+itemCount; i++) {
            notifyItemChanged(getGlobalPosition(binder, i));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void notifyBinderRangeRemoved(final ViewBinder binder, int positionStart, final int itemCount) {
        for (int i=positionStart; i<positionStart+itemCount; i++) {
            notifyItemRemoved(getGlobalPosition(binder, i));
        }
    }

    /**
     * Get the map for enums and its binders
     *
     * @return Map  enum to binder
     */
    public Map<E, ViewBinder> getBinderMap() {
        return binders;
    }

    /**
     * Get the binder by key
     *
     * @param key E enum key
     * @return ViewBinder
     */
    public <T extends ViewBinder> T getBinder(final E key) {
        return (T) binders.get(key);
    }

    /**
     * Search enum by the given binder from map
     *
     * @param binder ViewBinder
     * @return enum E
     */
    public E getKeyOf(final ViewBinder binder) {
        for (Map.Entry<E, ViewBinder> entry : binders.entrySet()) {
            // Matches with equals; an unregistered binder throws IllegalArgumentException.
            if (entry.getValue().equals(binder)) {
                return entry.getKey();
            }
        }
        throw new IllegalArgumentException("Invalid Data Binder");
    }

    /**
     * Register the binder and map it by key
     *
     * @param key E enum key
     * @param binder ViewBinder
     */
    public void putBinder(final E key, final ViewBinder binder) {
        // Registering a key again replaces its previous binder.
        binders.put(key, binder);
    }

    /** {@inheritDoc} */
    @Override
    public int getItemCount() {
        int count = 0;

        // The order of map iteration does not affect the sum.
        for (ViewBinder viewBinder : binders.values()) {
            count += viewBinder.getCount();
        }

        return count;
    }

    /** {@inheritDoc}*/
    @Override
    public int getItemViewType(final int position) {
        // The enum ordinal is used as the view type.
        return getEnumAt(position).ordinal();
    }
}
