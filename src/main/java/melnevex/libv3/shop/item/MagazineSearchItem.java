/*
 * Wraps a magazine search result as a shop item of type MAGAZINE, taking its code as the issue
 * code at construction. Title, image URL, mature flag and permission level are read from the
 * wrapped info on each call. The remaining text getters return null and the setters ignore their
 * arguments.
 */
package melnevex.libv3.shop.item;

import java.io.Serializable;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.search.model.SearchMagazineItemInfo;

public class MagazineSearchItem implements ShopItem, Serializable {
    /**
     * Final and dereferenced in the constructor, so a null info fails at construction rather than
     * later.
     */
    private final SearchMagazineItemInfo magazineInfo;
    private String parentCode;
    private float price = -404;
    private String priceText = "";
    private String issueCode = "";
    private String headCode = "";
    private ContentType contentType = ContentType.BOOK;
    private String contentKind = "book";

    public MagazineSearchItem(SearchMagazineItemInfo magazineInfo) {
        this.magazineInfo = magazineInfo;
        bindInfo(magazineInfo);
    }

    /**
     * Runs once, so issueCode keeps the code read here even if the wrapped info's code changes
     * later.
     */
    private void bindInfo(SearchMagazineItemInfo magazineInfo) {
        issueCode = magazineInfo.getCode();
    }

    @Override
    public String getId2() {
        return null;
    }

    @Override
    public boolean isFree() {
        return magazineInfo.isMatureContent();
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void setParentCode(String parent) {
    }

    @Override
    public ContentType getContentType() {
        return ContentType.MAGAZINE;
    }

    @Override
    public boolean isPurchased() {
        return false;
    }

    @Override
    public Object getData() {
        return magazineInfo;
    }

    @Override
    public String getHeadCode() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return magazineInfo.getImageUrl();
    }

    @Override
    public String getIssueCode() {
        return issueCode;
    }

    @Override
    public String getParentCode() {
        return null;
    }

    /**
     * Passes the permission level through unchanged; no tier label is derived from it here.
     */
    @Override
    public int getPermission() {
        return magazineInfo.getPermissionLevel();
    }

    /**
     * Always "N/A" here: setPrice is empty, so the -404 marker stays in place.
     */
    @Override
    public String getPrice() {
        return price==-404 ? "N/A":String.valueOf(price);
    }

    /**
     * Unlike the buffet and meta items, no text is placed in the price slot; null is returned.
     */
    @Override
    public String getPriceText() {
        return null;
    }

    @Override
    public String getSlug() {
        return null;
    }

    @Override
    public String getTitle() {
        return magazineInfo.getTitle();
    }

    @Override
    public double getRate() {
        return 0;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public void setPrice(float price){}

    @Override
    public boolean isDisney() {
        return false;
    }

    @Override
    public String getPaymentMethodCode() {
        return null;
    }

    @Override
    public String getPaymentProductId() {
        return null;
    }

    @Override
    public void setPriceText(String priceText){}

    @Override
    public String getSubtitle() {
        return null;
    }
}
