// Replacement for RecyclerView-MultipleViewTypesAdapter (yqritc), which is not served: one section
// (view type) of a DataBindAdapter.
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DataBinder<T extends RecyclerView.ViewHolder> {

    private final DataBindAdapter dataBindAdapter;

    public DataBinder(DataBindAdapter dataBindAdapter) {
        this.dataBindAdapter = dataBindAdapter;
    }

    public abstract T newViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(T holder, int position);

    public abstract int getItemCount();

    public final void notifyDataSetChanged() {
        dataBindAdapter.notifyDataSetChanged();
    }

    public final void notifyBinderItemChanged(int position) {
        dataBindAdapter.notifyItemChanged(dataBindAdapter.getPosition(this, position));
    }
}
