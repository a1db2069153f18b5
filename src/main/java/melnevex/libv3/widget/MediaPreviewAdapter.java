/*
 * Adapter that shows media previews from its own list, which setItems replaces and removeItem
 * shrinks. Each row's view type comes from its model's type id, but every type inflates
 * item_media_preview into a MediaPreviewViewHolder. A tap or a remove press in a row is forwarded
 * to previewListener or selectionListener when that listener is set.
 */
package melnevex.libv3.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.callback.ProgressCallback;
import melnevex.libv3.callback.ValueCallback;
import melnevex.libv3.helpshift.MediaPreviewViewHolder;
import melnevex.libv3.utilities.MediaPreviewModel;

public class MediaPreviewAdapter extends RecyclerView.Adapter {
    /**
     * Owned list; setItems copies the given items into it, so later changes to the caller's list
     * are not seen here.
     */
    protected List<MediaPreviewModel> items = new ArrayList<>();
    protected ProgressCallback<MediaPreviewModel> previewListener;
    protected ValueCallback<Integer> selectionListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media_preview, parent, false);
        return new MediaPreviewViewHolder(itemView);
    }

    /**
     * Removes by index, and an index out of range throws. The adapter refreshes itself only when
     * exactly one item is left, for example when going from 2 items to 1, so in every other case
     * the caller has to notify the change.
     */
    public void removeItem(int position) {
        this.items.remove(position);
        if (this.items.size() == 1) this.notifyDataSetChanged();
    }

    public void setItems(List<MediaPreviewModel> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setSelectionListener(ValueCallback<Integer> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setPreviewListener(ProgressCallback<MediaPreviewModel> previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the model type's id as the view type; onCreateViewHolder ignores it and builds the
        // same holder for every type.
        return items.get(position).getType().getId();
    }

    /**
     * setPosition is given the total item count, not the row index; the clicked position reaches
     * the callbacks from the holder itself.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MediaPreviewViewHolder) holder).setPosition(this.items.size());
        ((MediaPreviewViewHolder) holder).bind(this.items.get(position));
        ((MediaPreviewViewHolder) holder).setOnItemClickListener(new ProgressCallback<MediaPreviewModel>() {
            @Override
            public void onProgress(MediaPreviewModel item, int pos) {
                // The null check makes the preview listener optional; taps are dropped while it is
                // unset.
                if (previewListener != null) previewListener.onProgress(item, pos);
            }
        });
        ((MediaPreviewViewHolder) holder).setOnRemoveListener(new ValueCallback<Integer>() {
            @Override
            public void onSuccess(Integer pos) {
                // Forwards the position reported by the holder's remove action to
                // selectionListener, if one is set.
                if (MediaPreviewAdapter.this.selectionListener != null)MediaPreviewAdapter.this.selectionListener.onSuccess(pos);
            }
        });
    }
}
