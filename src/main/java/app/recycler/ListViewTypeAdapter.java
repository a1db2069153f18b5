/*
 * Lays binders out one after another in list order, so a binder's index is its view type and its
 * items fill one contiguous run of global positions after all earlier binders' items.
 * getItemViewType and getLocalPosition walk the running counts, and getGlobalPosition adds them
 * back. Counts are read from getCount on each call, so positions follow the binders' current
 * sizes.
 */
package app.recycler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * More flexible adapter than EnumViewTypeAdapter.
 * you can pass the order of binders or use untyped list
 */
public class ListViewTypeAdapter extends ViewTypeAdapter {

    /** binders mapped by list in specified order */
    private List<ViewBinder> binders = new ArrayList<>();

    /** {@inheritDoc} */
    @Override
    public int getLocalPosition(int globalPosition) {
        int localPosition = globalPosition;
        // Subtracts each earlier binder's count until the remainder fits. For counts [3,2] and
        // global 4, 4-3=1 and then 1-2<0, so this returns 1. A binder with count 0 never stops the
        // loop.
        for (int i=0; i<binders.size(); i++) {
            int remaining = localPosition - binders.get(i).getCount();
            if (remaining < 0) break;
            localPosition = remaining;
        }

        return localPosition;
    }

    /** {@inheritDoc} */
    @Override
    public <T extends ViewBinder> T getBinder(int viewType) {
        // The view type is the list index, matching what getItemViewType returns.
        return (T) binders.get(viewType);
    }

    /** {@inheritDoc} */
    @Override
    public int getGlobalPosition(final ViewBinder binder, final int localPosition) {
        // indexOf matches by equals and takes the first hit, so a binder added twice always maps
        // to its first slot.
        final int orderIndex = binders.indexOf(binder);
        if (orderIndex < 0 ) {
            throw new IllegalStateException("binder does not exist in adapter");
        }

        // With counts [3,2], local 1 of the binder at index 1 gives 1+3=4.
        int result = localPosition;
        for (int i=0; i<orderIndex; i++) {
            result += binders.get(i).getCount();
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void notifyBinderRangeInserted(final ViewBinder binder, final int positionStart, final int itemCount) {
        // A single range call is enough because one binder's items are contiguous globally.
        notifyItemRangeInserted(getGlobalPosition(binder, positionStart), itemCount);
    }

    /** {@inheritDoc} */
    @Override
    public void notifyBinderRangeChanged(final ViewBinder binder, final int positionStart, final int itemCount) {
        notifyItemRangeChanged(getGlobalPosition(binder, positionStart), itemCount);
    }

    /** {@inheritDoc} */
    @Override
    public void notifyBinderRangeRemoved(final ViewBinder binder, final int positionStart, final int itemCount) {
        notifyItemRangeRemoved(getGlobalPosition(binder, positionStart), itemCount);
    }

    /**
     * Add multiple binders to the adapter
     *
     * @param binders List of ViewBinder objects
     */
    public void addBinders(final List<ViewBinder> binders) {
        this.binders.addAll(binders);
    }

    /**
     * add multiple binders to the adapter
     *
     * @param binders ViewBinder objects
     */
    public void addBinders(final ViewBinder... binders) {
        this.binders.addAll(Arrays.asList(binders));
    }

    /**
     * Add binder
     *
     * @param binder ViewBinder object
     */
    public void addBinder(final ViewBinder binder) {
        this.binders.add(binder);
    }

    /** @return List of binders */
    public List<ViewBinder> getBinders() {
        // Returns the backing list itself, so changing it renumbers view types.
        return binders;
    }

    /** {@inheritDoc} */
    @Override
    public int getItemCount() {
        int total = 0;

        for (ViewBinder binder : binders) {
            total += binder.getCount();
        }

        return total;
    }

    /** {@inheritDoc} */
    @Override
    public int getItemViewType(int globalPosition) {
        int totalSize = 0;

        // With counts [3,0,2] and position 3, the totals are 3, 3 and 5, so this returns 2. An
        // empty binder is never chosen.
        for (int viewType=0; viewType<binders.size(); viewType++) {
            totalSize += binders.get(viewType).getCount();
            if (globalPosition < totalSize) {
                return viewType;
            }
        }

        // Reached when the position is at or past the total count, including every position when
        // all binders are empty.
        throw new IllegalArgumentException("arg position is invalid");
    }
}
