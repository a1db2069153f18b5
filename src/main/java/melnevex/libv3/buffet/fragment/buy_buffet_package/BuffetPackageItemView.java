/*
 * Shows one buyable package as an expandable row. setInfo fills the name, two prices with their
 * currencies, a description and five support flags from a BuffetPackageInfo. setExpanded shows or
 * hides a fading detail panel and swaps between selected and normal artwork. Taps on the header,
 * the name or either price go through onClick to a BuffetPackageItemListener, along with the row
 * index; both are given by setOnClickListener(int, listener). The owner should call setInfo and
 * that setter first, because earlier taps are dropped or carry a null package.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.buffet.fragment.buy_buffet_package.c.BuffetPackageInfo;
import melnevex.libv3.buffet.fragment.buy_buffet_package.sub_item.BuyBuffetPackagePackageNameItem;
import melnevex.libv3.buffet.fragment.buy_buffet_package.sub_item.BuyBuffetPackagePackagePriceItem;
import melnevex.libv3.buffet.fragment.buy_buffet_package.sub_item.PackageSupportedView;

/**
 * Every constructor ends in initViews, so the child references below are set before any setter can
 * run.
 */
public class BuffetPackageItemView extends LinearLayout implements View.OnClickListener {

    private ImageView iconView;
    private LinearLayout headerLayout;
    private BuyBuffetPackagePackageNameItem nameView;
    private BuyBuffetPackagePackagePriceItem firstPriceView;
    private BuyBuffetPackagePackagePriceItem secondPriceView;
    private LinearLayout detailPanel;
    private TextView descriptionView;
    private PackageSupportedView supportedView;
    private View divider;
    private BuffetPackageItemListener listener;
    /**
     * Row index passed back in every click callback; it stays 0 until setOnClickListener(int, ...)
     * sets it.
     */
    private int position;
    private boolean selected;
    /**
     * Passed to the price callbacks; it is null until setInfo runs, so a price tap before then
     * reports a null package.
     */
    private BuffetPackageInfo packageInfo;

    public BuffetPackageItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the root, so the layout's children become children of this
        // LinearLayout and the findViewById calls below can reach them.
        inflater.inflate(ResourceIds.LayoutIds.buffetPackageItem, this);

        iconView = findViewById(ResourceIds.ViewIds.packageIcon);
        headerLayout = findViewById(ResourceIds.ViewIds.packageHeader);
        // Only the header, the name item and the two price items get this view as their click
        // handler; the detail panel and its contents take no clicks here.
        headerLayout.setOnClickListener(this);
        nameView = findViewById(ResourceIds.ViewIds.packageNameItem);
        nameView.setOnClickListener(this);
        firstPriceView = findViewById(ResourceIds.ViewIds.firstPriceItem);
        firstPriceView.setOnClickListener(this);
        secondPriceView = findViewById(ResourceIds.ViewIds.secondPriceItem);
        secondPriceView.setOnClickListener(this);
        detailPanel = findViewById(ResourceIds.ViewIds.packageDetailPanel);
        divider = findViewById(ResourceIds.ViewIds.packageDivider);
        supportedView = findViewById(ResourceIds.ViewIds.packageSupportedView);
        descriptionView = findViewById(ResourceIds.ViewIds.packageDescription);
    }

    private void setCurrencyTexts(String first, String second) {
        firstPriceView.setCurrencyText(first);
        secondPriceView.setCurrencyText(second);
    }

    private void setFirstPrice(float first) {
        firstPriceView.setPriceText(first);
    }

    private void setDescriptionText(String text) {
        descriptionView.setText(text);
    }

    private void setPackageName(String text) {
        nameView.setPackageName(text);
    }

    private void setPackageDescription(String text) {
        nameView.setPackageNameDesc(text);
    }

    /**
     * The flags map in order to magazines, newspapers, books, audio books and Disney. setInfo
     * feeds them from isPurchased, isActive, isFeatured, isVisible and isEnabled, which the loader
     * derives from the package type. The invalidate call makes the support view redraw with the
     * new flags.
     */
    private void setSupportedItems(boolean type1, boolean type2, boolean type3, boolean type4, boolean type5) {
        supportedView.setSupportMagazines(type1);
        supportedView.setSupportNewspapers(type2);
        supportedView.setSupportBooks(type3);
        supportedView.setSupportAudioBooks(type4);
        supportedView.setSupportDisneys(type5);
        supportedView.invalidate();
    }

    private void setSecondPrice(float second) {
        secondPriceView.setPriceText(second);
    }

    /**
     * Expanding shows the detail panel and fades it in over 200 ms; collapsing hides it at once
     * with no fade. Header colour, icon, row background and divider then switch to match, and the
     * divider is shown only while the row is collapsed.
     */
    public void setExpanded(boolean selected) {
        this.selected = selected;
        detailPanel.setVisibility(selected ? VISIBLE : GONE);

        if (selected) {
            // Alpha is reset to 0 first so the fade always starts from invisible, even if the
            // panel was already showing.
            detailPanel.setAlpha(0f);
            detailPanel.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        } else if (detailPanel.getAnimation() != null) {
            detailPanel.clearAnimation();
        }

        headerLayout.setBackgroundResource(selected ? ResourceIds.ColorIds.packageHeaderSelected : ResourceIds.ColorIds.packageHeaderNormal);
        iconView.setImageResource(selected ? ResourceIds.DrawableIds.packageIconSelected : ResourceIds.DrawableIds.packageIconNormal);
        setBackgroundResource(selected ? ResourceIds.DrawableIds.packageBackgroundSelected : ResourceIds.DrawableIds.packageBackgroundNormal);
        divider.setVisibility(selected ? GONE : VISIBLE);
    }

    public void refreshLayout(boolean selected) {
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored without error.
        if (listener == null) return;

        // Header and name taps both report a detail tap; the listener decides what happens to the
        // row.
        if (v == nameView || v == headerLayout) {
            listener.onDetailClicked(position);
        } else if (v == firstPriceView)
            listener.onFirstPriceClicked(packageInfo, position);
        else if (v == secondPriceView)
            listener.onSecondPriceClicked(packageInfo, position);
    }

    public BuffetPackageItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BuffetPackageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BuffetPackageItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Fields are read the way BuffetPackageLoadTask fills them: imageUrl holds the description
     * shown under the name, price and discount hold the monthly and yearly prices, currency and
     * coverUrl hold their currencies, and sku holds the detail panel text. info must not be null.
     */
    public void setInfo(BuffetPackageInfo info) {
        this.packageInfo = info;
        setPackageName(info.getName());
        setPackageDescription(info.getImageUrl());
        setFirstPrice(info.getPrice());
        setSecondPrice(info.getDiscount());
        setCurrencyTexts(info.getCurrency(),info.getCoverUrl());
        setDescriptionText(info.getSku());
        setSupportedItems(info.isPurchased(), info.isActive(), info.isFeatured(), info.isVisible(), info.isEnabled());
    }

    /**
     * Overloads View.setOnClickListener by its argument list. It stores the package listener and
     * the row index used in every callback, and leaves the platform click listener untouched.
     */
    public void setOnClickListener(int index, BuffetPackageItemListener listener) {
        this.listener = listener;
        this.position = index;
    }
}
