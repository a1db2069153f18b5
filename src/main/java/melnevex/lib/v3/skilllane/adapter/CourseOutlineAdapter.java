package melnevex.lib.v3.skilllane.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.v3.skilllane.model.SkillLaneChapter;

/**
 * The lessons of a course, numbered; the lesson now playing is shown in bold.
 */
public class CourseOutlineAdapter extends RecyclerView.Adapter<CourseOutlineAdapter.OutlineHolder> {

    public interface OnItemClickListener {
        void onItemClick(SkillLaneChapter item, int position);
    }

    private final Context context;
    private final int playingPosition;
    private List<SkillLaneChapter> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public CourseOutlineAdapter(Context context, int playingPosition) {
        this.context = context;
        this.playingPosition = playingPosition;
    }

    public void setItems(List<SkillLaneChapter> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public OutlineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.skilllane_outline_item, parent, false);
        return new OutlineHolder(view);
    }

    @Override
    public void onBindViewHolder(final OutlineHolder holder, int position) {
        final SkillLaneChapter item = items.get(position);
        holder.indexText.setText(String.valueOf(position + 1));
        holder.nameText.setText(item.getName());
        holder.nameText.setTypeface(null, position == playingPosition ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(items.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class OutlineHolder extends RecyclerView.ViewHolder {
        final TextView indexText;
        final TextView nameText;

        OutlineHolder(View view) {
            super(view);
            indexText = (TextView) view.findViewById(R.id.outline_index);
            nameText = (TextView) view.findViewById(R.id.outline_name);
        }
    }
}
