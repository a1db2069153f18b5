/*
 * Displays one explore entry as a title, an icon and a badge that callers can show or hide. The
 * layout is inflated and its three views are looked up once in the constructor. setInfo picks the
 * icon source: the item's URL when present, otherwise the item's bundled image for an entry named
 * "All", or a default subcategory drawable for any other name.
 */
package melnevex.libv3.buffet.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.libv3.R;
import melnevex.libv3.download.callback.MagazineActions;

public class ExploreItemView extends LinearLayout {

    private TextView titleView;
    private ImageView iconView;
    private ImageView badgeView;
    protected MagazineActions quickActionListener;

    public ExploreItemView(final Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_explore_view, this, true);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvExploreTitle);
        iconView = (ImageView) findViewById(R.id.ivExploreIcon);
        badgeView = (ImageView) findViewById(R.id.badgeView);
    }

    public void hideBadge() {
        // INVISIBLE keeps the badge's space in the layout, so showing it again does not shift the
        // title or icon.
        badgeView.setVisibility(View.INVISIBLE);
    }

    public void showBadge() {
        badgeView.setVisibility(View.VISIBLE);
    }

    public void setInfo(ExploreItems exploreInfo) {
        titleView.setText(exploreInfo.getmName());
        final String icon = exploreInfo.getmIconUrl();
        // An empty or null URL counts as missing.
        if (TextUtils.isEmpty(icon)) {
            // check is all then show All icon
            if (exploreInfo.getmName().equals("All")) {
                Glide.with(this.getContext()).load(exploreInfo.getImageRes()).into(iconView);
            }
            else {
                iconView.setImageResource(R.drawable.ic_subcategory_deafult);
            }
        }
        else {
            Glide.with(this.getContext())
                    .load(icon)
                    .into(iconView);
        }
    }

    public void setQuickActionListener(final MagazineActions quickActionListener) {
        this.quickActionListener = quickActionListener;
    }
}
