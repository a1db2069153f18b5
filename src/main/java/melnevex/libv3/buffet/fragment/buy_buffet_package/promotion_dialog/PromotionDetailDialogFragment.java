/*
 * Common promotion detail layout. Callers and subclasses set the subtitle, price, headline, image
 * URL, package label, description and extra info; bindContentViews then finds the views and shows
 * each piece that has a value. Only the subtitle and price are written to the arguments, so only
 * they come back through onCreate when the dialog is re-created. The other values live only in
 * fields and must be set again before binding, as BannerPromotionDialogFragment does in its
 * bindContentViews. setSubtitle and setPrice need the arguments Bundle that newInstance creates.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import melnevex.lib.app.AppConfig;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;

public abstract class PromotionDetailDialogFragment extends BasePromotionDialogFragment {

    private static final String SUBTITLE_KEY = "SUBTITLE";
    private static final String PRICE_KEY = "PRICE";

    private TextView priceView;
    private TextView subtitleView;
    private ViewGroup packageLabelContainer;
    private TextView packageLabelView;
    private ImageView imageView;
    private TextView headlineView;
    private TextView descriptionView;
    
    private String subtitle;
    private double price;
    private String headline;
    private String imageUrl;
    private String packageLabel;
    private String description;
    private String extraInfo;

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        getArguments().putString(SUBTITLE_KEY, subtitle);
    }

    public void setPrice(double price) {
        this.price = price;
        getArguments().putDouble(PRICE_KEY, price);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller's price and subtitle are kept in the arguments, so a re-created dialog shows them.
        subtitle = getArguments().getString(SUBTITLE_KEY);
        // getDouble returns 0.0 when no price was stored, and bindContent does not show prices of
        // zero or less.
        price = getArguments().getDouble(PRICE_KEY);
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * The label row is the only view hidden when its value is empty. The other views are only
     * switched to VISIBLE when they have a value, so when empty they keep the visibility the
     * layout gave them.
     */
    private void bindContent() {
        if (!TextUtils.isEmpty(packageLabel)) {
            packageLabelView.setText(toSpanned(packageLabel));
            packageLabelContainer.setVisibility(View.VISIBLE);
        }else {
            packageLabelContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(AppConfig.getInstance().getContext()).load(imageUrl).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(headline)) {
            headlineView.setText(toSpanned(headline));
            headlineView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(toSpanned(description));
            descriptionView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(extraInfo)) {
            // footerView is inherited from the base dialog and carries the extra info.
            footerView.setText(toSpanned(extraInfo));
            footerView.setVisibility(View.VISIBLE);
        }

        // Only positive prices are shown: 1299.5 is formatted as "1,299.5", while 0 leaves the
        // view untouched.
        if (price > 0) {
            priceView.setText(toSpanned(formatPrice(price)));
            priceView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            // The subtitle is set as plain text, not through toSpanned.
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Caps price at max: (150, 100) gives 100 and (80, 100) gives 80; when the two are equal,
     * price is returned.
     */
    private double clampToMax(double price, double max) {
        if (price > max) {
            return max;
        }else {
            return price;
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View v = LayoutInflater.from(AppConfig.getInstance().getContext()).inflate(LayoutIds.dialog_promotion_detail, parent);
        v.setLayoutParams(params);
        return v;
    }

    @Override
    public void bindContentViews(View contentView) {
        // super runs first and sets the negative button text on the builder. The views must be
        // found before bindContent, which dereferences all of them.
        super.bindContentViews(contentView);

        packageLabelContainer = contentView.findViewById(ViewIds.promotion_package_label_container);
        packageLabelView = contentView.findViewById(ViewIds.promotion_package_label);
        imageView = contentView.findViewById(ViewIds.promotion_image);
        headlineView = contentView.findViewById(ViewIds.promotion_headline);
        descriptionView = contentView.findViewById(ViewIds.promotion_description);
        priceView = contentView.findViewById(ViewIds.promotion_price);
        subtitleView = contentView.findViewById(ViewIds.promotion_subtitle);
        
        bindContent();
    }

}
