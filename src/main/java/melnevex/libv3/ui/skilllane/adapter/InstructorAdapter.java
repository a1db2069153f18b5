/*
 * Supplies instructor rows for a classic AdapterView: each row shows a circular portrait loaded by
 * Glide and the instructor's first and last name. The list is set through setInstructors. Rows use
 * the view-holder pattern: the found child views are stored in the row's tag, so recycled rows
 * skip findViewById.
 */
package melnevex.libv3.ui.skilllane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.ui.library.CircleTransform;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;

public class InstructorAdapter extends BaseAdapter {

    private List<SkillLaneInstructorsInfoServiceV4> instructors;
    private Context context;
    private LayoutInflater layoutInflater;

    public InstructorAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
        this.instructors = instructors;
    }

    @Override
    public int getCount() {
        // A null or unset list gives zero rows, so the AdapterView asks for no row views until
        // setInstructors supplies data.
        return instructors == null ? 0 : instructors.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkillLaneInstructorsInfoServiceV4 instructor = instructors.get(position);
        // A null entry yields an empty, untagged placeholder View instead of a row.
        if (instructor == null) {
            return new View(context);
        }
        InstructorViewHolder instructorViewHolder;
        if (convertView == null) {
            // The layout is inflated without a parent, so the layout parameters declared on its
            // root are not applied.
            convertView = layoutInflater.inflate(ResourceIds.LayoutIds.skilllane_instructor_item, null);
            instructorViewHolder = new InstructorViewHolder();

            instructorViewHolder.nameView = convertView.findViewById(ResourceIds.ViewIds.instructor_name);
            instructorViewHolder.imageView = convertView.findViewById(ResourceIds.ViewIds.instructor_image);
            convertView.setTag(instructorViewHolder);
        } else {
            instructorViewHolder = (InstructorViewHolder) convertView.getTag();
        }

        // The image loads into the recycled ImageView, and Glide ties the request to that view, so
        // a reused row shows the portrait of the instructor bound last.
        Glide.with(context)
                .load(instructor.getImage())
                .transform(new CircleTransform(context))
                .into(instructorViewHolder.imageView);
        // The two name parts are joined with one space, e.g. "A" and "B" give "A B". Java string
        // concatenation prints a null part as "null".
        instructorViewHolder.nameView.setText(instructor.getFirstName() + " " + instructor.getLastName());
        return convertView;
    }

    static class InstructorViewHolder {
        TextView nameView;
        ImageView imageView;
    }
}
