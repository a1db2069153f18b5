package melnevex.libv3.ui.skilllane.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.v3.skilllane.model.SkillLaneChapter;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;

/**
 * The lesson rows of the course outline. A click hands the lesson to the listener, which asks for
 * its stream. Without showAll, lessons of a paid course carry a lock mark.
 */
public class CourseOutlineSectionAdapter extends DataBinder<CourseOutlineSectionAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final boolean showAll;
    private final List<SkillLaneChapter> lessons = new ArrayList<>();
    private String thumbnail;
    private SkillLaneInfoServiceV4 skillLane;
    private BackgroundTask.ResultCallback<SkillLaneChapter> listener;

    public CourseOutlineSectionAdapter(DataBindAdapter dataBindAdapter, FragmentActivity activity) {
        this(dataBindAdapter, activity, false);
    }

    public CourseOutlineSectionAdapter(DataBindAdapter dataBindAdapter, FragmentActivity activity, boolean showAll) {
        super(dataBindAdapter);
        this.activity = activity;
        this.showAll = showAll;
    }

    public void setSkillLane(SkillLaneInfoServiceV4 skillLane) {
        this.skillLane = skillLane;
    }

    public void setLessons(List<SkillLaneChapter> lessons, String thumbnail) {
        this.lessons.clear();
        if (lessons != null) {
            this.lessons.addAll(lessons);
        }
        this.thumbnail = thumbnail;
    }

    public void setListener(BackgroundTask.ResultCallback<SkillLaneChapter> listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(R.layout.skilllane_outline_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        final SkillLaneChapter lesson = lessons.get(position);
        holder.index.setText(String.valueOf(position + 1));
        holder.name.setText(lesson.getName());
        boolean locked = !showAll && skillLane != null && !skillLane.isFree();
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(thumbnail)) {
            Glide.with(activity).load(thumbnail).into(holder.thumbnail);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(lesson);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView index;
        private final TextView name;
        private final ImageView thumbnail;
        private final ImageView lock;

        ViewHolder(View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.outline_index);
            name = itemView.findViewById(R.id.outline_name);
            thumbnail = itemView.findViewById(R.id.outline_thumbnail);
            lock = itemView.findViewById(R.id.outline_lock);
        }
    }
}
