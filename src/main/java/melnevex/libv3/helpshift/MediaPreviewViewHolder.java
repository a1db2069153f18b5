/*
 * Recycler view holder for one media preview item. The constructor saves the image's original
 * width, scale type and bounds setting and the item's height; each bind restores them, then posts
 * an image load that either stretches the item to full width or widens the image to match the
 * bitmap's aspect ratio, depending on the holder's position. Video and audio items show the play
 * icon and load no image. Remove and item clicks report the current adapter position to the given
 * callbacks.
 */
package melnevex.libv3.helpshift;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ProgressCallback;
import melnevex.libv3.callback.ValueCallback;
import melnevex.libv3.utilities.MediaPreviewModel;

public class MediaPreviewViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private ImageView playIcon;
    private ImageView removeButton;
    private int position;
    private MediaPreviewModel model;
    /**
     * Captured once in the constructor so resetLayout can undo whatever a previous bind's load
     * changed on this recycled holder.
     */
    private final ViewGroup.LayoutParams imageLayoutParams;
    private final int imageWidth;
    private final ImageView.ScaleType imageScaleType;
    private final boolean imageAdjustViewBounds;
    private final int itemHeight;

    public MediaPreviewViewHolder(View itemView) {
        super(itemView);
        // The item width is forced to WRAP_CONTENT before itemHeight is read, and again on every
        // reset.
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.invalidate();
        imageView = itemView.findViewById(ResourceIds.ViewIds.media_image);
        playIcon = itemView.findViewById(ResourceIds.ViewIds.play_icon);
        removeButton = itemView.findViewById(ResourceIds.ViewIds.remove_button);
        imageLayoutParams = imageView.getLayoutParams();
        imageWidth = imageLayoutParams.width;
        imageScaleType = imageView.getScaleType();
        imageAdjustViewBounds = imageView.getAdjustViewBounds();
        itemHeight = itemView.getLayoutParams().height;
    }

    /**
     * Needed because loadFullWidthImage swaps in new MATCH_PARENT params and CENTER_CROP; without
     * it a holder reused for another item would keep that stretched layout.
     */
    private void resetLayout() {
        imageLayoutParams.width = imageWidth;
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setScaleType(imageScaleType);
        imageView.setAdjustViewBounds(imageAdjustViewBounds);
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.getLayoutParams().height = itemHeight;
        itemView.requestLayout();
    }

    private void loadFullWidthImage() {
        // An item with no type loads nothing.
        if (model.getType() == null) return;

        Glide.with(itemView.getContext()).load(model.getUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .approximate()
                .dontAnimate()
                .fitCenter()
                .placeholder(ResourceIds.DrawableIds.media_placeholder)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b1) {
                        // When the bitmap arrives, image and item are stretched to the parent's
                        // width with height following content, and CENTER_CROP with adjusted
                        // bounds fills that width. Returning false lets Glide still put the bitmap
                        // into the view.
                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setAdjustViewBounds(true);
                        imageView.requestLayout();
                        imageView.invalidate();

                        itemView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        itemView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                        itemView.invalidate();
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                        // Returning false on failure leaves the request's normal error handling in
                        // place.
                        return false;
                    }
                })
                .into(imageView);
    }

    private void loadScaledImage() {
        if (model.getType() == null) return;

        Glide.with(itemView.getContext()).load(model.getUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ResourceIds.DrawableIds.media_placeholder)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b1) {
                        // The image is widened only when the bitmap is shorter than the view; a
                        // bitmap as tall or taller keeps the width restored by resetLayout.
                        int bitmapHeight = bitmap.getHeight();
                        int imageViewHeight = imageView.getHeight();

                        if (bitmapHeight < imageViewHeight) {
                            if (bitmap.getHeight() != bitmap.getWidth()) {
                                // The width follows the bitmap's aspect ratio at the view's
                                // current height: a 200x100 bitmap in a 150-pixel-high view gives
                                // ratio 2.0 and a width of 300.
                                float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

                                int newWidth = (int) ((float) imageView.getHeight() * ratio);
                                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                                lp.width = newWidth;
                                imageView.requestLayout();
                                imageView.invalidate();
                            } else {
                                // A square bitmap copies the layout-params height into the width,
                                // giving a square slot.
                                imageView.getLayoutParams().width = imageView.getLayoutParams().height;
                                imageView.requestLayout();
                                imageView.invalidate();
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                        return false;
                    }
                })
                .into(imageView);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void bind(final MediaPreviewModel model) {
        this.model = model;
        resetLayout();

        switch (model.getType()) {
            case IMAGE:
                // Posted so the load runs after the current UI work; position is read when the
                // runnable runs, so a setPosition call made after bind still decides the branch.
                // Position 1 gets the full-width load, every other position the scaled one.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (position == 1) {
                            loadFullWidthImage();
                        } else {
                            loadScaledImage();
                        }
                    }
                });

                playIcon.setVisibility(View.GONE);
                break;
            case VIDEO:
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        int currentPosition = position;
                    }
                });
                playIcon.setVisibility(View.VISIBLE);
                break;
            case AUDIO:
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                playIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setOnRemoveListener(final ValueCallback<Integer> listener) {
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, and RecyclerView returns NO_POSITION
                // (-1) when the holder has no current position.
                listener.onSuccess(getAdapterPosition());
            }
        });
    }

    public void setOnItemClickListener(final ProgressCallback<MediaPreviewModel> listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the model from the latest bind together with the current adapter
                // position.
                listener.onProgress(model, getAdapterPosition());
            }
        });
    }
}
