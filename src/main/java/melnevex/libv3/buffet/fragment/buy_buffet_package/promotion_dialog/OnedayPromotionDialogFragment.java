/*
 * Promotion dialog offering a one-day package, driven by a price record carried in its Builder.
 * newInstance parcels the Builder into the arguments. getSku, getProductId2 and bindContentViews
 * cast the inherited builder back to this Builder and read its PriceStoreInfo; when the record is
 * missing they return null or leave the price views alone. bindViews sets the fixed title and
 * message, and bindContentViews fills in the price and currency. A positive click runs the base
 * checkout callback and then logs an analytics event.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;

public class OnedayPromotionDialogFragment extends CheckoutTrackingDialogFragment {

    /**
     * Accepts any BaseBuilder, but the casts in this class throw ClassCastException unless it is a
     * OnedayPromotionDialogFragment.Builder.
     */
    public static OnedayPromotionDialogFragment newInstance(BaseModernDialogFragment.BaseBuilder builder) {
        Bundle args = new Bundle();
        OnedayPromotionDialogFragment fragment = new OnedayPromotionDialogFragment();
        args.putParcelable(BUILDER_KEY, builder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getProductId2() {
        // Casts the inherited builder to this Builder and reads the price info, returning null
        // when the price info is missing.
        PriceStoreInfo priceInfo = ((Builder) builder).getPriceInfo();
        return priceInfo != null ? priceInfo.getProductId() : null;
    }

    @Override
    public String getSku() {
        PriceStoreInfo priceInfo = ((Builder) builder).getPriceInfo();
        return priceInfo != null ? priceInfo.getSkuFromGoogle() : null;
    }

    @Override
    public int showInTransaction(FragmentTransaction transaction) {
        // Uses the tag "ONE_DAY" instead of the base "PROMOTION", for both show paths.
        return super.show(transaction, "ONE_DAY");
    }

    @Override
    public void showDialog(FragmentManager manager) {
        super.show(manager, "ONE_DAY");
    }

    @Override
    protected void trackCheckout(String sku, String productId) {
        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("buy-package-single", "checkout", productId, getActivity());
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With a non-null parent, inflate attaches the layout to the parent and returns the parent
        // itself, so the MATCH_PARENT params are set on the parent.
        View v = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_oneday_promotion, parent);
        v.setLayoutParams(params);
        return v;
    }

    @Override
    public void bindContentViews(View contentView) {
        super.bindContentViews(contentView);
        Builder builder = (Builder) this.builder;
        if (builder != null) {
            if (builder.getPriceInfo() != null) {
                TextView priceTextView = contentView.findViewById(ViewIds.oneday_price);
                TextView cutrrencyTextView = contentView.findViewById(ViewIds.oneday_currency);
                // Uses String.valueOf rather than formatPrice, so the price appears in its default
                // string form without thousands grouping.
                priceTextView.setText(String.valueOf(builder.getPriceInfo().getPrice()));
                cutrrencyTextView.setText(builder.getPriceInfo().getPriceCurrency());
            }
        }
    }

    @Override
    protected void bindViews(View contentView) {
        super.bindViews(contentView);
        setTitle(getContext().getString(StringIds.oneday_promotion_title));
        setMessage(getContext().getString(StringIds.oneday_promotion_message));
        updateViews();
    }


    public static class Builder extends BasePromotionDialogFragment.Builder implements Parcelable {

        /**
         * Restores a builder read from a parcel (a dialog the system re-creates in a new process) as
         * this type with its price info, which the dialog casts it to and reads.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        private PriceStoreInfo priceInfo;

        public Builder() {
        }

        protected Builder(Parcel in) {
            super(in);
            // Reads the base fields first and then the price record, in the same order that
            // writeToParcel writes them; if the two orders differ, the parcel is read out of step.
            priceInfo = (PriceStoreInfo) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSerializable(priceInfo);
        }

        @Override
        public BasePromotionDialogFragment create() {
            // Creates this dialog type with this builder in its arguments, so the casts above
            // succeed.
            return newInstance(this);
        }

        public PriceStoreInfo getPriceInfo() {
            return priceInfo;
        }

        public void setPriceInfo(PriceStoreInfo priceInfo) {
            this.priceInfo = priceInfo;
        }

    }

}
