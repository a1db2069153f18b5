/*
 * Displays one grid row as a left and a right page thumbnail, each with an image and a label. The
 * constructor inflates the row layout into this view and caches its children in a ViewHolder.
 * setInfo then fills or hides each side and starts an image load for it, and findTappedView tells
 * which image a screen point falls on.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.support.TaggedLog;
import melnevex.lib.AppResources;
import melnevex.lib.ImageCacheManager;
import melnevex.lib.data.ui.ThumbnailInfo;

public class ThumbnailItemViewScroll extends LinearLayout {
	/**
	 * The last pages given to setInfo; null marks an empty side.
	 */
	private ThumbnailInfo leftInfo;
	private ThumbnailInfo rightInfo;
	private ViewHolder holder;

	private Handler handler = new Handler();

	public ThumbnailItemViewScroll(final Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true makes the inflated views children of this layout, so the findViewById
		// calls below search them.
		inflater.inflate(AppResources.LayoutIds.thumbnail_item_scroll, this, true);

		if (holder == null) {
			// The flag read here goes only to the debug log.
			boolean isInvert = getContext().getSharedPreferences("reader_pdf_preference",Context.MODE_PRIVATE).getBoolean("isInver", false);
			holder = new ViewHolder();
			TaggedLog.debug("checkInvert_Thumbnail", "isInverting" + (isInvert?"Yes":"No"));
			holder.leftContainer = (RelativeLayout) findViewById(AppResources.ViewIds.thumbnail_left_container);
			holder.rightContainer = (RelativeLayout) findViewById(AppResources.ViewIds.thumbnail_right_container);
			holder.leftImage = (ImageView) holder.leftContainer.findViewById(AppResources.ViewIds.thumbnail_left_image);
			holder.leftLabel = (TextView) holder.leftContainer.findViewById(AppResources.ViewIds.thumbnail_left_label);
			holder.rightImage = (ImageView) holder.rightContainer.findViewById(AppResources.ViewIds.thumbnail_right_image);
			holder.rightLabel = (TextView) holder.rightContainer.findViewById(AppResources.ViewIds.thumbnail_right_label);
			setTag(holder);
		}
		else {
			holder = (ViewHolder) getTag();
		}
	}

	public void clearImages() {
		holder.leftImage.setImageBitmap(null);
		holder.rightImage.setImageBitmap(null);
	}

	public ThumbnailInfo getLeftInfo() {
		return this.leftInfo;
	}

	public ThumbnailInfo getRightInfo() {
		return this.rightInfo;
	}

	public View findTappedView(int touchX, int touchY) {
		View tappedView;
		Rect rect = new Rect();

		// The left image is tested first, so a point inside both rects counts as left; a point on
		// neither returns the row itself. The same Rect is reused for both checks.
		holder.leftImage.getGlobalVisibleRect(rect);
		if (rect.contains(touchX, touchY)) {
			tappedView = holder.leftImage;
			return tappedView;
		}

		holder.rightImage.getGlobalVisibleRect(rect);
		if (rect.contains(touchX, touchY)) {
			tappedView = holder.rightImage;
			return tappedView;

		}
		return this;
	}

	public void setInfo(final ThumbnailInfo left, final ThumbnailInfo right) {
		leftInfo = left;

		// An empty side is made INVISIBLE rather than GONE, so it still takes its space and the
		// filled page keeps its place in the row.
		if (leftInfo == null) {
			if (holder.leftContainer.getVisibility() != View.INVISIBLE) {
				holder.leftContainer.setVisibility(View.INVISIBLE);
			}
		}
		else {
			if (holder.leftContainer.getVisibility() != View.VISIBLE) {
				holder.leftContainer.setVisibility(View.VISIBLE);
			}
			// Clearing the bitmap first keeps a recycled row from showing its previous page while
			// the new image loads; the loader gets the path with a scheme prefix and the shared
			// placeholder options from ImageCacheManager.
			holder.leftImage.setImageBitmap(null);
			ImageLoader.getInstance().displayImage("enfile://" + leftInfo.getPath(), holder.leftImage,
					ImageCacheManager.getInstance().getPlaceholderOptions());
			holder.leftLabel.setText(left.getPageName());
		}

		rightInfo = right;

		if (rightInfo == null) {

			if (holder.rightContainer.getVisibility() != View.INVISIBLE) {
				holder.rightContainer.setVisibility(View.INVISIBLE);
			}
		}
		else {
			if (holder.rightContainer.getVisibility() != View.VISIBLE) {
				holder.rightContainer.setVisibility(View.VISIBLE);
			}
			// Mirrors the left side's steps for the right image and label.
			holder.rightImage.setImageBitmap(null);
			ImageLoader.getInstance().displayImage("enfile://" + rightInfo.getPath(), holder.rightImage,
					ImageCacheManager.getInstance().getPlaceholderOptions());
			holder.rightLabel.setText(right.getPageName());
		}
	}

	/**
	 * Caches the six child views found once in the constructor, so setInfo and findTappedView need
	 * no lookups.
	 */
	static class ViewHolder {
		private ImageView leftImage;
		private ImageView rightImage;

		private TextView leftLabel;
		private TextView rightLabel;

		private RelativeLayout leftContainer;
		private RelativeLayout rightContainer;
	}
}
