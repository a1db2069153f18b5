/*
 * Holds the views of one explore category row and fills them from an ExploreItems entry. The
 * constructor looks up the name, sub-count, icon, arrow and follow views once. bind sets the name,
 * loads the icon through Glide or falls back to a default image, hides the follow button and shows
 * the arrow.
 */
package melnevex.libv3.category.widget.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.R;
import melnevex.libv3.ui.v4.view.followbutton.ObFollowView;

public class ExploreItemViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private Context context;

    private ImageView iconView;
    private ImageView arrowView;
    private TextView nameView;
    private TextView subCountView;

    private int contentTypeValue;
    private DisplayImageOptions imageOptions = ImageOptionsHelper.createDisplayOptions(10, R.drawable.placeholder_category_icon);
    private ObFollowView followButton;

    public static int getLayoutId() {
        return R.layout.item_explore_category;
    }

    public View getItemView() {
        return itemView;
    }

    public ExploreItemViewHolder(View itemView, Context context) {
        super(itemView);

        this.itemView = itemView;
        this.context = context;

        this.nameView = (TextView) itemView.findViewById(R.id.tvCategoryName);
        this.subCountView = (TextView) itemView.findViewById(R.id.tvSubCategoryCount);
        this.iconView = (ImageView) itemView.findViewById(R.id.ivCategoryIcon);
        this.arrowView = (ImageView) itemView.findViewById(R.id.ivArrow);
        this.followButton = (ObFollowView) itemView.findViewById(R.id.followView);

        // The follow button is hidden at creation when the enable_follow_button resource is false.
        // bind also hides it on every call regardless of that resource.
        if (!AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_follow_button)) {
            followButton.setVisibility(View.GONE);
        }
    }

    public void bind(final ExploreItems item, ContentType contentType) {
        this.contentTypeValue = contentType.getIntValue();
        nameView.setText(item.getmName());

        // A row without an icon URL first clears any Glide load on the reused view. This stops a
        // request started for an earlier item from replacing the default icon later.
        if (TextUtils.isEmpty(item.getmIconUrl())) {
            Glide.clear(iconView);
            iconView.setImageResource(R.drawable.ic_category_default);
        } else {
            // Corners are rounded with radius 10 and margin 0, using Glide's bitmap pool. The
            // placeholder shows until the bitmap arrives, which then fades in.
            Glide.with(context)
                    .load(item.getmIconUrl())
                    .asBitmap()
                    .transform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0))
                    .placeholder(R.drawable.placeholder_category_icon)
                    .animate(android.R.anim.fade_in)
                    .into(iconView);
        }

        followButton.setVisibility(View.GONE);
        if (arrowView.getVisibility() != View.VISIBLE) {
            arrowView.setVisibility(View.VISIBLE);
        }
    }
}
