/*
 * Fills one category row: the title, a rounded cover loaded by Glide or a placeholder, a follow
 * button and a badge. The follow_enabled boolean resource decides whether the follow button
 * appears; the constructor checks it once to remove the view, and each bind checks it again. Book
 * and magazine rows without child widgets get a FollowTarget whose id is parsed from the item's
 * link url. Other rows leave the button invisible.
 */
package melnevex.libv3.category.widget.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.category.widget2.CategoryItem;
import melnevex.libv3.ui.v4.view.followbutton.ObFollowView;
import melnevex.libv3.ui.v4.view.followbutton.model.FollowTarget;

/**
 * Category item
 */
public class WidgetItemViewHolder extends RecyclerView.ViewHolder {

	private View itemView;
	private TextView titleView;
	private TextView subtitleView;
	private ImageView coverImage;
	private ImageView badgeImage;
	private Context context;
	private ObFollowView followView;
	/**
	 * Set on each bind and read later by the FollowTarget, so the target always reports the type
	 * of the most recent bind.
	 */
	private int contentType;

	private DisplayImageOptions imageOptions = ImageOptionsHelper.createDisplayOptions(
			10, ResourceIds.DrawableIds.category_placeholder);

	public static int getLayoutResId() {
		return ResourceIds.LayoutIds.item_category_widget;
	}

	public WidgetItemViewHolder(View itemView, Context context) {
		super(itemView);
		this.itemView = itemView;
		this.context = context;
		this.titleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.title_text);
		this.subtitleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.subtitle_text);
		this.coverImage = (ImageView) itemView.findViewById(ResourceIds.ViewIds.cover_image);
		this.badgeImage = (ImageView) itemView.findViewById(ResourceIds.ViewIds.badge_image);
		this.followView = (ObFollowView) itemView.findViewById(ResourceIds.ViewIds.follow_view);
		// When following is off, the view is removed from the layout, and bind never touches it
		// for this holder.
		if (!AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.follow_enabled)) {
			followView.setVisibility(View.GONE);
		}
	}

	public View getItemView() {
		return itemView;
	}

	public void bind(final CategoryItem item, ContentType contentType) {
		this.contentType = contentType.getIntValue();

		titleView.setText(item.getTitle());

		// Glide.clear cancels any load still pending for this reused view, so it cannot overwrite
		// the placeholder set next.
		if (TextUtils.isEmpty(item.getIconImageUrl())) {
			Glide.clear(coverImage);
			coverImage.setImageResource(ResourceIds.DrawableIds.category_placeholder);
		} else {
			// Corners are rounded with radius 10 and margin 0. The same placeholder shows until
			// the bitmap arrives, and then it fades in.
			Glide.with(context)
					.load(item.getIconImageUrl())
					.asBitmap()
					.transform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0))
					.placeholder(ResourceIds.DrawableIds.category_placeholder)
					.animate(android.R.anim.fade_in)
					.into(coverImage);
		}

		if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.follow_enabled)) {
			if (contentType == ContentType.BOOK || contentType == ContentType.MAGAZINE) {
				// INVISIBLE rather than GONE keeps the button's space, so rows that drill down
				// line up with rows that can be followed.
				if (item.isWidgetsIncluded()) {
					followView.setVisibility(View.INVISIBLE);
				} else {
					followView.setVisibility(View.VISIBLE);
					// A new FollowTarget is set on every bind because the holder is reused for
					// different items.
					followView.setModel(new FollowTarget() {
						@Override
						public FragmentActivity getActivity() {
							return (FragmentActivity) context;
						}

						@Override
						public int getLevel() {
							return item.getLevel();
						}

						@Override
						public ContentType getContentType() {
							return ContentType.parseType(WidgetItemViewHolder.this.contentType);
						}

						// Worked example: for a link ending in "/category/42" the pattern keeps
						// "42" and parseInt returns 42. The kept segment must be all digits,
						// otherwise parseInt throws NumberFormatException.
						@Override
						public int getId() {
							// The id is the last path segment of the link url
							return Integer.parseInt(item.getLinkUrl().replaceFirst(".*/(\\w+).*", "$1"));
						}

						@Override
						public String getName() {
							return item.getTitle();
						}
					});
				}
			} else {
				followView.setVisibility(View.INVISIBLE);
			}
		}


		// The badge is made visible on every bind. Nothing here hides it again.
		if (badgeImage.getVisibility() != View.VISIBLE) {
			badgeImage.setVisibility(View.VISIBLE);
		}
	}
}
