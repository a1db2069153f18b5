package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The binder is binding the view type on each item view
 * this object handles the same type of view by returning the view type in getViewType method
 *
 * @param <T> ViewHolder
 */
public abstract class ViewBinder<T extends RecyclerView.ViewHolder> {

    /**
     * All notifications are routed through this one adapter.
     */
    private ViewTypeAdapter adapter;

    /**
     * Constructor
     * @param adapter ViewTypeAdapter
     */
    public ViewBinder(ViewTypeAdapter adapter) {
        // A null adapter makes every notify method throw a NullPointerException.
        this.adapter = adapter;
    }

    /**
     * Returns the number of items the binder holds
     *
     * @return number of items
     */
    public abstract int getCount();

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} to represent an item.
     *
     * This new ViewHolder should be constructed with a new and appropriate view according to viewType.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @return A new RecyclerView.ViewHolder that holds a View of the given view type.
     */
    public abstract T createViewHolder(ViewGroup parent);

    /**
     * Called by RecyclerView to display the data at the specified position. This method
     * should update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect
     * the item at the given position.
     *
     * @param holder The RecyclerView.ViewHolder which should be updated to represent the contents of the
     *        item at the given position in the data set.
     * @param position The position of the item within the adapter's data set. Position is relative
     *                 to the ViewBinder.
     */
    public abstract void bindViewHolder(T holder, int position);

    /** Notifies that all data in this binder have been inserted */
    public final void notifyAllInserted() {
        // Covers local positions 0 to getCount()-1; the count is read at call time, so the data
        // must already be present.
        notifyRangeInserted(0, getCount());
    }

    /**
     * Notifies that the item reflected at absolute adapter position has been inserted
     *
     * @param position position
     */
    public final void notifyInserted(int position) {
        // The position is local to this binder; the adapter converts it to a global position.
        adapter.notifyBinderInserted(this, position);
    }

    /**
     * Notifies that the item reflected at absolute adapter position has been updated
     *
     * @param position position
     */
    public final void notifyChanged(int position) {
        adapter.notifyBinderChanged(this, position);
    }

    /**
     * Notifies that the item reflected at absolute adapter position has been moved
     *
     * @param fromPosition position
     * @param toPosition position
     */
    public final void notifyMoved(int fromPosition, int toPosition) {
        // Both positions are local to this binder.
        adapter.notifyBinderMoved(this, fromPosition, toPosition);
    }

    /**
     * Notifies that the items reflected at absolute adapter positions have been inserted
     *
     * @param positionStart position
     * @param itemCount position
     */
    public final void notifyRangeInserted(int positionStart, int itemCount) {
        // The range start is local; how the count is applied depends on the adapter subclass.
        adapter.notifyBinderRangeInserted(this, positionStart, itemCount);
    }

    /**
     * Notifies that the items reflected at absolute adapter positions have been updated
     *
     * @param positionStart position
     * @param itemCount position
     */
    public final void notifyRangeChanged(int positionStart, int itemCount) {
        adapter.notifyBinderRangeChanged(this, positionStart, itemCount);
    }

    /**
     * Notifies that the items reflected at absolute adapter positions have been removed
     *
     * @param positionStart position
     * @param itemCount position
     */
    public final void notifyRangeRemoved(int positionStart, int itemCount) {
        adapter.notifyBinderRangeRemoved(this, positionStart, itemCount);
    }

    /**
     * Notifies that the item reflected at absolute adapter position has been removed
     *
     * @param position position
     */
    public final void notifyRemoved(int position) {
        adapter.notifyBinderRemoved(this, position);
    }

    /** Notifies that the whole data set of the adapter has changed. */
    public final void notifyAllChanged() {
        // Refreshes the whole adapter, not only this binder's items.
        adapter.notifyDataSetChanged();
    }
}
