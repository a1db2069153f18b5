package melnevex.libv3.ui.skilllane.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;

/**
 * The course's "at a glance" rows, one per glance entry, shown under the detail header.
 */
public class BuyingOptionAdapter extends DataBinder<BuyingOptionAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final List<SkillLaneGlancesInfoServiceV4> glances = new ArrayList<>();

    public BuyingOptionAdapter(DataBindAdapter dataBindAdapter, FragmentActivity activity) {
        super(dataBindAdapter);
        this.activity = activity;
    }

    public void setGlances(List<SkillLaneGlancesInfoServiceV4> glances) {
        this.glances.clear();
        if (glances != null) {
            for (SkillLaneGlancesInfoServiceV4 glance : glances) {
                if (glance != null) {
                    this.glances.add(glance);
                }
            }
        }
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(R.layout.skilllane_glance_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        SkillLaneGlancesInfoServiceV4 glance = glances.get(position);
        holder.title.setText(glance.getTitle());
        holder.description.setText(glance.getDescription());
    }

    @Override
    public int getItemCount() {
        return glances.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.glance_title);
            description = itemView.findViewById(R.id.glance_description);
        }
    }
}
