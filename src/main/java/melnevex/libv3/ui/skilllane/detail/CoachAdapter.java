package melnevex.libv3.ui.skilllane.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.adapter.InstructorAdapter;

/**
 * A single row holding every instructor of the course, drawn by InstructorAdapter.
 */
public class CoachAdapter extends DataBinder<CoachAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final InstructorAdapter instructorAdapter;

    public CoachAdapter(DataBindAdapter dataBindAdapter, FragmentActivity activity) {
        super(dataBindAdapter);
        this.activity = activity;
        this.instructorAdapter = new InstructorAdapter(activity);
    }

    public void bindInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
        instructorAdapter.setInstructors(instructors);
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(R.layout.skilllane_coach_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.container.removeAllViews();
        for (int i = 0; i < instructorAdapter.getCount(); i++) {
            holder.container.addView(instructorAdapter.getView(i, null, holder.container));
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.instructor_container);
        }
    }
}
