/*
 * Binds DialogItem entries to recycled rows of one layout. Each row gets a thumbnail loaded by
 * Glide from the item's URL and three texts. Exactly one of an icon or two buttons is shown,
 * chosen by the item's type code. The entries are copied in the constructor and served through the
 * overridden getItem and getCount.
 */
package melnevex.lib.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import melnevex.lib.AppResources;
import melnevex.lib.dialog.model.DialogItem;

public class ItemAdapter extends ArrayAdapter<DialogItem> {
    private final Context context;
    /**
     * The superclass is built without objects, so its own storage stays empty; only this list
     * reaches the rows through getItem and getCount.
     */
    private List<DialogItem> items = new ArrayList<>();
    private int iconResource;
    private int backgroundResource;
    /**
     * Type codes compared with DialogItem.getType: 1 shows the icon, 2 shows the status button,
     * and any other value falls through to the action button.
     */
    private int typeIcon = 1;
    private int typeBackground = 2;
    private int typeButton = 3;

    /**
     * These row views are reassigned on every getView call, so they always point at the row most
     * recently bound, not at any fixed position.
     */
    private Button statusButton;
    private Button actionButton;
    private ImageView iconView;
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView detailView;


    public ItemAdapter(Context context, List<DialogItem> items, int iconResource, int backgroundResource) {
        super(context, AppResources.LayoutIds.D);
        this.context = context;
        this.items.clear();
        // addAll copies the references, so later adds or removals on the caller's list do not
        // change what this adapter shows.
        this.items.addAll(items);
        this.iconResource = iconResource;
        this.backgroundResource = backgroundResource;
    }

    @Override
    public DialogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(AppResources.LayoutIds.D, parent, false);
        }

        statusButton = (Button) v.findViewById(AppResources.ViewIds.c2);
        actionButton = (Button) v.findViewById(AppResources.ViewIds.e2);
        iconView = (ImageView) v.findViewById(AppResources.ViewIds.y2);
        thumbnailView = (ImageView) v.findViewById(AppResources.ViewIds.d6);
        titleView = (TextView) v.findViewById(AppResources.ViewIds.Tg);
        subtitleView = (TextView) v.findViewById(AppResources.ViewIds.Jg);
        detailView = (TextView) v.findViewById(AppResources.ViewIds.Lg);


        DialogItem item = getItem(position);
        Glide.with(v.getContext()).load(item.getImageUrl()).into(thumbnailView);
        subtitleView.setText(item.getSubtitle());
        titleView.setText(item.getTitle());
        detailView.setText(item.getDetail());

        // The icon and buttons are hidden first, then only the one for this item's type is shown,
        // so a recycled row does not keep controls from an earlier item of another type.
        iconView.setVisibility(View.GONE);
        statusButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        // Example: a type 2 item leaves the icon and action button hidden and shows the status
        // button with the constructor's background; a type 5 item shows only the action button.
        if(item.getType() == typeIcon) {
            iconView.setImageResource(iconResource);
            iconView.setVisibility(View.VISIBLE);
        }
        else if(item.getType() == typeBackground) {
            statusButton.setBackgroundResource(backgroundResource);
            statusButton.setVisibility(View.VISIBLE);
        }
        else
        {
            actionButton.setVisibility(View.VISIBLE);
        }



        return v;
    }
}
