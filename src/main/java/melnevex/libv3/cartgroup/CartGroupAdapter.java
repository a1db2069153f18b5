/*
 * Builds spinner rows for a list of shopping cart group options. getView and getDropDownView both
 * delegate to bindView, so the closed spinner and its drop-down use the same row. bindView reuses
 * recycled rows through a tagged view holder. It shows the text view for the first entry and a
 * Glide-loaded image for every other entry.
 */
package melnevex.libv3.cartgroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialog.ShoppingCartGroupItem;

public class CartGroupAdapter extends ArrayAdapter<ShoppingCartGroupItem.GroupOption> {

    /**
     * getItem and getCount read this reference directly instead of going through the superclass.
     */
    private List<ShoppingCartGroupItem.GroupOption> items;

    /**
     * Reassigned on every bindView call, so it refers only to the row bound most recently.
     */
    private CartGroupViewHolder holder = null;

    public CartGroupAdapter(Context context, int textViewResourceId, List<ShoppingCartGroupItem.GroupOption> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    static class CartGroupViewHolder {
        ImageView thumbnail;
        TextView title;
    }

    @Override
    public ShoppingCartGroupItem.GroupOption getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        ShoppingCartGroupItem.GroupOption item = items.get(position);
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no recycled row, so a row is inflated and its two
        // views are looked up once and stored as the tag. A recycled row returns those views
        // through its tag.
        if (convertView == null) {
            holder = new CartGroupViewHolder();
            convertView = vi.inflate(ResourceIds.LayoutIds.cart_group_spinner_item, parent, false);
            holder.thumbnail = convertView.findViewById(ResourceIds.ViewIds.group_image);
            holder.title = convertView.findViewById(ResourceIds.ViewIds.group_title);
            convertView.setTag(holder);
        } else {
            holder = (CartGroupViewHolder) convertView.getTag();
        }

        // The first entry shows the text view, all others show the image
        if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            // Rows are recycled, so a row that moves to position 0 keeps its old image, but its
            // thumbnail is hidden.
            Glide.with(getContext()).load(item.getImageUrl2()).into(holder.thumbnail);
        }
        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Returns the view bound to the item at the given position.
     *
     * @param position    position of the item in the list
     * @param convertView current view recycled
     * @param parent      parent ViewGroup
     * @return bound view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

}
