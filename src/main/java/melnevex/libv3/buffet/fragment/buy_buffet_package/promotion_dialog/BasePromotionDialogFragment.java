/*
 * Shared base for promotion dialogs that lead to checkout. onCreate reads the Builder from the
 * arguments under BUILDER_KEY and points it back at this dialog. The positive button dismisses the
 * dialog and then passes the subclass's getSku and getProductId2 to the builder's listener. Cancel
 * dismisses and reports the dismissal, and the negative button only dismisses. The listener is
 * optional: when there is no builder or no listener, the callbacks are skipped.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package.promotion_dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.text.DecimalFormat;

import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;

public abstract class BasePromotionDialogFragment extends BaseModernDialogFragment implements BaseModernDialogFragment.Callback {

    private Builder builder2;

    /**
     * Groups thousands and keeps at most two decimals, dropping trailing zeros: 1234.5 gives
     * "1,234.5", 1234567.891 gives "1,234,567.89" and 0 gives "0".
     */
    protected String formatPrice(double price){
        DecimalFormat formatter = new DecimalFormat("#,###,###.##");
        return formatter.format(price);
    }

    /**
     * Returns the commit id from show(transaction, tag); both show methods here use the tag
     * "PROMOTION", and subclasses may override them to use another tag.
     */
    public int showInTransaction(FragmentTransaction transaction) {
        return super.show(transaction, "PROMOTION");
    }

    public void showDialog(FragmentManager manager) {
        super.show(manager, "PROMOTION");
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        // Dismisses before notifying, so onCheckout runs after the dismiss request has been made.
        dialog.dismiss();
        if (builder2 != null && builder2.getListener() != null) {
            builder2.getListener().onCheckout(getSku(), getProductId2());
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        dialog.dismiss();
        if (builder2 != null && builder2.getListener() != null) {
            builder2.getListener().onDialogDismissed(dialog);
        }
    }

    @Override
    protected void bindContentViews(View contentView) {
        // Needs onCreate to have found a builder in the arguments; subclasses call this through
        // super before binding their own views.
        builder2.setNegativeText(getContext().getString(StringIds.promotion_negative_button));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            builder2 = getArguments().getParcelable(BUILDER_KEY);
            if (builder2 != null) {
                builder2.setFragment(this);
            }
        }
    }

    public abstract String getProductId2();
    public abstract String getSku();

    public interface PromotionDialogListener extends Serializable{
        void onDialogDismissed(DialogFragment dialog);
        void onCheckout(String sku, String productId2);
    }

    public static abstract class Builder extends BaseModernDialogFragment.BaseBuilder<BasePromotionDialogFragment> implements Parcelable {
        /**
         * Restores a builder read from a parcel (a dialog the system re-creates in a new process) as
         * this type, which onCreate casts it to; the base creator's builder is not one.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            public Builder createFromParcel(Parcel source) {
                return new Builder(source) {
                };
            }

            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
        public PromotionDialogListener listener;
        /**
         * Set from onCreate; it is transient, so Java serialization of the builder leaves it out.
         */
        private transient BasePromotionDialogFragment fragment;

        public Builder() {
        }

        protected Builder(Parcel in) {
            super(in);
        }

        public void setFragment(BasePromotionDialogFragment fragment) {
            this.fragment = fragment;
        }

        public PromotionDialogListener getListener() {
            return listener;
        }

        public void setListener(PromotionDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public BasePromotionDialogFragment create() {
            return null;
        }
    }

}
