/*
 * Loads images for the Matisse picker through Glide, building one request per call from
 * Glide.with(context), loading the Uri and placing the result into the given ImageView.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Glide-based implementation of [ImageEngine].
 */
public class GlideImageLoader implements ImageEngine {

    @Override
    public boolean supportAnimatedGif() {
        // GIF support is reported as true; loadGifImage uses the same plain chain as loadImage,
        // leaving Glide to pick the decoder from the source.
        return true;
    }

    @Override
    public void loadGifImage(Context context, int w, int h, ImageView imageView, Uri url) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int w, Drawable error, ImageView imageView, Uri url) {
        // Only the thumbnail variants add the extra centerCrop() step to the request chain.
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadImage(Context context, int w, int h, ImageView imageView, Uri url) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, int w, Drawable error, ImageView imageView, Uri url) {
        // centerCrop fills the thumbnail view and trims whatever overflows.
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
