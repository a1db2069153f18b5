/*
 * Shows a book-group banner image for a WidgetInfo entry using layout t9. The constructor inflates
 * the layout and finds the image view, and setInfo loads the entry's image URL into it through
 * Glide, using the context held by AppConfig.
 */
package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.lib.app.AppConfig;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds.DrawableIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.ObBaseItemView;

/**
 * Rounded banner for a book group; displayOptions is built but loading goes through Glide.
 */
public class FeatureBookItemViewBannerbookgroup extends ObBaseItemView<WidgetInfo> {
    public static final String flurryTag = "BANNER_GROUP_FLURRY";
    private ImageView bannerImage;
    private DisplayImageOptions displayOptions = ImageOptionsHelper.createRoundedOptions(20, DrawableIds.Eh);

    public FeatureBookItemViewBannerbookgroup(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.t9, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        bannerImage = (ImageView) findViewById(ViewIds.ab);
    }

    @Override
    public void setInfo(WidgetInfo info) {
        // asBitmap makes Glide decode the URL as a single static bitmap, so an animated source
        // shows only one frame.
        Glide.with(AppConfig.getInstance().getContext()).load(info.getImageUrl()).asBitmap().into(bannerImage);
    }
}
