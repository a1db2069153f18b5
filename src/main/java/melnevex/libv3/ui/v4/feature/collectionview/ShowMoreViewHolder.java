/*
 * Restyles the inherited title view as a show-more link with the default typeface and its own
 * background; a tap forwards the holder's widgetInfo and current adapter position to the
 * listener's bindInfo.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import melnevex.libv3.ResourceIds;

public class ShowMoreViewHolder extends ActionViewHolder {

    public ShowMoreViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initViews() {
        // The parent setup runs first, so the settings below override whatever it applied.
        super.initViews();
        titleView.setText(itemView.getContext().getString(ResourceIds.StringIds.show_more));
        titleView.setTypeface(Typeface.DEFAULT);
        titleView.setBackgroundResource(ResourceIds.DrawableIds.show_more_background);
    }

    @Override
    public void onClick(View v) {
        listener.bindInfo(widgetInfo, getAdapterPosition());
    }

}
