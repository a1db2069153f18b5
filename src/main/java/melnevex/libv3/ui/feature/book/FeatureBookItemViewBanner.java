/*
 * Shows a single banner image for a WidgetInfo entry. The constructor inflates layout n5 and finds
 * the image view, and setInfo hands the entry's image URL to Glide.
 */
package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.lib.app.AppConfig;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.ObBaseItemView;

/**
 * Banner view for a WidgetInfo entry; displayOptions is kept but loading goes through Glide.
 */
public class FeatureBookItemViewBanner extends ObBaseItemView<WidgetInfo> {

    private ImageView bannerImage;
    private DisplayImageOptions displayOptions = ImageOptionsHelper.createDefaultOptions();


    public FeatureBookItemViewBanner(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.n5, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        bannerImage = (ImageView) findViewById(ViewIds.ab);
    }

    @Override
    public void setInfo(WidgetInfo info) {
        // The load uses AppConfig's application context, not this view's context. If AppConfig has
        // no context, the call does nothing and the image keeps its earlier content.
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            Glide.with(context.getApplicationContext()).load(info.getImageUrl()).into(bannerImage);
        }
    }
}
