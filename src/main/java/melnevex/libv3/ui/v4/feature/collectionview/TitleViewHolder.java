/*
 * A header row built on ActionViewHolder: after the parent setup it shows the collection title in
 * bold on a transparent background, and it forwards any tap to the listener's onMoreClicked.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import melnevex.libv3.ResourceIds;

public class TitleViewHolder extends ActionViewHolder {

    public TitleViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The image and description views come from ActionViewHolder and are always hidden in this
        // row.
        imageView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        titleView.setText(itemView.getContext().getString(ResourceIds.StringIds.collection_title));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        // Unlike ShowMoreViewHolder, this passes neither the widget nor the position.
        listener.onMoreClicked();
    }

}
