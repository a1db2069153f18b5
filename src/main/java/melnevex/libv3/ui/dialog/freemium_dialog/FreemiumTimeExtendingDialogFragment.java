/*
 * Shows a dialog fragment that offers to extend free time or to open a content item in the store.
 * A Builder holds the item's time, price, cover URL, content id and type, a request manager, two
 * tracking events and a dismiss callback; newInstance parcels it into the arguments and onCreate
 * reads it back into builder3. bindViews wires the title, price, cover and action views.
 * bindContentViews then works out the subscribe-price label, puts it on the builder as negative
 * text and calls setupState, which fills the views and sets the positive button from
 * FreemiumManager. The action view starts the request manager if needed, opens the store detail,
 * sends the extend event and dismisses.
 */
package melnevex.libv3.ui.dialog.freemium_dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.support.TaggedLog;
import com.octo.android.robospice.SpiceManager;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ads2.AdEventTracker;
import melnevex.libv3.detail.loader.DetailLoader;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;

public class FreemiumTimeExtendingDialogFragment extends BaseModernDialogFragment {

    private TextView timeText;
    private TextView titleView2;
    private TextView priceView;
    private TextView actionView;

    private ImageView imageView;
    /**
     * Builder read from the arguments in onCreate; every bind step reads it, so it must be set
     * before views are bound.
     */
    private Builder builder3;


    private void resetTimeText() {
        // Resets the time text to a fixed zero display; the builder's time goes to the title view
        // instead.
        timeText.setText("00:00");
    }

    private void bindInfo() {
        // The builder's time string is shown in the title view, and openStore later passes the
        // same string to the loader.
        titleView2.setText(builder3.getTime());
        priceView.setText(builder3.getPrice());
        // Glide shows the placeholder until the cover at the builder's URL has loaded.
        Glide.with(getContext()).load(builder3.getImageUrl()).placeholder(ResourceIds.DrawableIds.freemium_cover_placeholder).into(imageView);
    }


