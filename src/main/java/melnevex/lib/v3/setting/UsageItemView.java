/*
 * A list row view that inflates the usage-item layout into itself, caches its child views, and
 * shows one UsageItemTarget: its cover, a type badge, a title, a size and download text. Covers
 * are loaded through the shared ImageLoader, from the library cover URL for library items and from
 * the picture path otherwise. onSizeChanged reloads the cover only once setInfo has set a target
 * and the width is positive, so the size callback loads nothing before setInfo.
 */
package melnevex.lib.v3.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import melnevex.lib.R;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

public class UsageItemView extends LinearLayout {
    private TextView sizeText;
    private TextView downloadText;
    private TextView titleText;
    private ImageView coverImage;
    private ImageView typeBadge;
    private ImageView overlayImage;
    private UsageItemTarget usageTarget;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private LinearLayout infoLayout;
    private String tag = " UsageItemView ";

    public UsageItemView(Context context, ImageLoader imageLoader) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.usage_item_view, this, true);

        this.imageLoader = imageLoader;
        sizeText = (TextView) findViewById(R.id.usage_setting_size_txt);
        downloadText = (TextView) findViewById(R.id.usage_setting_download);
        titleText = (TextView) findViewById(R.id.usage_setting_title);
        coverImage = (ImageView) findViewById(R.id.usage_cover_image);
        typeBadge = (ImageView) findViewById(R.id.usage_type_image);
        infoLayout = (LinearLayout) findViewById(R.id.usage_info_layout);
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Shows a placeholder while loading. Clears the view first so a recycled row does not keep
        // an old cover. Caches in memory and on disc, decodes as RGB_565 with power-of-two
        // subsampling, and fades the image in over 250 ms. The Handler posts display work to the
        // looper of the thread that builds the view.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.usage_cover_placeholder)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new FadeInBitmapDisplayer(250))
                .cacheOnDisc(true)
                .handler(new Handler())
                .build();

        overlayImage = (ImageView) findViewById(R.id.usage_overlay_image);
    }

    /**
     * Looks up the overlay again if the cached reference is null, for example when the
     * constructor's lookup found none.
     */
    public ImageView getOverlayImage() {
        if(overlayImage == null) {
            overlayImage = (ImageView) findViewById(R.id.usage_overlay_image);
        }
        return overlayImage;
    }

    public UsageItemTarget getTarget() {
        return usageTarget;
    }

    public LinearLayout getInfoLayout() {
        return infoLayout;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width means the row has no size yet. Once it has a width, the cover is requested
        // again using the same source rules as setInfo.
        if (w > 0) {
            if (usageTarget != null) {
                if(usageTarget.isLibraryItem()) {
                    if (usageTarget.getLibraryIssueInfo() != null) {
                        imageLoader.displayImage(usageTarget.getLibraryIssueInfo().getCoverImageUrl(), coverImage, displayOptions);
                    }
                } else {
                    imageLoader.displayImage(usageTarget.getPathPic(), coverImage, displayOptions);
                }
            }
        }
    }

    public void setInfo(UsageItemTarget usageTarget) {
        this.usageTarget = usageTarget;
        // Clears the previous bitmap before the new load so a reused row does not briefly show
        // another item's cover. A library item with no LibraryIssueInfo is left blank.
        coverImage.setImageBitmap(null);
        if(usageTarget.isLibraryItem()) {
            if(usageTarget.getLibraryIssueInfo() != null) {
                imageLoader.displayImage(this.usageTarget.getLibraryIssueInfo().getCoverImageUrl(), coverImage, displayOptions);
            }
        } else {
            imageLoader.displayImage(this.usageTarget.getPathPic(), coverImage, displayOptions);
        }

        // Item type 2 is the only type that shows the badge. For every other type the badge is
        // removed from the layout.
        if (usageTarget.getItemType() == 2) {
            typeBadge.setVisibility(View.VISIBLE);
        } else {
            typeBadge.setVisibility(View.GONE);
        }
        titleText.setText(usageTarget.getText());
        sizeText.setText(usageTarget.getSizeText());
        downloadText.setText(usageTarget.getDownload());
    }
}
