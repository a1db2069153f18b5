package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView Adapter which can handle multiple view_type easily
 * view_type means the viewHolder which holds the view for each item
 */
public abstract class ViewTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returns the number of items in the adapter of the specific binder.
     * This is the sum over all the individual items of all the {@link ViewBinder}s.
     *
     * @return The number of items bound to this adapter
     */
    @Override
    public abstract int getItemCount();

    /**
     * Return the view type of the item at position for the purposes of view recycling.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     *                 <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public abstract int getItemViewType(int position);

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to
     * represent an item.
     *
     * This method will bind the viewType to the corresponding {@link ViewBinder}
     * and construct a new and propriate RecyclerView.ViewHolder
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new RecyclerView.ViewHolder that holds a View of the given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a value returned by getItemViewType, so every type it can return must map to
        // a binder here.
        ViewBinder binder = getBinder(viewType);
        // A null binder for the type ends in a NullPointerException.
        return binder.createViewHolder(parent);
    }

    /**
     * Called when RecyclerView needs to bind the data to a new RecyclerView.ViewHolder
     * This will forward the calling functions to corresponding {@link ViewBinder}
     * which can handle the given view type
     *
     * @param holder The RecyclerView.ViewHolder whose contents need to be updated
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The binder sees only its local index. With binder counts 3 and 2, global 4 becomes local
        // 1 of the second binder.
        int localPosition = getLocalPosition(position);
        // The binder is chosen from the holder's recorded type, not recomputed from the position.
        ViewBinder binder = getBinder(holder.getItemViewType());
        binder.bindViewHolder(holder, localPosition);
    }

    /**
     * Get local/binder position from global position. <br>
     * ex)The first position of second ViewBinder which has -> return 0
     *
     * @param globalPosition   absolute position
     * @return local position
     */
    public abstract int getLocalPosition(int globalPosition);

    /**
     * Get specific view type binder
     *
     * @param viewType int  view type
     * @return ViewBinder   viewBinder object
     */
    public abstract <T extends ViewBinder> T getBinder(int viewType);

    /**
     * Get global position from local position:
     * ex)The third ViewBinder will return 3rd Data which has. 2nd Binder Position -> return ~+2
     *
     * @param binder    ViewBinder that need to retrieve global position
     * @param localPosition   local position
     * @return global position
     */
    public abstract int getGlobalPosition(ViewBinder binder, int localPosition);

    /**
     * Notifies that the specified binder has been inserted at target position
     *
     * @param binder    ViewBinder
     * @param position  int adapter position
     */
    public void notifyBinderInserted(ViewBinder binder, int position) {
        // The position is binder-local; it is translated to the adapter position before
        // RecyclerView is told.
        notifyItemInserted(getGlobalPosition(binder, position));
    }

    /**
     * Notifies that the specified binder has been updated at target position
     *
     * @param binder ViewBinder
     * @param position int adapter position
     */
    public void notifyBinderChanged(ViewBinder binder, int position) {
        notifyItemChanged(getGlobalPosition(binder, position));
    }

    /**
     * Notifies that the specified binder has been moved at target position
     *
     * @param binder ViewBinder
     * @param fromPosition int adapter position
     * @param toPosition int adapter position
     */
    public void notifyBinderMoved(ViewBinder binder, int fromPosition, int toPosition) {
        // Both ends are translated with the same binder, so a move is expressed within one
        // binder's items.
        notifyItemMoved(
                getGlobalPosition(binder, fromPosition),
                getGlobalPosition(binder, toPosition)
        );
    }

    /**
     * Notifies that the specified binder has been removed at target position
     *
     * @param binder ViewBinder
     * @param position int adapter position
     */
    public void notifyBinderRemoved(ViewBinder binder, int position) {
        // Same local-to-global translation as the other single-item notifications.
        notifyItemRemoved(getGlobalPosition(binder, position));
    }

    /**
     * Notifies that multiple binder ViewBinder have been inserted at target position range
     *
     * @param binder ViewBinder
     * @param positionStart int starting position
     * @param itemCount int number of items
     */
    public abstract void notifyBinderRangeInserted(ViewBinder binder, int positionStart, int itemCount);

    /**
     * Notifies that multiple binder have been changed at target position range
     *
     * @param binder ViewBinder
     * @param positionStart int starting position
     * @param itemCount int number of items
     */
    public abstract void notifyBinderRangeChanged(ViewBinder binder, int positionStart, int itemCount);

    /**
     * Notifies that multiple binder have been removed at target position range
     *
     * @param binder ViewBinder
     * @param positionStart int starting position
     * @param itemCount int number of items
     */
    public abstract void notifyBinderRangeRemoved(ViewBinder binder, int positionStart, int itemCount);
}
