/*
 * A serializable model of one shop search widget, filled by Jackson from the keys in its
 * @JsonProperty tags and read through getters only. It carries per-store product ids, display text
 * and flags, a nested WidgetProductInfo and a list of other payment methods. The navigationHint
 * string is compared with the TYPE_NAVIGATION_ constants in toFeatureItemInfo, which picks the
 * ShopItem subclass that wraps this widget.
 */
package melnevex.libv3.servicev4.shop.search.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.shop.item.ShopWidgetItem;
import melnevex.libv3.shop.item.ShopSearchItem;
import melnevex.libv3.shop.item.ShopItem;

public class SearchShopWidgetInfo implements Serializable {
    /**
     * Values compared against navigationHint. TYPE_NAVIGATION_NEWSPAPER holds the same string as
     * TYPE_NAVIGATION_MAGAZINE, so a hint of "magazine" matches both. These fields are not final,
     * so assigning any of them changes what toFeatureItemInfo matches.
     */
    public static String TYPE_NAVIGATION_BOOK = "book";
    public static String TYPE_NAVIGATION_MAGAZINE = "magazine";
    public static String TYPE_NAVIGATION_MAGAZINEISSUE = "magazineissue";
    public static String TYPE_NAVIGATION_NEWSPAPER = "magazine";
    public static String TYPE_NAVIGATION_AUDIO = "audio";
    public static String TYPE_NAVIGATION_DISNEY = "disney";
    public static String TYPE_NAVIGATION_SKILLLANE = "skilllane";

    /**
     * Product ids are kept separately for each store and for each price variant. Each one is null
     * when its key is missing.
     */
    @JsonProperty("appStoreOnePriceProductId")
    private String appStoreOnePriceProductId;
    @JsonProperty("appStoreProductId")
    private String appStoreProductId;
    @JsonProperty("description")
    private String description;
    @JsonProperty("googlePlayOnePriceProductId")
    private String googlePlayOnePriceProductId;
    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;
    @JsonProperty("highlightedColor")
    private String highlightedColor;
    @JsonProperty("highlightedText")
    private String highlightedText;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("isFree")
    private boolean isFree;
    @JsonProperty("isGetSample")
    private boolean isGetSample;
    @JsonProperty("isHighlighted")
    private boolean isHighlighted;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("linkUrl")
    private String linkUrl;
    /**
     * The only field toFeatureItemInfo inspects when choosing the item type.
     */
    @JsonProperty("navigationHint")
    private String navigationHint;
    /**
     * A nested object with the id, kind and magazine code. It is null when the JSON has no
     * "product" key.
     */
    @JsonProperty("product")
    private WidgetProductInfo product;
    @JsonProperty("title")
    private String title;
    /**
     * Starts as an empty list, so getOtherPaymentMethods returns an empty list rather than null
     * when the key is absent.
     */
    @JsonProperty("otherPaymentMethods")
    private List<OtherPaymentMethodInfo> otherPaymentMethods = new ArrayList<>();

    public String getAppStoreOnePriceProductId() {
        return appStoreOnePriceProductId;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getDescription() {
        return description;
    }

    public String getGooglePlayOnePriceProductId() {
        return googlePlayOnePriceProductId;
    }

    public String getGooglePlayProductId() {
        return googlePlayProductId;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNavigationHint() {
        return navigationHint;
    }

    public WidgetProductInfo getProduct() {
        return product;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isGetSample() {
        return isGetSample;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect this widget.
     */
    public List<OtherPaymentMethodInfo> getOtherPaymentMethods() {
        return otherPaymentMethods;
    }

    /**
     * TextUtils.equals handles null and compares case-sensitively. Only a hint of exactly "audio"
     * produces a ShopWidgetItem. Any other value, including null, "Audio" or "magazine", produces
     * a ShopSearchItem.
     */
    public ShopItem toFeatureItemInfo() {
        if (TextUtils.equals(navigationHint, TYPE_NAVIGATION_AUDIO)){
            return new ShopWidgetItem(this);
        }
        return new ShopSearchItem(this);
    }
}
