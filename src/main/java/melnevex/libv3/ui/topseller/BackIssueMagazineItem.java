/*
 * Cell view for one magazine back issue. It inflates its layout, finds the title and cover views,
 * and fills them from a ContentInfo, loading the cover through Glide.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.lib.app.AppConfig;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.R;
import melnevex.libv3.service.content.ContentInfo;
import melnevex.libv3.ui.base.ObBaseItemView;

public class BackIssueMagazineItem extends ObBaseItemView<ContentInfo> {

    private TextView titleView;
    private ImageView coverView;
    private DisplayImageOptions imageOptions;

    public BackIssueMagazineItem(Context context) {
        super(context);
        // Loaded here, while covers load through Glide.
        imageOptions = ImageOptionsHelper.getDisplayOptions();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.back_issue_magazine_item, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.issue_name);
        coverView = (ImageView) findViewById(R.id.issue_cover);
    }
    /**
     * Does the same as setInfo, so callers can use either.
     */
    public void setbackissueInfo(ContentInfo info){
        titleView.setText(info.getIssueName());
        // Glide first shows a half-size thumbnail, then the full image, using the app context from
        // AppConfig instead of this view's context.
        Glide.with(AppConfig.getInstance().getContext()).load(info.getCoverUrl()).thumbnail(0.5F).into(coverView);
    }
    @Override
    public void setInfo(ContentInfo info) {
        titleView.setText(info.getIssueName());
        Glide.with(AppConfig.getInstance().getContext()).load(info.getCoverUrl()).thumbnail(0.5F).into(coverView);
    }
}
