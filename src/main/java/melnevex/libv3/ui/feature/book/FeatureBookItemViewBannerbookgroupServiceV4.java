/*
 * Shows a book-group banner for a FeatureItem, with the same layout t9 and image view as the
 * WidgetInfo version. The constructor inflates the layout and finds the image view, and setInfo
 * loads the item's image URL through Glide, using the context held by AppConfig.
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
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.feature.FeatureItem;

public class FeatureBookItemViewBannerbookgroupServiceV4 extends ObBaseItemView<FeatureItem> {
    public static final String flurryTag = "BANNER_GROUP_FLURRY";
    private ImageView bannerImage;
    private DisplayImageOptions displayOptions = ImageOptionsHelper.createRoundedOptions(20, DrawableIds.Eh);

    /**
     * Inflating t9 into this view before initViews runs ensures the image view lookup finds its
     * target.
     */
    public FeatureBookItemViewBannerbookgroupServiceV4(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.t9, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        bannerImage = (ImageView) findViewById(ViewIds.ab);
    }

    /**
     * thumbnail(.5f) makes Glide first show a copy at half the target size, then replace it with
     * the full image once that loads.
     */
    @Override
    public void setInfo(FeatureItem info) {
        // Same load as the WidgetInfo version, except thumbnail(.5f) is applied instead of asBitmap().
        Glide.with(AppConfig.getInstance().getContext()).load(info.getImageUrl()).thumbnail(.5f).into(bannerImage);
    }
}
