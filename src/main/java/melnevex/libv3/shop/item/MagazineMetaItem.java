/*
 * Wraps a magazine metadata record as a shop item that points at its latest issue: the constructor
 * copies the latest issue code into issueCode, and getPriceText shows the latest issue name.
 * Title, cover image, mature flag and permission level are read from the wrapped info on each
 * call. The permission level selects both a tier label in getAuthor and a colour name in
 * getSubtitle, and the content type is always MAGAZINE. The setters ignore their arguments.
 */
package melnevex.libv3.shop.item;

import java.io.Serializable;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.search.model.MetaMagazineInfo;

public class MagazineMetaItem implements ShopItem, Serializable {
    /**
     * Final and read on every delegating call; the constructor dereferences it at once, so a null
     * info fails during construction.
     */
    private final MetaMagazineInfo magazineInfo;
    private String parentCode;
    private float price = -404;
    private String priceText = "";
    private String issueCode = "";
    private String headCode = "";
    private ContentType contentType = ContentType.BOOK;
    private String contentKind = "book";

    public MagazineMetaItem(MetaMagazineInfo magazineInfo) {
        this.magazineInfo = magazineInfo;
        bindInfo(magazineInfo);
    }

    private void bindInfo(MetaMagazineInfo magazineInfo) {
        issueCode = magazineInfo.getLatestIssueCode();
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
        return magazineInfo.getCoverImageUrl();
    }

    @Override
    public String getIssueCode() {
        return issueCode;
    }

    @Override
    public String getParentCode() {
        return null;
    }

    @Override
    public int getPermission() {
        return magazineInfo.getPermissionLevel();
    }

    /**
     * Always "N/A", since setPrice never replaces the -404 marker.
     */
    @Override
    public String getPrice() {
        return price==-404 ? "N/A":String.valueOf(price);
    }

    /**
     * The price slot shows the latest issue name instead of a price.
     */
    @Override
    public String getPriceText() {
        return magazineInfo.getLatestIssueName();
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

    /**
     * Permission 1, 2, 3 and 0 give VALUE, BASIC, PREMIUM and FREE; e.g. level 5 falls through to
     * null.
     */
    @Override
    public String getAuthor() {
        if(magazineInfo.getPermissionLevel()==1){
            return "VALUE";
        }else if(magazineInfo.getPermissionLevel()==2){
            return "BASIC";
        }else if(magazineInfo.getPermissionLevel()==3){
            return "PREMIUM";
        }else if(magazineInfo.getPermissionLevel()==0){
            return "FREE";
        }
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

    /**
     * Colour for the tier from the same levels: 1 and 0 give yellow, 2 blue, 3 red, any other
     * null.
     */
    @Override
    public String getSubtitle() {
        if(magazineInfo.getPermissionLevel()==1){
            return "yellow";
        }else if(magazineInfo.getPermissionLevel()==2){
            return "blue";
        }else if(magazineInfo.getPermissionLevel()==3){
            return "red";
        }else if(magazineInfo.getPermissionLevel()==0){
            return "yellow";
        }
        return null;
    }
}
