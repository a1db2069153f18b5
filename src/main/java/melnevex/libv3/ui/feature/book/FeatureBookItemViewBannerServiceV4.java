/*
 * Shows one banner image for a FeatureItem, using the same layout n5 and image view as the
 * WidgetInfo banner. The constructor stores the context it is given, inflates the layout and finds
 * the image view before setInfo can load into it.
 */
package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.feature.FeatureItem;

public class FeatureBookItemViewBannerServiceV4 extends ObBaseItemView<FeatureItem> {
    private ImageView bannerImage;
    private Context context;
    private DisplayImageOptions displayOptions = ImageOptionsHelper.createDefaultOptions();


    public FeatureBookItemViewBannerServiceV4(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.n5, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        bannerImage = (ImageView) findViewById(ViewIds.ab);
    }

    @Override
    public void setInfo(FeatureItem info) {
        // Unlike the WidgetInfo banner, the load uses the context passed to the constructor rather
        // than AppConfig's application context, and applies Glide's default options.
        Glide.with(context).load(info.getImageUrl()).into(bannerImage);
    }
}
