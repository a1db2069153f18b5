/*
 * Holder for one item in the pager-style row. It finds the cover, title and subtitle views once,
 * and bind fills them from a WidgetFreemiumInfo. Only the whole item view is clickable, and a
 * click dispatches the unlocked callback with the holder's adapter position at click time.
 */
package melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;

public class PagerSlideItemViewHolder extends BaseItemViewHolder {
    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;

    public PagerSlideItemViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View view) {
        coverView = view.findViewById(R.id.coverImageView);
        titleView = view.findViewById(R.id.itemTitleView);
        subtitleView = view.findViewById(R.id.subTitleView);
    }

    public void bind(final WidgetFreemiumInfo item) {
        // With an empty URL a null model is loaded, which cancels any earlier load for this view
        // and clears the previous cover.
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            Glide.with(itemView.getContext())
                    .load(item.getCoverUrl())
                    .into(coverView);
            // The scale type is set only in this branch, so a holder keeps CENTER_CROP afterwards,
            // even when it is later bound to an item without a cover.
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            Glide.with(itemView.getContext())
                    .load((String) null)
                    .into(coverView);
        }
        // An empty title or subtitle keeps the text from the last item this holder showed.
        if (!TextUtils.isEmpty(item.getTitle())) titleView.setText(item.getTitle());
        if (!TextUtils.isEmpty(item.getSubTitle())) subtitleView.setText(item.getSubTitle());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(item, getAdapterPosition());
            }
        });
    }
}
