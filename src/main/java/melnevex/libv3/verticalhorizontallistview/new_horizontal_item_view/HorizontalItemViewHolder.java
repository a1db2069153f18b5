/*
 * Holder for one item in the horizontal row. It finds the cover, title, subtitle, badge and
 * container views once, then bind fills them from a WidgetFreemiumInfo and installs two click
 * listeners. A click on the inner container dispatches the locked callback, and a click elsewhere
 * on the item view dispatches the unlocked one.
 */
package melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public class HorizontalItemViewHolder extends BaseItemViewHolder {
    protected LinearLayout container;
    protected V3BookImageViewCustom coverView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageView badgeView;

    public HorizontalItemViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View view) {
        container = view.findViewById(R.id.itemContainer);
        coverView = view.findViewById(R.id.coverImageView);
        titleView = view.findViewById(R.id.itemTitleView);
        subtitleView = view.findViewById(R.id.subTitleView);
        badgeView = view.findViewById(R.id.labelImageView);
    }

    public void bind(final WidgetFreemiumInfo item) {
        // Only non-empty URLs are loaded. Otherwise any pending load is cleared and the cover
        // is emptied.
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            // The image is decoded as a bitmap into the custom cover view. Glide replaces any
            // earlier request on the same target view.
            Glide.with(itemView.getContext())
                    .load(item.getCoverUrl())
                    .asBitmap()
                    .into(coverView);
        } else {
            Glide.clear(coverView);
            coverView.setImageDrawable(null);
        }
        // An empty title or subtitle keeps the text from the item this holder showed before.
        if (!TextUtils.isEmpty(item.getTitle())) titleView.setText(item.getTitle());
        if (!TextUtils.isEmpty(item.getSubTitle())) subtitleView.setText(item.getSubTitle());

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows moves made after binding. It
                // is NO_POSITION (-1) once the item has been removed.
                dispatchItemAction(item, getAdapterPosition());
            }
        });
        // Each bind replaces the listeners from the previous item, so clicks report the item bound
        // last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(item, getAdapterPosition());
            }
        });
    }
}
