/*
 * Shows one audiobook's image as a single banner cell. FeatureGalleryAudioBanner creates these
 * cells and reuses them across gallery positions by calling setInfo again.
 */
package melnevex.libv3.ui.audio.ItemView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.ObBaseItemView;

public class FeatureBookAudioItemViewBanner extends ObBaseItemView<AudioBookInfo2> {
    private ImageView imageView;
    private DisplayImageOptions imageOptions = ImageOptionsHelper.getDefaultOptions();

    public FeatureBookAudioItemViewBanner(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_feature_book_audio_banner, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) findViewById(R.id.cover_image);
    }

    @Override
    public void setInfo(AudioBookInfo2 item) {
        Context context = AppConfig.getInstance().getContext();
        // Loads through the app-wide context from AppConfig. When that context is null, nothing is
        // loaded and the view keeps whatever image it already had.
        if (context != null)
            Glide.with(context).load(item.getImageUrl()).into(imageView);
    }
}
