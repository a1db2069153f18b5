package melnevex.libv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuffetPackageItemListener;
import melnevex.libv3.buffet.fragment.buy_buffet_package.c.BuffetPackageInfo;
import melnevex.libv3.buffet.fragment.buy_buffet_package.d.BuffetPackageViewHolder;

/**
 * The buffet packages on sale, one row each; the selected row is shown expanded with its details.
 */
public class BuffetPackageAdapter extends RecyclerView.Adapter<BuffetPackageViewHolder> {
    private final Context context;
    private final List<BuffetPackageInfo> items = new ArrayList<>();
    private BuffetPackageItemListener listener;
    private int selectedPosition = -1;

    public BuffetPackageAdapter(Context context, List<BuffetPackageInfo> items) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setItems(List<BuffetPackageInfo> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setListener(BuffetPackageItemListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public BuffetPackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.buffet_package_row, parent, false);
        return new BuffetPackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BuffetPackageViewHolder holder, int position) {
        holder.bindInfo(items.get(position));
        holder.bindClickListener(listener);
        holder.setItemSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
