package melnevex.libv3.ui.skilllane.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import melnevex.libv3.R;

/**
 * One-row section title ("coach", "course outline") of the SkillLane detail lists.
 */
public class HeaderAdapter extends DataBinder<HeaderAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final String title;

    public HeaderAdapter(DataBindAdapter dataBindAdapter, FragmentActivity activity, String title) {
        super(dataBindAdapter);
        this.activity = activity;
        this.title = title;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(R.layout.skilllane_section_header, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(title);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.section_title);
        }
    }
}
