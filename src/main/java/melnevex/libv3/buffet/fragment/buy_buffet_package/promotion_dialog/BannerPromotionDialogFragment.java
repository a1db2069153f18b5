/*
 * Promotion detail dialog filled from a catalog banner: it picks the tablet or mobile title and
 * description, sets the banner image and a package label, and reports the banner's package id and
 * sku for checkout. Callers create it with newInstance and then call setBannerInfo, which sets the
 * field and also stores the banner in the arguments; onCreate reads it back from there.
 * bindContentViews dereferences the banner, so the banner has to be set before the views are
 * bound.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.catalogapi.BannerPromotionInfo;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ui.base.FragmentTabs;

public class BannerPromotionDialogFragment extends PromotionDetailDialogFragment {

    private static final String BANNER_INFO_KEY = "BANNER_INFO";
    private BannerPromotionInfo bannerInfo;

    /**
     * Both selectors use the same tablet test, and they need the banner, its description and the
     * chosen form-factor entry to be non-null.
     */
    private String selectDescription(BannerPromotionInfo bannerInfo) {
        if (FragmentTabs.isTablet(AppConfig.getInstance().getContext())) {
            return bannerInfo.getDesctiption().getTablet().getProductDescription();
        }else {
            return bannerInfo.getDesctiption().getMobile().getProductDescription();
        }
    }

    private String selectTitle(BannerPromotionInfo bannerInfo) {
        if (FragmentTabs.isTablet(AppConfig.getInstance().getContext())) {
            return bannerInfo.getDesctiption().getTablet().getProductTitle();
        }else {
            return bannerInfo.getDesctiption().getMobile().getProductTitle();
        }
    }

    public static BannerPromotionDialogFragment newInstance(BasePromotionDialogFragment.Builder builder) {
        Bundle args = new Bundle();
        BannerPromotionDialogFragment fragment = new BannerPromotionDialogFragment();
        args.putParcelable(BUILDER_KEY, builder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The base onPositiveClick passes this value as the product id to the listener's onCheckout,
     * with getSku as the sku.
     */
    @Override
    public String getProductId2() {
        return bannerInfo.getPackageId();
    }

    @Override
    public String getSku() {
        return bannerInfo.getSku();
    }

    /**
     * Checks substrings in a fixed order and returns the first match, so an id containing both
     * "full" and "prem" gets the full label. An id with none of the three gives null, which the
     * detail dialog treats as empty, so it hides the label row. packageId must be non-null.
     */
    public String getPackageLabel(String packageId) {
        if (packageId.contains("full")) {
            return AppConfig.getInstance().getContext().getString(StringIds.package_name_full);
        }else if (packageId.contains("prem")) {
            return AppConfig.getInstance().getContext().getString(StringIds.package_name_premium);
        }else if (packageId.contains("disny")) {
            return AppConfig.getInstance().getContext().getString(StringIds.package_name_disney);
        }
        return null;
    }

    /**
     * Must run after newInstance, because it writes into the arguments Bundle that newInstance
     * created.
     */
    public void setBannerInfo(BannerPromotionInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
        getArguments().putSerializable(BANNER_INFO_KEY, bannerInfo);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments, so a dialog the system re-creates has its banner too.
        bannerInfo = (BannerPromotionInfo) getArguments().getSerializable(BANNER_INFO_KEY);
    }

    @Override
    public void bindContentViews(View contentView) {
        setTitle(selectTitle(bannerInfo));
        setDescription(selectDescription(bannerInfo));
        setImageUrl(bannerInfo.getImageUrl());
        // Setters run before super.bindContentViews, which is where the content is applied to the
        // views.
        setPackageLabel(getPackageLabel(bannerInfo.getPackageId()));
        super.bindContentViews(contentView);
    }
}