    /**
     * Needs bindViews to have run and builder3 to be set, since bindInfo writes to the title,
     * price and cover views. The positive button is first made visible. When FreemiumManager
     * displays time extension, it is labelled, greyed with the disabled color and disabled while
     * the free-time event is sent; otherwise it is hidden and disabled.
     */
    private void setupState() {
        TaggedLog.info("pzd35", "freetimeex");

        bindInfo();
        resetTimeText();
        setCallback(builder3.getCallback());
        setPositiveVisible(true);

        if (FreemiumManager.getInstance().isDisplayTimeExtend()) {
            setPositiveText(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.freemium_extend_time_positive));
            setButtonColor(ContextCompat.getColor(getContext(), ResourceIds.ColorIds.freemium_disabled_button));
            setPositiveEnabled(false);
            if (builder3.getFreeTimeListener() != null) {
                // Sent each time setupState runs with time extension displayed, and only when a
                // listener was set on the builder.
                builder3.getFreeTimeListener().send();
            }
        } else {
            setPositiveVisible(false);
            setPositiveEnabled(false);
        }
    }

    /**
     * Opens the store detail for the builder's content type and id; the builder's time string is
     * passed to load().
     */
    private void openStore() {
        DetailLoader.create(builder3.getContentType(), builder3.getRequestManager(), getActivity())
                .newCodeLoader(builder3.getContentId()).load(builder3.getTime());
    }

    public static FreemiumTimeExtendingDialogFragment newInstance(Builder builder) {
        Bundle args = new Bundle();
        FreemiumTimeExtendingDialogFragment fragment = new FreemiumTimeExtendingDialogFragment();
        args.putParcelable(BaseModernDialogFragment.BUILDER_KEY, builder);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Example: 1234.5 formats as "1,234.5" and 1234567.891 as "1,234,567.89"; at most two fraction
     * digits are kept and trailing zeros are dropped, so 99.0 gives "99".
     */
    protected String formatPrice(double price) {
        return new DecimalFormat("#,###,###.##").format(price);
    }

    public int showInTransaction(FragmentTransaction transaction) {
        return super.show(transaction, "FreemiumTimeExtendingDialog");
    }

    public void showFromManager(FragmentManager supportFragmentManager) {
        super.show(supportFragmentManager, "FreemiumTimeExtendingDialog");
    }

    @Override
    protected View createContentView(ViewGroup rootView) {
        // With attachToRoot true, inflate returns rootView itself, so the margin and height below
        // are set on the root's layout params, not on the inflated child's.
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.freemium_time_extending_content, rootView, true);
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = dpToPx(8);
        }
        // A wrap-content height sizes the view to its content; requestLayout then applies the
        // changed params.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.requestLayout();
        view.invalidate();
        return view;
    }

    @Override
    protected int getAccentColor() {
        return ContextCompat.getColor(getContext(), ResourceIds.ColorIds.freemium_primary_accent);
    }

    @Override
    protected View inflateCustomView(ViewGroup rootView) {
        return LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.freemium_time_extending_custom, rootView, true);
    }

    @Override
    protected void bindContentViews(View rootView) {
        // getDimensionPixelSize gives pixels, so COMPLEX_UNIT_PX applies the size without further
        // scaling.
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConfig.getInstance().getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.freemium_negative_text_size));

        timeText = (TextView) rootView.findViewById(ResourceIds.ViewIds.freemium_time_text);

        String nText;

        // Show the monthly price when a stored currency exists, otherwise only the first line of the text
        if (!SharedPreferenceUtils.getCheapCurMonth(getActivity()).equals("")) {
            // Example: a resource text "PRICE CURRENCY / month" with a stored price of 1290 and a
            // stored currency "THB" gives "1,290 THB / month"; the price goes through formatPrice
            // first, and every occurrence of each token is replaced.
            nText = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.freemium_subscribe_price)
                    .replace("PRICE", formatPrice(SharedPreferenceUtils
                            .getCheapPriceMonth(getActivity())))
                    .replace("CURRENCY", SharedPreferenceUtils.getCheapCurMonth(getActivity()));
        } else {
            // Without a stored currency, only the text before the first newline is kept; a text
            // with no newline is kept whole.
            nText = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.freemium_subscribe_price)
                    .split("\n")[0];
        }

        // The label goes onto the builder's negative text before setupState runs, not directly
        // onto the button.
        builder3.setNegativeText(nText);
        setupState();
        rootView.requestLayout();
        rootView.invalidate();
    }

    @Override
    protected void bindViews(View rootView) {
        titleView2 = (TextView) rootView.findViewById(ResourceIds.ViewIds.freemium_content_title);
        priceView = (TextView) rootView.findViewById(ResourceIds.ViewIds.freemium_content_price);
        actionView = (TextView) rootView.findViewById(ResourceIds.ViewIds.freemium_content_action);
        imageView = (ImageView) rootView.findViewById(ResourceIds.ViewIds.freemium_content_image);
        // The dialog is dismissed on every click. The store is opened and the extend event sent
        // only when a request manager is set and the action is not disabled.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder3.getRequestManager() != null && !builder3.isActionDisabled()) {
                    // A stopped SpiceManager is started with this context before the detail loader
                    // is given it.
                    if (!builder3.getRequestManager().isStarted()) {
                        builder3.getRequestManager().start(getContext());
                    }
                    openStore();

                    if (builder3.getExtendListener() != null) {
                        builder3.getExtendListener().send();
                    }
                }
                dismiss();
            }
        });
        rootView.requestLayout();
        rootView.invalidate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments builder3 stays null.
            builder3 = getArguments().getParcelable(BaseModernDialogFragment.BUILDER_KEY);
        }
    }

    public static class Builder extends BaseModernDialogFragment.BaseBuilder<FreemiumTimeExtendingDialogFragment>
            implements Parcelable {

        /**
         * Only time, price and imageUrl are written to the parcel. The other fields live only in
         * memory and come back at their defaults when the builder is re-created from a parcel.
         */
        private double amount;
        private String price;
        private String currency;
        private String time;
        private String imageUrl;
        private String contentId;
        private ContentType contentType;
        private boolean actionDisabled = false;
        private SpiceManager requestManager;
        private AdEventTracker.TrackingEvent freeTimeListener;
        private AdEventTracker.TrackingEvent extendListener;
        private boolean hasPriceInfo = false;
        private PriceStoreInfo priceInfo;
        private BaseModernDialogFragment.Callback dismissCallback;

        /**
         * Restores a builder read from a parcel (a dialog the system re-creates in a new process) as
         * this type with the title, subtitle and cover it shows, which onCreate casts it to and reads.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        public Builder() {
        }

        /**
         * Reads the three strings in the order writeToParcel wrote them after the base state;
         * changing one order without the other mixes up the values.
         */
        protected Builder(Parcel in) {
            super(in);
            time = in.readString();
            price = in.readString();
            imageUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The base state must be written first, because the parcel constructor reads it
            // through super before reading these strings.
            super.writeToParcel(dest, flags);
            dest.writeString(time);
            dest.writeString(price);
            dest.writeString(imageUrl);
        }

        @Override
        public FreemiumTimeExtendingDialogFragment create() {
            return newInstance(this);
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public double getAmount() {
            return amount;
        }

        public AdEventTracker.TrackingEvent getFreeTimeListener() {
            return freeTimeListener;
        }

        public AdEventTracker.TrackingEvent getExtendListener() {
            return extendListener;
        }

        public String getContentId() {
            return contentId;
        }

        public ContentType getContentType() {
            return contentType;
        }

        public void setAmountWithCurrency(double amount, String currencyId) {
            this.amount = amount;
            this.currency = currencyId;
        }

        public String getCurrency() {
            return currency;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public void setContentType(ContentType contentType) {
            this.contentType = contentType;
        }

        public String getPrice() {
            return price;
        }

        public PriceStoreInfo getPriceInfo() {
            return priceInfo;
        }

        public void setPriceInfo(PriceStoreInfo priceInfo) {
            // hasPriceInfo tracks whether the last priceInfo set was non-null, so passing null
            // clears it.
            this.hasPriceInfo = priceInfo != null;
            this.priceInfo = priceInfo;
        }

        public boolean hasPriceInfo() {
            return hasPriceInfo;
        }

        public SpiceManager getRequestManager() {
            return requestManager;
        }

        @Override
        public BaseModernDialogFragment.Callback getCallback() {
            return dismissCallback;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setActionDisabled(boolean actionDisabled) {
            this.actionDisabled = actionDisabled;
        }

        public void setRequestManager(SpiceManager requestManager) {
            this.requestManager = requestManager;
        }

        public String getImageUrl() {
            return imageUrl;
        }


        public boolean isActionDisabled() {
            return actionDisabled;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setFreeTimeListener(AdEventTracker.TrackingEvent freeTimeListener) {
            this.freeTimeListener = freeTimeListener;
        }

        @Override
        public void setDismissCallback(BaseModernDialogFragment.Callback dismissCallback) {
            this.dismissCallback = dismissCallback;
        }

        public void setExtendListener(AdEventTracker.TrackingEvent extendListener) {
            this.extendListener = extendListener;
        }
    }
}
