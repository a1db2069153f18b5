/*
 * Shows one audiobook's image as a banner cell inside the bookgroup banner layout, loading it
 * through Glide with the app-wide context from AppConfig.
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

public class FeatureBookAudioItemViewBannerbookgroup extends ObBaseItemView<AudioBookInfo2> {
    private ImageView imageView;
    private DisplayImageOptions imageOptions = ImageOptionsHelper.getRoundedOptions(20, R.drawable.banner_placeholder);

    public FeatureBookAudioItemViewBannerbookgroup(Context context) {
        super(context);
        LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_feature_book_audio_banner_bookgroup, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) findViewById(R.id.cover_image);
    }

    @Override
    public void setInfo(AudioBookInfo2 item) {
        // thumbnail(0.5f) has Glide show a half-resolution version of the same image while the
        // full one loads.
        Glide.with(AppConfig.getInstance().getContext()).load(item.getImageUrl()).thumbnail(0.5f).into(imageView);
    }
}
