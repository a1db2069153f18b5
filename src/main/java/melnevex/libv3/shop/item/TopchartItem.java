/*
 * Wraps one top-chart widget entry as a ShopItem for the shop list. The constructor runs
 * applyProductInfo, which derives the content type, issue code, head code and a category label
 * from the entry's product. The price setters later fill the price and price text that the getters
 * format. The other accessors read straight from the wrapped entry.
 */
package melnevex.libv3.shop.item;

import android.content.res.Resources;
import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetJson;

public class TopchartItem implements ShopItem {
    private final TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo info;
    // -404 marks a price that has not been set yet
    private float price = -404;
    private String parentCode;
    private String priceText = "";
    private String headCode;
    private String issueCode = "";
    /**
     * This default is replaced during construction, because applyProductInfo assigns a type in
     * every case.
     */
    private ContentType contentType = ContentType.BOOK;
    private String categoryLabel = "book";

    public TopchartItem(TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo info) {
        this.info = info;
        applyProductInfo(info);
    }

    public TopchartItem(TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo info, ContentType contentType) {
        this.info = info;
        this.contentType = contentType;
        applyProductInfo(info);
    }

    /**
     * Turns the navigation hint into a localized category name for known hints. With no app
     * context, or with an unknown hint, the raw hint comes back unchanged, so the label can be
     * either a resource string or the hint itself.
     */
    private String resolveCategoryLabel() {
        String navHint = info.getNavigationHint();
        if (melnevex.lib.app.AppConfig.getInstance().getContext() == null) {
            return navHint;
        }
        Resources resources = melnevex.lib.app.AppConfig.getInstance().getContext().getResources();
        if (TextUtils.equals(navHint, "book")) {
            return resources.getString(R.string.category_book);
        }
        if (TextUtils.equals(navHint, "magazine")
                || TextUtils.equals(navHint, "magazine")) {
            return resources.getString(R.string.category_magazine);
        }
        if (TextUtils.equals(navHint, "disney")) {
            return resources.getString(R.string.category_disney);
        }
        if (TextUtils.equals(navHint, "audio")) {
            return resources.getString(R.string.category_audio);
        }
        if (TextUtils.equals(navHint, "skilllane")) {
            return resources.getString(R.string.category_skilllane);
        }
        return navHint;
    }

    /**
     * An entry with no product is treated as skill-lane content with empty issue and head codes.
     * Otherwise the product kind sets the type; for example kind "audio" gives AUDIO, and an
     * unrecognized or null kind falls through to MAGAZINE.
     */
    private void applyProductInfo(TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo info) {
        String kind;
        if (info.getProduct() == null) {
            kind = "skilllane";
            issueCode = "";
            headCode = "";
        } else {
            kind = info.getProduct().getKind();
            issueCode = info.getProduct().getId();
            headCode = info.getProduct().getMagazineCode();
        }
        if (TextUtils.equals(kind, "book")) {
            this.contentType = ContentType.BOOK;
        } else if (TextUtils.equals(kind, "magazine")
                || TextUtils.equals(kind, "magazine")) {
            this.contentType = ContentType.MAGAZINE;
        } else if (TextUtils.equals(kind, "disney")) {
            this.contentType = ContentType.DISNEYBOOK;
        } else if (TextUtils.equals(kind, "skilllane")) {
            this.contentType = ContentType.SKILLLANE;
        } else if (TextUtils.equals(kind, "audio")) {
            this.contentType = ContentType.AUDIO;
        } else {
            this.contentType = ContentType.MAGAZINE;
        }
        // Computed last, and from the navigation hint rather than the product kind.
        this.categoryLabel = resolveCategoryLabel();
    }

    public String getId2() {
        return info.getLinkUrl();
    }

    public boolean isFree() {
        return info.isMatureContent();
    }

    public String getSlug() {
        return "";
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public boolean isPurchased() {
        return info.isGetSample();
    }

    public int getPermission() {
        return -1;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Always null; the entry's picture is exposed through getImageUrl.
     */
    public String getCoverUrl() {
        return null;
    }

    public Object getData() {
        return info;
    }

    public String getDescription() {
        return info.getDescription();
    }

    public String getHeadCode() {
        return headCode;
    }

    public String getImageUrl() {
        return info.getImageUrl();
    }

    public String getIssueCode() {
        return issueCode;
    }

    public String getParentCode() {
        return parentCode;
    }

    /**
     * Returns "N/A" until setPrice stores a value; otherwise it returns the float's default text,
     * so for example 35.0f gives "35.0".
     */
    public String getPrice() {
        if (price == -404)
            return "N/A";
        return String.valueOf(price);
    }

    /**
     * A free entry always reports "Free" and ignores any stored price text; a null or empty price
     * text gives an empty string.
     */
    public String getPriceText() {
        if (info.isFree()) {
            return "Free";
        }
        if (TextUtils.isEmpty(priceText)) {
            return "";
        }
        return priceText;
    }

    public double getRate() {
        return info.getRating();
    }

    public String getTitle() {
        return info.getTitle();
    }

    public String getAuthor() {
        return info.getHighlightedText();
    }

    /**
     * Stored as given; passing -404 makes getPrice report "N/A" again.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isDisney() {
        return contentType.equals(ContentType.DISNEYBOOK);
    }

    /**
     * Takes the first of the other payment methods, cast to OtherPaymentMethodInfo; a null or
     * empty list gives an empty string. The same first entry also supplies the product ID in
     * getPaymentProductId.
     */
    public String getPaymentMethodCode() {
        if (this.info != null && this.info.getOtherPaymentMethods() != null && this.info.getOtherPaymentMethods().size() != 0) {
            return ((OtherPaymentMethodInfo) this.info.getOtherPaymentMethods().get(0)).getMethodCode();
        }
        return "";
    }

    public String getPaymentProductId() {
        if (!org.springframework.util.CollectionUtils.isEmpty(info.getOtherPaymentMethods()) && info.getOtherPaymentMethods() != null && info.getOtherPaymentMethods().size() != 0) {
            return ((OtherPaymentMethodInfo) info.getOtherPaymentMethods().get(0)).getProductId();
        }
        return "";
    }

    /**
     * Null is accepted; getPriceText then returns an empty string.
     */
    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public String getSubtitle() {
        return info.getHighlightedColor();
    }
}
