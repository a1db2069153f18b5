/*
 * Shows the dialog for when free time has run out, built on FreemiumBaseDialog. bindCustomContent
 * logs, then sets the title and the time from this file's Builder. It also puts a subscribe-price
 * label into the neutral button text and decides the positive button from the FreemiumManager
 * config. When the config asks to display time extension, the free-time event is sent and the
 * positive button is labelled, disabled and given the disabled color. Otherwise, including when no
 * config is loaded, the positive button is hidden. These settings go onto the builder rather than
 * straight onto the views.
 */
package melnevex.libv3.ui.dialog.freemium_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.support.TaggedLog;

import java.text.DecimalFormat;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ads2.AdEventTracker;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.ui.base.dialog.BaseModernDialog;

public class FreemiumTimeUpDialog extends FreemiumBaseDialog {

    /**
     * Same object as the inherited builder, cast once in bindCustomContent so that this file's
     * getters can be used.
     */
    private Builder builder4;

    public FreemiumTimeUpDialog(@NonNull Context context, BaseBuilder builder) {
        super(context, builder);
    }

    /**
     * Example: 49.9 becomes "49.9" and 1500 becomes "1,500"; at most two decimals are kept and
     * trailing zeros are dropped.
     */
    protected String formatPrice(double price) {
        return new DecimalFormat("#,###,###.##").format(price);
    }

    @Override
    protected int getAccentColor() {
        return ContextCompat.getColor(getContext(), ResourceIds.ColorIds.freemium_primary_accent);
    }

    @Override
    protected void bindCustomContent(View rootView) {
        TaggedLog.info("pzd35", "freetimeup");

        super.bindCustomContent(rootView);
        setTitle(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.freemium_time_up_title));
        // Requires the dialog to have been built by this file's Builder; the cast throws
        // otherwise.
        setTime(((Builder) builder).getTime());
        builder4 = (Builder) builder;

        String nText;

        // Show the monthly price when a stored currency exists, otherwise only the first line of the text
        if (!SharedPreferenceUtils.getCheapCurMonth(getContext()).equals("")) {
            // Example: with a stored price of 1500, "PRICE" becomes "1,500" and "CURRENCY" becomes
            // the stored currency text, wherever each token occurs.
            nText = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.freemium_subscribe_price)
                    .replace("PRICE", formatPrice(SharedPreferenceUtils
                            .getCheapPriceMonth(getContext())))
                    .replace("CURRENCY", SharedPreferenceUtils.getCheapCurMonth(getContext()));
        } else {
            // Without a stored currency, only the first line of the text is used, or the whole
            // text if it has no newline.
            nText = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.freemium_subscribe_price)
                    .split("\n")[0];
        }

        builder4.setNeutralText(nText);

        // Made visible first, so the branch below only has to hide it in the no-extension case.
        builder.setPositiveVisible(true);

        FreemiumConfig config = FreemiumManager.getInstance().getConfig();

        // A null config counts the same as a config that does not display time extension.
        if (config != null && config.getIsDisplayTimeExtend()) {
            if (builder4.getFreeTimeListener() != null) {
                builder4.getFreeTimeListener().send();
            }
            // The button is labelled but left disabled with the disabled color, so it is shown
            // without being clickable.
            builder.setPositiveText(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.freemium_extend_time_positive));
            builder.setPositiveEnabled(false);
            builder.setButtonColor(ContextCompat.getColor(getContext(), ResourceIds.ColorIds.freemium_disabled_button));
        } else {
            builder.setPositiveVisible(false);
        }
    }

    public static class Builder extends BaseModernDialog.BaseBuilder<FreemiumTimeUpDialog> implements Parcelable {
        /**
         * Default time shown when setTime is never called.
         */
        private String time = "00:00:00";
        private AdEventTracker.TrackingEvent freeTimeListener;
        private PriceStoreInfo priceInfo;
        private boolean hasPriceInfo = false;

        @Override
        public FreemiumTimeUpDialog createDialog(Context context) {
            return new FreemiumTimeUpDialog(context, this);
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public AdEventTracker.TrackingEvent getFreeTimeListener() {
            return freeTimeListener;
        }

        public PriceStoreInfo getPriceInfo() {
            return priceInfo;
        }

        public boolean hasPriceInfo() {
            return hasPriceInfo;
        }

        public void setFreeTimeListener(AdEventTracker.TrackingEvent freeTimeListener) {
            this.freeTimeListener = freeTimeListener;
        }

        public void setPriceInfo(PriceStoreInfo priceInfo) {
            // Setting null clears hasPriceInfo along with priceInfo.
            this.hasPriceInfo = priceInfo != null;
            this.priceInfo = priceInfo;
        }
    }

    public FreemiumTimeUpDialog(@NonNull Context context, int themeResId, BaseModernDialog.BaseBuilder builder) {
        super(context, themeResId, builder);
    }

    protected FreemiumTimeUpDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, BaseModernDialog.BaseBuilder builder) {
        super(context, cancelable, cancelListener, builder);
    }
}
