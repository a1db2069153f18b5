/*
 * Displays one widget's cover image as a magazine item in the detail strip, with a selection
 * overlay. The constructor inflates the magazine layout and calls initViews to find the cover and
 * overlay views. setInfo loads the image URL into the cover with Glide, and showOverlay and
 * hideOverlay set the overlay to VISIBLE or GONE.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.lib.app.AppConfig;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.ObBaseItemView;

public class ShowDetailTopViewMagazineItem extends ObBaseItemView<WidgetInfo> {

	private DisplayImageOptions options = ImageOptionsHelper.getDisplayImageOptions();
	private ImageView imageView;
    private LinearLayout overlay;


	public ShowDetailTopViewMagazineItem(Context context) {
		super(context);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(ResourceIds.LayoutIds.show_detail_top_magazine_item, this, true);

		// Runs after inflating, because both findViewById lookups need the inflated layout in
		// place. If this view is not set up this way, showOverlay and hideOverlay have no overlay
		// to change.
		initViews();
	}

	@Override
	protected void initViews() {
		imageView = (ImageView) findViewById(ResourceIds.ViewIds.cover_image);
        overlay = (LinearLayout) findViewById(ResourceIds.ViewIds.magazine_selected_overlay);
	}

    public void showOverlay() {
        overlay.setVisibility(VISIBLE);
    }

    public void hideOverlay() {
        // GONE frees the overlay's space in the layout as well as hiding it.
        overlay.setVisibility(GONE);
    }

	/**
	 * The image request uses the AppConfig context, and a 0.5 thumbnail is shown until the
	 * full-size cover arrives.
	 */
	@Override
	public void setInfo(WidgetInfo data) {
		Glide.with(AppConfig.getInstance().getContext())
				.load(data.getImageUrl()).thumbnail(0.5f).into(imageView);
	}

}
