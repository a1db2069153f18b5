/*
 * Draws one explore menu entry: a title, an icon and a check mark that callers show or hide. The
 * constructor inflates the layout into this view and binds the three children. After that, setInfo
 * fills in the title and icon, and the show and hide methods toggle the mark.
 */
package melnevex.libv3.ui.base.explore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.ResourceIds.DrawableIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;

public class ExploreItemView extends LinearLayout {
    private TextView titleView;
    private ImageView iconView;
    private ImageView checkMark;

    public ExploreItemView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this LinearLayout makes its views children of this
        // view, which is where bindViews finds them.
        layoutInflater.inflate(LayoutIds.exploreItemView, this, true);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(ViewIds.exploreItemTitle);
        iconView = (ImageView) findViewById(ViewIds.exploreItemIcon);
        checkMark = (ImageView) findViewById(ViewIds.exploreItemCheckMark);
    }

    public void hideCheckMark() {
        // INVISIBLE keeps the mark's space, so the row's layout does not shift when the mark is
        // toggled.
        checkMark.setVisibility(View.INVISIBLE);
    }

    public void showCheckMark() {
        checkMark.setVisibility(View.VISIBLE);
    }

    public void setInfo(ExploreItems item) {
        titleView.setText(item.getmName());
        String iconUrl = item.getmIconUrl();
        // With no icon URL, the entry named exactly "All" loads its image from getImageRes and
        // every other entry gets the placeholder. When there is a URL, Glide loads it.
        if(TextUtils.isEmpty(iconUrl)) {
            if(item.getmName().equals("All")) {
                com.bumptech.glide.Glide.with(getContext()).load(item.getImageRes()).into(iconView);
            } else {
                iconView.setImageResource(DrawableIds.exploreItemPlaceholder);
            }
        } else {
            com.bumptech.glide.Glide.with(getContext()).load(iconUrl).into(iconView);
        }
    }
}
