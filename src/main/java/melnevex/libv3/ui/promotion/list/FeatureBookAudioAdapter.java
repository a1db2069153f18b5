/*
 * Lists audiobook entries as FeatureBookAudioItemView cells in a RecyclerView and forwards taps to
 * an optional OnAudioItemClickListener. Each cell is built in code from the context, item
 * selection listener, spice manager and activity passed to the constructor. On bind, each cell is
 * given the AudioBookInfo2 at that position. The click listener is looked up when a tap happens,
 * so setClickListener can be called before or after the list is attached.
 */
package melnevex.libv3.ui.promotion.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.ui.audio.ItemView.FeatureBookAudioItemView;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;

public class FeatureBookAudioAdapter extends RecyclerView.Adapter<FeatureBookAudioAdapter.AudioItemViewHolder> {

    private Context context;
    private ItemSelectListener itemConfig;
    private SpiceManager spiceManager;
    private List<AudioBookInfo2> audios;

    private Activity activity;
    private OnAudioItemClickListener clickListener;

    public FeatureBookAudioAdapter(Context context, ItemSelectListener itemConfig, SpiceManager spiceManager, List<AudioBookInfo2> audios, Activity activity) {
        this.context = context;
        this.itemConfig = itemConfig;
        this.spiceManager = spiceManager;
        this.audios = audios;
        this.activity = activity;
    }

    @NonNull
    @Override
    public AudioItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FeatureBookAudioItemView view = new FeatureBookAudioItemView(context, itemConfig, spiceManager, activity);
        return new AudioItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AudioItemViewHolder viewHolder, final int position) {
        FeatureBookAudioItemView view = viewHolder.audioItemView;
        view.setInfo(audios.get(position));
        view.setSoundEffectsEnabled(true);
        // This listener replaces the empty one the holder set in its constructor, since a view
        // holds only one click listener. The position is read from the holder at tap time, so it
        // follows inserts or moves made after binding. RecyclerView reports NO_POSITION (-1) when
        // the holder is no longer tied to an item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(viewHolder.getAdapterPosition());
                }
            }
        });
    }

    public void setClickListener(OnAudioItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return audios == null ? 0 : audios.size();
    }

    public class AudioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FeatureBookAudioItemView audioItemView;

        public AudioItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.audioItemView = (FeatureBookAudioItemView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface OnAudioItemClickListener {
        void onItemClick(int adapterPosition);
    }
}
