/*
 * Adapts a shop WidgetInfo to the FeatureItem interface so feature lists can show it. Nearly every
 * getter reads straight through to the wrapped info on each call, while the rate is copied once at
 * construction. The contentType passed in only steers which field getTitle shows, whereas
 * getContentType and isDisney parse the info's own item type.
 */
package melnevex.libv3.ui.feature.book;

import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.FeatureItem;

/**
 * Feature item backed by a shop widget info.
 */

public class WidgetInfoItem implements FeatureItem {

    private final WidgetInfo info;
    private double rate;
    private int contentType;

    public WidgetInfoItem(WidgetInfo info, int contentType) {
        this.info = info;
        // The rate is read once here, so getRate returns this stored value rather than asking the
        // info again.
        this.rate = info.getRate();
        this.contentType = contentType;
    }

    @Override
    public String getId2() {
        return info.getLinkUrl();
    }

    @Override
    public boolean isFree() {
        return info.isMatureContent();
    }

    @Override
    public String getSlug() {
        return info.getSave();
    }

    @Override
    public boolean isPurchased() {
        return info.getIsGetSample();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.parseType(info.getItemType());
    }

    @Override
    public String getCoverUrl() {
        return info.getCoverUrl();
    }

    @Override
    public Object getData() {
        return this.info;
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getHeadCode() {
        return info.getItemCode();
    }

    @Override
    public String getImageUrl() {
        return info.getImageUrl();
    }

    @Override
    public String getIssueCode() {
        // Returns the same item code as getHeadCode, so the head and issue codes of this item are
        // always equal.
        return info.getItemCode();
    }

    @Override
    public String getPrice() {
        return info.getPrice();
    }

    @Override
    public String getPriceText() {
        String priceString = this.getPrice();
        // "FREE" in any letter case is returned exactly as given, with no suffix or slug added.
        if(!priceString.equalsIgnoreCase("FREE")) {

            int indexOfDot = priceString.indexOf(".");

            // keep at most two decimal places
            if(indexOfDot != -1) {
                // The tail includes the dot. For "12.3456" the dot is at index 2 and the tail
                // ".3456" is 5 long, so the price is cut to index 5, giving "12.34". For "9.5" the
                // tail ".5" is only 2 long, so it is kept unchanged.
                String substringPriceString = getPrice().substring(indexOfDot,getPrice().length());
                if(substringPriceString.length() > 2){
                    priceString = priceString.substring(0,indexOfDot + 3);
                }
            }

            // The price suffix is always appended, followed by the slug only when the slug is
            // non-empty.
            if(TextUtils.isEmpty(this.getSlug())){
                priceString = (priceString + app.config.AppFeatureFlags.getPriceSuffix());
            }else{
                priceString = (priceString + app.config.AppFeatureFlags.getPriceSuffix() + this.getSlug());
            }
        }
        return priceString;
    }

    @Override
    public double getRate() {
        return rate;
    }

    @Override
    public String getTitle() {
        String title = info.getTitle();
        // Books show the title, and magazines and newspapers show the description instead. Any
        // other type keeps the title read on the line above.
        if (contentType == ContentType.BOOK.getIntValue()) {
            title = info.getTitle();
        } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            title = info.getDescription();
        }
        return title;
    }

    @Override
    public String getAuthor() {
        return info.getHightLightText();
    }

    @Override
    public boolean isDisney() {
        return ContentType.parseType(info.getItemType()).equals(ContentType.DISNEYBOOK);
    }

    @Override
    public String getSubtitle() {
        return info.getHighLightColor();
    }

    @Override
    public int getPermission() {
        return 0;
    }
}
