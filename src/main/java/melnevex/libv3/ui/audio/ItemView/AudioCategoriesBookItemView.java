/*
 * Displays one audio book entry in a list. The constructor inflates the item layout into this
 * view, looks up its children and hides the overlay. setInfo writes the title, clears the sub-info
 * text and loads the cover with Glide. Two public methods toggle the show-more icon, and setType
 * only stores a value.
 */
package melnevex.libv3.ui.audio.ItemView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.ObBaseItemView;

public class AudioCategoriesBookItemView extends ObBaseItemView<AudioBookInfo2> {

    private TextView titleView;
    private TextView infoView;
    private ImageView coverImageView;
    private TextView subInfoView;
    private DisplayImageOptions imageOptions =
            ImageOptionsHelper.createOptions(10, ResourceIds.DrawableIds.Dh);
    private ImageView showMoreIcon;
    private int itemType;
    private RelativeLayout overlayLayout;
    private ProgressBar loadingBar;

    public AudioCategoriesBookItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.y8, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(ResourceIds.ViewIds.JF);
        subInfoView = (TextView) findViewById(ResourceIds.ViewIds.jI);
        coverImageView = (ImageView) findViewById(ResourceIds.ViewIds.ab);
        showMoreIcon = (ImageView) findViewById(ResourceIds.ViewIds.kf);
        infoView = (TextView) findViewById(ResourceIds.ViewIds.VH);
        overlayLayout = (RelativeLayout) findViewById(ResourceIds.ViewIds.ss);
        // The overlay starts hidden each time a view is created.
        overlayLayout.setVisibility(INVISIBLE);
        loadingBar = (ProgressBar)findViewById(ResourceIds.ViewIds.yq);
    }

    /**
     * INVISIBLE hides the icon but keeps its space in the layout, so the row does not shift;
     * setVISIBLEImgshowmore shows it again.
     */
    public void setINVISIBLEImgshowmore() {
        showMoreIcon.setVisibility(View.INVISIBLE);
    }

    public void setType(int type) {
        this.itemType = type;
    }

    public void setVISIBLEImgshowmore(){
        showMoreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setInfo(AudioBookInfo2 info) {
        titleView.setText(info.getTitle());
        // Cleared on every bind so that a reused view never shows sub-info left from an earlier
        // item.
        subInfoView.setText("");

        // fall back to the placeholder drawable when there is no icon image
        if (info.getIconImageUrl() == null) {
            // Loads the placeholder drawable resource into the cover; thumbnail(0.5f) asks Glide
            // for a half-size version to show first.
            Glide.with(getContext()).load(ResourceIds.DrawableIds.Dh).thumbnail(0.5f).into(coverImageView);
        } else {
            // Glide ties the load to this view's context and replaces any earlier request on
            // coverImageView, which keeps a recycled view from showing a previous item's cover.
            Glide.with(getContext())
                    .load(info.getImageUrl())
                    .thumbnail(0.5f)
                    .into(coverImageView);
        }
    }
}
