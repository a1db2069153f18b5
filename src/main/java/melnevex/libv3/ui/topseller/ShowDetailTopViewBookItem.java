/*
 * Displays one widget's cover image as a book item in the detail strip, with a selection overlay
 * that can be shown or hidden. The constructor inflates the book layout and stores the cover and
 * overlay views in a holder. setInfo loads the widget's image URL into that cover with Glide, and
 * showOverlay and hideOverlay switch the overlay's visibility.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.lib.app.AppConfig;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public class ShowDetailTopViewBookItem extends ObBaseItemView<WidgetInfo> {

	private DisplayImageOptions options = ImageOptionsHelper.getDisplayImageOptions();
	private ImageView imageView;
    private BookItemHolder holder;


	public ShowDetailTopViewBookItem(Context context) {
		super(context);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view must come first, because initViews and the holder lookups search
		// the inflated children.
		mInflater.inflate(ResourceIds.LayoutIds.show_detail_top_book_item, this, true);

		initViews();
        // The holder field starts null, so on construction the cover and overlay views are looked
        // up here and kept for later use.
        if(holder == null) {
            holder = new BookItemHolder();
            holder.image =(V3BookImageViewCustom) findViewById(ResourceIds.ViewIds.cover_image);
            holder.overlay = (LinearLayout) findViewById(ResourceIds.ViewIds.book_selected_overlay);
        } else {
            holder = (BookItemHolder) getTag();
        }
	}

	@Override
	protected void initViews() {
		imageView = (ImageView) findViewById(ResourceIds.ViewIds.cover_image);
	}

    public void showOverlay() {
        holder.overlay.setVisibility(VISIBLE);
    }

    public void hideOverlay() {
        // GONE also removes the overlay from layout, not only from view.
        holder.overlay.setVisibility(GONE);
    }

	/**
	 * Glide is given the application-wide context from AppConfig rather than this view's context,
	 * and thumbnail(0.5f) loads a half-size version that is shown while the full image loads.
	 */
	@Override
	public void setInfo(WidgetInfo data) {
		Glide.with(AppConfig.getInstance().getContext())
				.load(data.getImageUrl()).thumbnail(0.5f).into(holder.image);
	}

	static class BookItemHolder {
		private V3BookImageViewCustom image;
		private TextView title;
        private LinearLayout overlay;
    }
}
