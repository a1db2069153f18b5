/*
 * Holds one entry of an audio catalog reply mapped from JSON. It carries book fields (price,
 * author, payment methods) next to display fields (title, image and link URLs, type, order) and a
 * widgets list of the same type. Through ListWrapper, getList and setList read and replace that
 * widgets list, so entries nest to any depth. googlePrice, googleMicroPrice, priceInfo and
 * isActiveSample have no JSON key and change through setters. The link URL drives several derived
 * values: getLinkId and getLinkIdAsInt take its last path segment, getAudioId takes the text after
 * "?id=", and getAudioPath builds a local app path from that id.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PriceInfo;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ListWrapper;
import melnevex.lib.ookbeeme.service.ProductMethodInfo;

public class AudioBookInfo2 implements ListWrapper<AudioBookInfo2>, Serializable {
    /**
     * Read from the JSON key "id", and printed as id in toString.
     */
    @JsonProperty("id")
    private int bookId;

    @JsonProperty("name")
    private String name;
    @JsonProperty("currency")
    private String currency;
    @JsonProperty("authorName")
    private String authorName = "";
    @JsonProperty("category")
    private String category = "";
    @JsonProperty("publisher")
    private String publisher = "";
    @JsonProperty("coverUrl")
    private String coverUrl;
    /**
     * Bound exactly to the JSON key "samepleFileUrl". A reply that uses any other key leaves this
     * field null.
     */
    @JsonProperty("samepleFileUrl")
    private String sampleFileUrl;
    @JsonProperty("format")
    private String format;
    @JsonProperty("language")
    private String language;
    @JsonProperty("isFree")
    private boolean isFree;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    /**
     * This price is an int, so getPrice2 and getPriceWithCurrency show whole numbers with no
     * decimal part.
     */
    @JsonProperty("price")
    private int price;
    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;
    @JsonProperty("appStoreProductId")
    private String appStoreProductId;
    @JsonProperty("paysBuyProductId")
    private String paysBuyProductId;
    /**
     * Read from the JSON key "otherPaymentMethods". It may be null or empty, and both
     * first-payment-method getters check for both cases.
     */
    @JsonProperty("otherPaymentMethods")
    private List<ProductMethodInfo> paymentMethods;

    @JsonProperty("saleDate")
    private String saleDate = "";

    @JsonProperty("description")
    private String description = "";
    @JsonProperty("title")
    private String title = "";
    @JsonProperty("total")
    private int total;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("navigationHint")
    private String navigationHint;

    /**
     * Starts as an empty list, so getList returns a list even when the reply has no "widgets" key.
     * setList can replace it with any list, including null.
     */
    @JsonProperty("widgets")
    private List<AudioBookInfo2> widgets = new ArrayList<AudioBookInfo2>();

    @JsonProperty("iconImageUrl")
    private String iconImageUrl;
    @JsonProperty("orderId")
    private int orderId;
    @JsonProperty("type")
    private int type;
    @JsonProperty("widgetsIncluded")
    private boolean widgetsIncluded;
    @JsonProperty("isHighlighted")
    private boolean isHighlighted;
    @JsonProperty("highlightedText")
    private String highlightedText;
    @JsonProperty("highlightedColor")
    private String highlightedColor;
    @JsonProperty("rank")
    private int rank;

    /**
     * Neither this field nor googleMicroPrice has a JSON key; both change only through their
     * setters.
     */
    private String googlePrice;

    private double googleMicroPrice;

    PriceInfo priceInfo = new PriceInfo();

    /**
     * Has no JSON key annotation. It starts false and changes only through setActiveSample.
     */
    private boolean isActiveSample = false;

    /**
     * The checks run in this order. isFree returns "Free". A null priceInfo, or a PriceInfo price
     * of 0, returns "N/A". Otherwise the PriceInfo price is formatted to two decimals, followed by
     * a space and the currency, so 12.5 gives "12.50 X".
     */
    public String formatPrice() {
        if (isFree()) {
            return "Free";
        }
        if (getPriceInfo() == null) {
            return "N/A";
        }

        if (getPriceInfo().getPrice() == 0) {
            return "N/A";
        }
        return String.format("%.2f", getPriceInfo().getPrice()) + ' ' + getCurrency();
    }


    /**
     * Runs the same checks in the same order as formatPrice, with "N/A" for the null and zero
     * cases. The final text comes from PriceInfo.getPriceText.
     */
    public String getPriceText2() {

        if (isFree()) {
            return "Free";
        }

        if (getPriceInfo() == null) {
            return "N/A";
        }

        if (getPriceInfo().getPrice() == 0) {
            return "N/A";
        }

        return getPriceInfo().getPriceText();
    }

    public String getPublisher() {
        return publisher;
    }

    /**
     * Returns the product id of the first payment method, or an empty string when the list is
     * null or empty.
     */
    public String getFirstPaymentMethodName() {
        if (getPaymentMethods() != null && getPaymentMethods().size() > 0) {
            return getPaymentMethods().get(0).getProductId();
        }
        return "";
    }

    public int getRank() {
        return rank;
    }

    public String getSampleFileUrl() {
        return sampleFileUrl;
    }

    public int getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    /**
     * If the link URL already contains "/app/", it is used as is. Otherwise a path is built from
     * StorageHelper.folderName and getAudioId: linkUrl "detail?id=42" gives
     * "/app/<folderName>/audio/42". A null link URL throws here, because contains is called on it.
     */
    public String getAudioPath() {
        String audioTrackUrl;
        if (getLinkUrl().contains("/app/")) {
            audioTrackUrl = getLinkUrl();
        } else {
            String audioId = getAudioId();
            String folderName = StorageHelper.folderName;
            audioTrackUrl = "/app/" + folderName + "/audio/" + audioId;
        }
        return audioTrackUrl;
    }

    public List<AudioBookInfo2> getWidgets() {
        return widgets;
    }

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }

    public boolean isActiveSample() {
        return isActiveSample;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public void setActiveSample(boolean isActiveSample) {
        this.isActiveSample = isActiveSample;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setGoogleMicroPrice(double googleMicroPrice) {
        this.googleMicroPrice = googleMicroPrice;
    }

    public void setGooglePrice(String googlePrice) {
        this.googlePrice = googlePrice;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMatureContent(boolean matureContent) {
        isMatureContent = matureContent;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPaymentMethods(List<ProductMethodInfo> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    /**
     * Returns the text after the last "/": "/audio/list/17" gives "17". String.split drops
     * trailing empty parts, so "/audio/17/" also gives "17". Any exception, such as one from a
     * null link URL, is swallowed and "empty" is returned.
     */
    public String getLinkId() {
        String linkId = "empty";
        try {

            String[] strSplit = linkUrl.split("/");
            linkId = strSplit[strSplit.length - 1];
        } catch (Exception ex) {
        }
        return linkId;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCategory() {
        return category;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getFormat() {
        return format;
    }

    public double getGoogleMicroPrice() {
        return googleMicroPrice;
    }

    public String getGooglePlayProductId() {
        return googlePlayProductId == null ? "" : googlePlayProductId;
    }

    public String getGooglePrice() {
        return googlePrice;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    /**
     * A null icon URL reads as "".
     */
    public String getIconImageUrl() {
        return iconImageUrl == null ? "" : iconImageUrl;
    }

    /**
     * When getLinkId falls back to "empty", or the last segment is not a number, Integer.parseInt
     * throws NumberFormatException to the caller.
     */
    public int getLinkIdAsInt() {
        return Integer.parseInt(getLinkId());
    }

    /**
     * Returns everything from just after the first "?id=" to the end: "detail?id=42" gives "42".
     * Any later query text stays in the result, so "?id=42&x=1" gives "42&x=1".
     */
    public String getAudioId() {
        return getLinkUrl().substring(getLinkUrl().indexOf("?id=") + 4, this.getLinkUrl().length());
    }

    public String getLanguage() {
        return language;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNavigationHint() {
        return navigationHint;
    }

    /**
     * Stores the passed list itself, so getList and getWidgets then return that same list object.
     */
    @Override
    public void setList(List<AudioBookInfo2> list) {
        this.widgets = list;
    }

    public int getOrderId() {
        return orderId;
    }

    /**
     * Builds a one-line dump of the fields. The widgets list prints through each child's toString,
     * so nested entries appear in full.
     */
    @Override
    public String toString() {
        return "ObAudioBookInfo{" +
                "id=" + bookId +
                ", name='" + name + '\'' +
                ", autherName='" + authorName + '\'' +
                ", category='" + category + '\'' +
                ", publisher='" + publisher + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", samepleFileUrl='" + sampleFileUrl + '\'' +
                ", format='" + format + '\'' +
                ", language='" + language + '\'' +
                ", isFree=" + isFree +
                ", audioSaleDate='" + saleDate + '\'' +
                ", price=" + price +
                ", description='" + description + '\'' +
                ", googlePlayProductId='" + googlePlayProductId + '\'' +
                ", appStoreProductId='" + appStoreProductId + '\'' +
                ", paysbuyProductId='" + paysBuyProductId + '\'' +
                ", title='" + title + '\'' +
                ", total=" + total +
                ", imageUrl='" + imageUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", navigationHint='" + navigationHint + '\'' +
                ", widgets=" + widgets +
                ", iconImageUrl='" + iconImageUrl + '\'' +
                ", orderId=" + orderId +
                ", type=" + type +
                ", widgetsIncluded=" + widgetsIncluded +
                ", googlePrice='" + googlePrice + '\'' +
                ", googleMicroPrice=" + googleMicroPrice +
                ", mPriceInfo=" + priceInfo +
                ", isActiveSample=" + isActiveSample +
                '}';
    }

    public List<ProductMethodInfo> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Works like getFirstPaymentMethodName but returns the first method's method code. A null or
     * empty list gives "".
     */
    public String getFirstPaymentMethodUrl() {
        if (getPaymentMethods() != null && getPaymentMethods().size() > 0) {
            return getPaymentMethods().get(0).getMethodCode();
        }
        return "";
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public String getPaysBuyProductId() {
        return paysBuyProductId == null ? "" : paysBuyProductId;
    }

    /**
     * Returns the int JSON price, which is separate from the PriceInfo price that formatPrice
     * uses.
     */
    public int getPrice2() {
        return price;
    }

    /**
     * Joins the int price, a space and the currency, so 35 gives "35 X". isFree is not consulted,
     * so a free entry still shows its stored price.
     */
    public String getPriceWithCurrency() {
        return getPrice2() + " " + getCurrency();
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public List<AudioBookInfo2> getList() {
        return widgets;
    }

    public String getTitle() {
        return title;
    }
}
