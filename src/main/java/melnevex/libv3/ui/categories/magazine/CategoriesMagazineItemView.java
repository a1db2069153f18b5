/*
 * Binds a WidgetInfo to a magazine category row that uses the same layout as the book row, but
 * fills only the title, description and cover, with no follow or show-more handling. The cover
 * comes from Glide, falling back to the bundled default cover when the URL is null.
 */
package melnevex.libv3.ui.categories.magazine;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.lib.app.AppConfig;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.ObBaseItemView;

public class CategoriesMagazineItemView extends ObBaseItemView<WidgetInfo> {
	private TextView title;
	private TextView description;
	private ImageView coverImage;
	private DisplayImageOptions imageOptions = ImageOptionsHelper.defaultImageOptions();

	public CategoriesMagazineItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view so that initViews below can find title_text, description_text
		// and cover_image.
		inflater.inflate(ResourceIds.LayoutIds.item_categories, this, true);
		initViews();
	}

	@Override 
	protected void initViews() {
		title = (TextView) findViewById(ResourceIds.ViewIds.title_text);
		description = (TextView) findViewById(ResourceIds.ViewIds.description_text);
		coverImage = (ImageView) findViewById(ResourceIds.ViewIds.cover_image);
	}

	@Override
	public void setInfo(WidgetInfo widgetInfo) {
		title.setText(widgetInfo.getTitle());
		description.setText(widgetInfo.getDescription());
		if (widgetInfo.getImageUrl() == null) {
			// Loading the default cover through Glide replaces any request still pending on this view.
			Glide.with(AppConfig.getInstance().getContext()).load(ResourceIds.DrawableIds.default_cover).into(coverImage);
		}else{
			// Loads a half-size preview first via thumbnail(0.5f), then the full image at the URL.
			Glide.with(AppConfig.getInstance().getContext()).load(widgetInfo.getImageUrl()).thumbnail(0.5f).into(coverImage);
		}
	}

}
